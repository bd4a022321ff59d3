/*
 * Plays a lesson's media file and pauses it at timed points to pose exercises, then continues when
 * the learner resumes. onCreate decodes the lesson passed in the intent and requests its
 * exercises. The reply reaches messageHandler as rows that become Question objects in timeStamps,
 * and then prepareAudio plays a cached copy or downloads one before startPlayback wires up the
 * player. On each time update the position is compared with the question start times. Playback
 * pauses, and after a short delay one of six exercise panels is filled, chosen by the question
 * type. The nested adapters draw choices, blanks, drag targets and picture grids, and share the
 * activity's answer lists and flags with the submit, reset, clear and hint buttons wired in
 * setListener.
 */
package com.calsatro.xxyytbkt.lesson;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.AppUtils;
import com.calsatro.xxyytbkt.util.DisplayUtil;
import com.calsatro.xxyytbkt.util.DownloadUtil;
import com.calsatro.xxyytbkt.util.PrefsUtil;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;
import com.calsatro.xxyytbkt.view.MyGridView;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ui.DialogUtil;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import adapter.BaseListAdapter;
import databinding.LessonBinding;
import json.JsonUtil;
import quiz.Question;

/**
 * The fields are public so the inner adapters and listeners can reach them. The layout views are
 * looked up once in initView. Question state is replaced each time one of the show methods runs.
 */
public class LessonVideoMainHPActivity extends BaseActivity {
    public Lesson lesson;
    /**
     * One Boolean per blank of the word-blank exercise, in the same order as the children of
     * blankFlow; true means a word has been placed in that blank.
     */
    public List blankFilled;
    public FlowLayout blankFlow;
    public FlowLayout wordFlow;
    /**
     * The word-blank answer split on "^", in order; blank i is graded correct only when it shows
     * answerWords[i].
     */
    public String[] answerWords;
    public TextView fillQuestionView;
    public LinearLayout hintLayout;
    public TextView fillHintView;
    public LinearLayout questionPanel;
    public TextView fillExplainView;
    public ListViewForScrollView choiceOptionList;
    public TextOptionAdapter textOptionAdapter;
    public LinearLayout textOptionLayout;
    /**
     * Sorted, trimmed words of the drag exercise; each becomes a chip in dragWordFlow tagged with
     * its own text.
     */
    public List dragWords;
    public DragWordAdapter dragAdapter;
    public ListViewForScrollView dragList;
    public FlowLayout dragWordFlow;
    public TextView imageQuestionText;
    public TextView imageSubText;
    public LinearLayout imageAnswerLayout;
    public TextView imageExplainView;
    /**
     * Sorted words of the picture-matching exercise; each becomes a long-pressable chip in
     * matchFlow.
     */
    public List imageDragWords;
    public DragImageAdapter imageDragAdapter;
    public MyGridView imageDragGrid;
    public LinearLayout imageLayout;
    public TextView matchTitleView;
    public LinearLayout matchPanel;
    public TextView matchExplainView;

    public TextView backView;
    public ImageView questionImage;
    public ImageView answerImage;
    public RelativeLayout controlLayout;
    public SeekBar seekBar;
    public ImageView playIcon;
    public RelativeLayout resultLayout;
    public TextView timeView;
    /**
     * Image loader options built in onCreate: a 120 dp square, stretched to fit, with a failure
     * drawable; every picture bind in this screen uses them.
     */
    public ImageOptions imageOptions;
    /**
     * Player for the lesson media; startPlayback attaches the seek bar, the time view and the
     * completion and time listeners to it.
     */
    public MyVideoPlayer videoPlayer;
    /**
     * Questions of the lesson in the row order of the server reply. The trigger loop in
     * startPlayback checks each start time against the next one, so it needs the list in ascending
     * start order.
     */
    public List timeStamps;
    /**
     * Index in timeStamps of the question that last paused playback; -1 means none. The trigger
     * loop only looks at later indexes, so each question fires once until a seek or rewind resets
     * this to -1.
     */
    public int currentIndex;
    /**
     * Question whose panel is on screen; the media buttons, the image swap and the analysis checks
     * in the adapters read it.
     */
    public Question currentQuestion;
    public LinearLayout sortLayout;
    public TextView sortQuestionView;
    public LinearLayout tipLayout;
    public TextView hintView;
    public LinearLayout checkLayout;
    public TextView hintTextView;
    public ImageView soundIcon;
    public GridView imageGrid;
    public ListViewForScrollView sortOptionList;
    public LinearLayout soundLayout;
    public TextView answerHintView;
    public OptionAdapter optionAdapter;
    public TextView sortExplainView;
    /**
     * Set once an option of the type 1 exercise is tapped; it blocks further taps and makes
     * OptionAdapter draw the result icons.
     */
    public Boolean choiceSubmitted = Boolean.FALSE;
    /**
     * Type of the question shown last, "1" to "6"; the play, resume and seek handlers use it to
     * hide the matching panel, and "0" matches none.
     */
    public String questionType = "0";
    /**
     * Rows of the drag exercise, one AnswerItem per sentence, in answer order.
     */
    public ArrayList answerItems;
    /**
     * Rows of the picture-matching exercise, one AnswerItem per picture, in answer order.
     */
    public ArrayList imageAnswerItems;
    /**
     * Options of the current choice exercise; types 1 and 4 both build this list, so showing one
     * replaces the other's.
     */
    public ArrayList optionItems;
    public LessonBinding binding;
    public RelativeLayout stageLayout;
    public LinearLayout answerPanel;
    public ImageView pausePopupImage;
    public Button resumeButton;
    public FlowLayout matchFlow;
    public ImageView forwardButton;
    public ImageView rewindButton;

    /**
     * Grid position picked in the picture-choice exercise; -1 until the first tap, which then
     * locks the choice.
     */
    public int selectedIndex;
    /**
     * Correct grid position parsed from the part of the answer before "^"; stays -1 when the
     * answer is empty.
     */
    public int answerIndex;
    /**
     * Word after "^" in the picture-choice answer; after a pick it replaces the "_?_" gap in the
     * shown title.
     */
    public String correctAnswer;
    public LinearLayout fillLayout;
    public String answerHintText;
    public Button hintButton;
    public Button clearButton;
    public LinearLayout choiceLayout;
    public LinearLayout dragLayout;
    public TextView dragHintView;
    public LinearLayout dragResultLayout;
    public TextView choiceQuestionView;
    public TextView choiceExplainView;
    public ImageView audioIcon;
    public TextView choiceHintView;
    public Button submitButton;
    /**
     * Drag exercise graded flag: set by submitButton, cleared by resetButton and showDragQuestion;
     * while true DragWordAdapter draws graded rows.
     */
    public boolean submitted = false;
    public LinearLayout imageHintPanel;
    public TextView imageHintView;
    public Button resetButton;
    public ScrollView dragScroll;
    /**
     * Starts as null; showChoiceQuestion sets it to false before TextOptionAdapter is attached,
     * which getView needs because it unboxes this value.
     */
    public Boolean optionShowResult;
    public LinearLayout choiceHintLayout;
    public TextView dragExplainView;
    public ScrollView matchScroll;
    /**
     * Picture-matching graded flag: set by imageSubmitButton, cleared by imageResetButton and
     * showMatchQuestion; DragImageAdapter draws results while it is true.
     */
    public boolean matchChecked = false;
    public Button imageSubmitButton;
    public Button imageResetButton;
    public LinearLayout soundButton;
    public LinearLayout audioButton;
    public LinearLayout blankLayout;
    public TextView choiceSecondView;
    /**
     * Chip long-pressed last in the drag exercise; a drop onto a sentence hides it, taking it out
     * of the bank.
     */
    public TextView dragView;
    /**
     * Player position at which the current question paused playback; resumeButton seeks back to it
     * before starting.
     */
    public int seekPosition;
    /**
     * Position from the "nowstime" intent extra; only a value above 0 makes startPlayback seek
     * there.
     */
    public int startPosition = -1;
    /**
     * Chip long-pressed last in the picture-matching exercise; a drop onto a picture hides it.
     */
    public TextView matchDragView;
    public boolean trialExpired = false; // 标记试听是否结束

    /**
     * Static, so every instance and every sound button shares one player; it is released when an
     * instance is destroyed.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * Bound to the main looper so the reply can touch views. Only message code 158 is handled, and
     * any other code just shows an error toast, so playback never starts from such a message.
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {

                switch (msg.what) {
                    // msg.obj holds an array of rows, and each row is a positional array. Missing
                    // columns fall back to 0 or "". Column 5 goes into optionMediaUrls, and column 9 is
                    // not read.
                    case 158:
                        // A fresh list is built on each reply, so a second reply replaces the
                        // questions rather than adding to them.
                        JSONArray jsonArray = (JSONArray) msg.obj;
                        if (jsonArray != null) {
                            timeStamps = new ArrayList<Question>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Question q = new Question();
                                JSONArray row = jsonArray.optJSONArray(i);
                                int qid = row.optInt(0, 0);
                                String question = row.optString(3, "");
                                int qtype = row.optInt(2, 0);
                                String answer = row.optString(1, "");
                                String choices = row.optString(4, "");
                                String optionMediaUrls = row.optString(5, "");
                                String startTime = row.optString(6, "");
                                String mediaName = row.optString(7, "");
                                String mediaUrl = row.optString(8, "");
                                String extraText = row.optString(10, "");
                                String hint = row.optString(11, "");
                                // Type 4 questions get the extra text appended after a "^".
                                if(qtype==4){
                                    question = question+ "^" + extraText;
                                }else if(qtype==5){
                                    // Type 5 choices separate lines with "##"; turning that into
                                    // CRLF lets showDragQuestion split them like the other types,
                                    // so "a##b" becomes two lines.
                                    choices = choices.replace("##","\r\n");
                                }
                                q.setId(String.valueOf(qid));
                                // The lesson id comes from the decoded lesson, not from the row;
                                // status starts at "0" for every question.
                                q.setLessonId(lesson.getId());
                                q.setQuestion(question);
                                q.setStatus("0");
                                q.setType(String.valueOf(qtype));
                                q.setAnswer(answer);
                                q.setChoices(choices);
                                q.setStartTime(startTime);
                                q.setMediaName(mediaName);
                                q.setHint(hint);
                                q.setExtraText(extraText);
                                // mediaUrl and optionMediaUrls are written straight to fields; the
                                // show methods and adapters append "&filename=" and a name to them
                                // for proxy loads.
                                q.mediaUrl = mediaUrl;
                                q.optionMediaUrls = optionMediaUrls;
                                timeStamps.add(q);
                            }
                        }
                        // Playback is prepared only after the question list exists, because the
                        // time updater reads timeStamps on every tick.
                        prepareAudio();
                        break;
                    default:
                        ToastMaker.showShortToast("获取习题信息出错！");
                        break;
                }
            }
        }
    };

    /**
     * The cache file name is m_cachepath + m_CurBookid + "_" + audio name, so book "42" with "a.mp3"
     * gives m_cachepath + "42_a.mp3". A cached file plays at once. Otherwise it is downloaded first.
     * The progress dialog opened here is dismissed in startPlayback.
     */
    private void prepareAudio(){
        showWaitDialog("数据加载中...", false, null);
        // 根据音频url，下载音频文件
        String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + lesson.getAudio();
        File audioFile = new File(cachePath);
        if (audioFile.exists()) { // 文件存在
            // 准备音频文件路径
            startPlayback();
        } else { // 文件不存在
            // 下载音频文件
            downloadAudio(lesson.audiourl,cachePath);
        }
    }



    /**
     * The download callback checks that the activity is still alive before doing anything. It then
     * hops to the UI thread, because startPlayback touches views. A result of 0 counts as success;
     * on any other result startPlayback plays the audio from the server, through the proxy.
     */
    private void downloadAudio(String httpUrl, String cachePath) {
        // 这里实现音频文件的下载逻辑
        String[] dirAndName = AppUtils.splitPath(cachePath);
        DownloadUtil util = DownloadUtil.getInstance();
        util.prepare();
        util.download(httpUrl, dirAndName[0], dirAndName[1], new DownloadUtil.Callback() {
            @Override
            public void onResult(File savedFile, int result) {
                if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                    return ;
                }
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });
                } else {
                    Log.e("HttpDownloadFetcher","Download failed: ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires the seek bar, completion and time listeners to the player, then plays from the cached
     * file or the proxied URL and seeks to startPosition if one was passed in. It touches views
     * and dismisses the wait dialog opened by prepareAudio, so it needs that dialog to exist and
     * must run on the UI thread.
     */
    private void startPlayback() {
        dialog.dismiss();
        // Starting from -1 lets every question in timeStamps trigger.
        currentIndex = -1;
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        videoPlayer.setSkbProgress(seekBar);
        videoPlayer.setTimeView(timeView);

        // Only the icon changes when the media ends; currentIndex and the panels are left as they
        // are.
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                    return ;
                }
                playIcon.setImageResource(R.drawable.lesson_play);
            }
        });
        // Each tick first runs the one-time trial check, then looks for a question whose time has
        // come.
        videoPlayer.setOnMediaPlayTimeUpdater(new MyVideoPlayer.MediaPlayTimeUpdater() {
            @Override
            public void onTimeUpdate(int seconds,int miliseconds) {
                if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                    return ;
                }
                // This check runs once per activity, because trialExpired is set afterwards
                // whether or not the dialog was shown. Users whose buy-book pref is "1", and those
                // with m_checkstatus, keep playing. Everyone else is paused and offered payment.
                if(seconds>180000 && !trialExpired) {
                    String buybook = PrefsUtil.getBuyBook(LessonVideoMainHPActivity.this);
                    if (buybook.equals("1") || MyApplication.m_User.m_checkstatus) {

                    } else {
                        // The player is paused only when it is playing, so the dialog does not
                        // restart or toggle a stopped player.
                        if(videoPlayer.isPlaying()){
                            videoPlayer.pause();
                            playIcon.setImageResource(R.drawable.lesson_play);
                        }
                        // The book comes from saved prefs. sale_price is an integer in hundredths,
                        // shown as the whole part, a dot and two digits: 1990 becomes "19.90" and
                        // 5 becomes "0.05".
                        Book mbook = (Book) JsonUtil.fromJson(PrefsUtil.getBook(LessonVideoMainHPActivity.this), Book.class);
                        DialogUtil.createDialog(
                                LessonVideoMainHPActivity.this,
                                "",
                                "您可以继续体验本免费单元",
                                "或 使用本册书所有课程内容，只需支付"
                                , Integer.parseInt(mbook.getSale_price())/100+"." + String.format(Locale.US, "%02d", Integer.parseInt(mbook.getSale_price())%100)
                                , null,
                                "前往支付", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent payintent = new Intent(getApplicationContext(),PayDemoActivity.class);
                                        startActivity(payintent);
                                    }
                                },
                                "继续体验", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                    }
                    trialExpired = true;
                }
                // Start times are strings multiplied by 1000, so "5" means 5000 and "7.5" means
                // 7500. The search begins after currentIndex and takes the question whose window
                // holds the position, with a strict greater-than at its start: with starts 5 and
                // 12, a position of 6000 picks index 0, and a later 12500 picks index 1. Setting
                // currentIndex makes later ticks skip it.
                for (int i = currentIndex+1; i < timeStamps.size(); i++) {
                    Question q = (Question) timeStamps.get(i);
                    double questionTime = Double.parseDouble(q.getStartTime())*1000;
                    if (seconds > questionTime) {
                        if (i == timeStamps.size() - 1 || (seconds < Double.parseDouble(((Question) timeStamps.get(i + 1)).getStartTime())*1000)) {
                            currentIndex = i;
                            seekPosition = seconds;
                            // Playback stops here and seekPosition keeps the spot, so resumeButton
                            // can return to exactly this point.
                            videoPlayer.pause();
                            playIcon.setImageResource(R.drawable.lesson_play);

                            // Only the popup image is shown for 1500 ms; after that the exercise
                            // panel for the question type replaces it.
                            stageLayout.setVisibility(View.GONE);
                            answerPanel.setVisibility(View.GONE);
                            pausePopupImage.setVisibility(View.VISIBLE);

                            // The loop index is copied into a final local so the delayed runnable
                            // can read it.
                            final int cindex = i;
                            // new Handler() binds to the looper of the thread running this
                            // updater; the delayed task checks that the activity is alive, because
                            // it may fire after the screen closed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                                        return ;
                                    }
                                    // resultLayout is hidden while an exercise is on screen and
                                    // shown again whenever playback resumes.
                                    resultLayout.setVisibility(View.GONE);
                                    stageLayout.setVisibility(View.VISIBLE);
                                    answerPanel.setVisibility(View.VISIBLE);
                                    pausePopupImage.setVisibility(View.GONE);
                                    Question question = (Question) timeStamps.get(cindex);
                                    // Recording the type here lets the play, resume and seek
                                    // handlers hide the right panel later.
                                    questionType = question.getType();
                                    // Types map to builders: 1 a choice list with picture and
                                    // sound, 2 a picture grid, 3 word blanks, 4 a text choice, 5
                                    // words dragged into sentences, 6 words dragged onto pictures.
                                    // Any other type shows no panel, but the controls still
                                    // appear.
                                    if (questionType.equals("1")) {
                                        showSortQuestion(question);
                                        sortLayout.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("2")) {
                                        showImageQuestion(question);
                                        checkLayout.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("3")) {
                                        showFillQuestion(question);
                                        fillLayout.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("4")) {
                                        showChoiceQuestion(question);
                                        choiceLayout.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("5")) {
                                        showDragQuestion(question);
                                        dragScroll.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("6")) {
                                        showMatchQuestion(question);
                                        matchScroll.setVisibility(View.VISIBLE);
                                    }
                                    controlLayout.setVisibility(View.VISIBLE);
                                }
                            }, 1500);


                        }
                    }
                }
            }
        });

        // Checked again because a failed download leaves no file; then the lesson's remote URL
        // plus "&filename=" and the audio name is passed through the app proxy.
        String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + lesson.getAudio();
        File audioFile = new File(cachePath);
        String videourl = cachePath;
        if (!audioFile.exists() ) { // 本地文件不存在时改用代理地址
            videourl = MyApplication.getProxy().getProxyUrl(lesson.audiourl+"&filename="+lesson.getAudio());
        }

        // playVideo gets either a local path or a proxied URL; the pause icon is set at once.
        videoPlayer.playVideo(videourl);
        playIcon.setImageResource(R.drawable.lesson_pause);

        // A position from the intent resumes where the learner left off; -1 or 0 plays from the
        // start.
        if (startPosition>0){
            videoPlayer.seekTo(startPosition);
            playIcon.setImageResource(R.drawable.lesson_pause);
            if (!videoPlayer.isPlaying()){
                videoPlayer.start();
            }
        }
    }
    /**
     * Plays a short clip on the shared static player and switches the given icon between the pause
     * and sound images. The first call creates the player. Preparation is asynchronous, so the
     * clip starts in onPrepared, not here. Returning false from onError makes MediaPlayer call the
     * completion listener, so the icon is restored after an error too. An IOException from
     * setDataSource is only printed.
     */
    private void playSound(String url, ImageView soundIcon) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        soundIcon.setImageResource(R.drawable.lesson_pause); // Change to pause icon
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                            return ;
                        }
                        soundIcon.setImageResource(R.drawable.lesson_sound); // Change back to play icon
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // reset returns the player to its idle state, stopping any clip that is still
                // playing; setDataSource may only be called again from that state.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        soundIcon.setImageResource(R.drawable.lesson_pause); // Change to pause icon
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                            return ;
                        }
                        soundIcon.setImageResource(R.drawable.lesson_sound); // Change back to play icon
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the lesson JSON and the resume position from the intent extras and requests the
     * lesson's exercises; everything after that is driven by the reply in messageHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding is assigned in initView; when it is still null here, none of the views exist, so
        // setup stops.
        if(binding == null){
            return ;
        }
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId( R.drawable.lesson_load_failed)
                .build();
        Bundle bundle = getIntent().getExtras();
        // A missing or empty lesson extra shows a data error toast and leaves the screen idle,
        // with no request sent.
        String slesson = bundle.getString("lesson");
        startPosition = bundle.getInt("nowstime",-1);
        if(slesson==null||slesson.equals("")){
            ToastMaker.showLongToast("数据错误！");
            return;
        }
        lesson = (Lesson) JsonUtil.fromJson(slesson, Lesson.class);
        if(lesson!=null){
            // The request reports back through messageHandler, whose 158 case builds the question
            // list and calls prepareAudio.
            AsyncHttpPost.getInstance(messageHandler).gh_slideexer(lesson.getId());
        }else{
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * Setting the field to null after release makes the next playSound in any instance build a new
     * player instead of reusing a released one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Builds the word-blank exercise: one blank per word of the "^"-separated answer, and a bank
     * holding each distinct answer word once, sorted. Tapping a bank word fills the leftmost empty
     * blank; tapping a blank empties it. Once every blank is filled they are colored by position
     * against the answer, and the right or error sound plays. For "I^am^I" there are three blanks
     * and two bank words, "I" before "am", since uppercase sorts first.
     */
    public void showFillQuestion(Question question) {
        currentQuestion = question;
        // The explanation panel stays hidden until grading, and the previous question's blanks and
        // words are removed.
        questionPanel.setVisibility(View.GONE);
        blankFlow.removeAllViews();
        wordFlow.removeAllViews();

        fillQuestionView.setText(question.getQuestion());
        answerHintText = question.getAnswer().replace("^"," ");

        answerWords = question.getAnswer().split("\\^");

        // A fresh list per question; clearButton and the blank handlers index it by blank
        // position.
        blankFilled = new ArrayList();

        List uWords = new ArrayList();

        for (int i = 0; i < answerWords.length; i++) {
            // add(i, false) appends here, since i always equals the list's current size.
            blankFilled.add(i,false);

            TextView blankView = new TextView(LessonVideoMainHPActivity.this);
            blankView.setTextColor(getResources().getColor(R.color.lesson_blank_text));
            blankView.setHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
            blankView.setTextSize(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 10));
            blankView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams blankParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            blankParams.setMargins(5, 0, 5,0);
            blankView.setLayoutParams(blankParams);
            blankView.setBackgroundResource(R.drawable.lesson_blank_line);   // 设置背景图片
            blankView.setPadding(0, 0, 0, 5);
            blankView.setMinHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
            // The tag holds the blank index so the click handler can clear the matching
            // blankFilled entry.
            blankView.setTag(i);
            // Two spaces stand for an empty blank, so the length test in the click handler passes
            // for empty blanks too and just resets them again.
            blankView.setText("  ");

            final TextView blankViewRef = blankView;
            blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(blankViewRef.getText().length() > 0) {
                        blankViewRef.setText("  ");
                        blankViewRef.setTextColor(getResources().getColor(R.color.lesson_blank_text));  // 重置文本颜色
                        blankFilled.set((Integer)blankViewRef.getTag(), false);  // 重置填充状态
                    }
                }
            });

            blankFlow.addView(blankView);

            // A word repeated in the answer appears once in the bank and can be tapped again to
            // fill each copy.
            if(!uWords.contains(answerWords[i])) {
                uWords.add(answerWords[i]);
            }
        }

        // Arrays.sort uses natural String order, which is case-sensitive.
        String[] sortedUWords = (String[]) uWords.toArray(new String[0]);
        Arrays.sort(sortedUWords);

        for (int i = 0; i < sortedUWords.length; i++) {
            final TextView wordView = new TextView(LessonVideoMainHPActivity.this);
            wordView.setTag(i);
            wordView.setTextColor(Color.WHITE);
            wordView.setHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
            wordView.setTextSize(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 7));
            wordView.setText(sortedUWords[i]);

            LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            wordParams.setMargins(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5),
                    DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5),
                    DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5),
                    DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5));
            wordView.setLayoutParams(wordParams);
            wordView.setBackgroundResource(R.drawable.lesson_word_bg);
            wordView.setGravity(Gravity.CENTER);
            wordView.setMinWidth(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
            wordView.setMinHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
            wordView.setPadding(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5), 0, DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5), 0);

            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scans from the left for the first blank whose flag is false, so a blank
                    // emptied earlier is refilled before later ones.
                    boolean filled = false;
                    for (int j = 0; j < blankFilled.size(); j++) {
                        if (!(Boolean) blankFilled.get(j)) {
                            TextView blankView = (TextView)blankFlow.getChildAt(j);
                            blankView.setText(wordView.getText());
                            blankFilled.set(j,true);
                            filled = true;
                            break;
                        }
                    }
                    // 没有空位可填时不做处理
                    if (!filled) {
                        return;
                    }
                    // 检查是否所有的空位都已经被填充
                    boolean allFilled = true;
                    for (int j = 0; j < blankFilled.size(); j++) {
                        if (!(Boolean) blankFilled.get(j)) {
                            allFilled = false;
                            break;
                        }
                    }
                    // 如果所有的空位都已经被填充，那么验证答案的正确性
                    if (allFilled) {
                        boolean allCorrect = true;
                        // Grading is by position: blank j must show answerWords[j]. Each blank is
                        // colored on its own, so a partly right answer shows both colors.
                        for (int j = 0; j < answerWords.length; j++) {
                            TextView blankView = (TextView)blankFlow.getChildAt(j);
                            if (!blankView.getText().equals(answerWords[j])) {
                                blankView.setTextColor(getResources().getColor(R.color.lesson_wrong));  // 设置错误答案的文本颜色为红色
                                allCorrect = false;
                            } else {
                                blankView.setTextColor(getResources().getColor(R.color.lesson_right));  // 设置正确答案的文本颜色为绿色
                            }
                        }
                        if (allCorrect) {
                            playRightAudio();  // 如果所有的答案都是正确的，那么执行胜利动作
                        } else {
                            playErrorAudio();
                        }
                        // The explanation panel opens only when the question has analysis text.
                        if(!(currentQuestion.getAnalysis()==null||currentQuestion.getAnalysis().equals(""))){
                            questionPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            wordFlow.addView(wordView);
        }

        // The hint panel is hidden for an empty hint so an earlier question's hint does not stay
        // on screen.
        if(!(question.getHint()==null||question.getHint().equals(""))){
            fillHintView.setText(question.getHint());
            hintLayout.setVisibility(View.VISIBLE);
        }
        else{
            hintLayout.setVisibility(View.GONE);
        }
        // Empty analysis leaves the old text in place, but the panel is then never opened, because
        // grading opens it only when analysis exists.
        if(!(question.getAnalysis()==null||question.getAnalysis().equals(""))){
            fillExplainView.setText(question.getAnalysis());
        }
    }
    /**
     * The question text may be "title^subtitle". With exactly two parts both are shown, the
     * subtitle after a tap. With more, only the first is used and the subtitle is cleared. Without
     * "^", the text is shown as is and the subtitle is cleared.
     */
    public void showSortQuestion(Question question) {
        currentQuestion = question;
        blankLayout.setVisibility(View.GONE);
        soundLayout.setVisibility(View.GONE);
        answerHintView.setVisibility(View.GONE);
        questionImage.setVisibility(View.VISIBLE);
        answerImage.setVisibility(View.GONE);
        // Clearing the lock lets OptionAdapter accept a tap for the new question.
        choiceSubmitted = false;
        if (question.getQuestion()!=null) {
            if(question.getQuestion().contains("^")) {
                String[] parts = question.getQuestion().split("\\^");
                if(parts.length==2) {
                    question.setTitle(parts[0]);
                    question.setTranslation(parts[1]);
                    sortQuestionView.setText(Html.fromHtml(question.getTitle()));
                    answerHintView.setText(Html.fromHtml(question.getTranslation()));
                }else if(parts.length>0){
                    question.setTitle(parts[0]);
                    question.setTranslation("");
                    sortQuestionView.setText(Html.fromHtml(question.getTitle()));
                    answerHintView.setText(Html.fromHtml(question.getTranslation()));
                }
            }else{
                sortQuestionView.setText(question.getQuestion());
                answerHintView.setText("");
            }
        }
        // The media file is bound to both the question image and the answer image, from the cache
        // when present and through the proxy otherwise.
        if (!(question.getMediaName() == null || question.getMediaName().equals(""))) {
            soundLayout.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.VISIBLE);
            String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + question.getMediaName();
            File imageFile = new File(cachePath);
            String imageUrl = cachePath;
            if (!imageFile.exists() ) { // 本地文件不存在时改用代理地址
                imageUrl = MyApplication.getProxy().getProxyUrl(question.mediaUrl+"&filename="+question.getMediaName());
            }
            x.image().bind(questionImage, imageUrl, imageOptions, null);
            x.image().bind(answerImage, imageUrl, imageOptions, null);
        }

        // Options are CRLF-separated lines, and the answer is the 0-based index of the right one:
        // choices "cat" and "dog" on two lines with answer "1" mark "dog" correct.
        // Integer.parseInt throws on a non-numeric answer.
        String[] questions = question.getChoices().split("\r\n");
        int answer = Integer.parseInt(question.getAnswer());
        if (questions.length > 0) {
            optionItems = new ArrayList<OptionItem>();
            for(int i=0; i<questions.length; i++) {
                OptionItem item = new OptionItem();
                item.setText(questions[i]);
                item.setSelected(false);
                item.setCorrect((i==answer));
                optionItems.add(item);
            }
            optionAdapter = new OptionAdapter(LessonVideoMainHPActivity.this, optionItems);
            sortOptionList.setAdapter(optionAdapter);
        }
        if(!(question.getHint()==null||question.getHint().equals(""))){
            hintView.setText(question.getHint());
            tipLayout.setVisibility(View.VISIBLE);
        }
        else{
            tipLayout.setVisibility(View.GONE);
        }
        if(!(question.getAnalysis()==null||question.getAnalysis().equals(""))){
            sortExplainView.setText(question.getAnalysis());
        }
    }
    /**
     * Builds the picture-matching exercise. Each CRLF line of choices names a picture, and the
     * "^"-separated answer gives the word for each picture in the same order. A sorted copy of the
     * words fills matchFlow as chips to drag onto grid cells. When word and picture counts differ,
     * only a failure toast is shown. For answer "dog^cat" with pictures "d.png" and "c.png", d.png
     * expects "dog" and the bank shows "cat" then "dog".
     */
    public void showMatchQuestion(final Question question) {
        currentQuestion = question;
        matchPanel.setVisibility(View.GONE);
        matchFlow.removeAllViews();
        matchChecked = false;
        String[] words = question.getAnswer().split("\\^");

        // A second split keeps the answer order, since words is sorted in place below.
        String[] answerwords = question.getAnswer().split("\\^");

            Arrays.sort(words);
            // Arrays.asList wraps the sorted array as a fixed-size list backed by it.
            imageDragWords = Arrays.asList(words);

            String[] questions = question.getChoices().split("\r\n");

            // Rows are built only when words and picture lines pair up one to one.
            if (answerwords.length == questions.length) {
            imageAnswerItems = new ArrayList<AnswerItem>();
            for(int i=0; i<answerwords.length; i++) {
                AnswerItem item = new AnswerItem();
                item.setQuestion(questions[i]);
                item.setUserAnswer("");
                item.setAnswer(answerwords[i]);
                imageAnswerItems.add(item);
            }

            for (int i = 0; i < imageDragWords.size(); i++) {
                final TextView wordView = new TextView(LessonVideoMainHPActivity.this);
                // The tag carries the word; it is the drag payload and also how a chip is found
                // again when a cell gives its word back.
                wordView.setTag(imageDragWords.get(i));
                wordView.setTextColor(Color.WHITE);
                wordView.setHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
                wordView.setTextSize(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 7));
                wordView.setText((String)imageDragWords.get(i));

                LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                wordParams.setMargins(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5),
                        DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5),
                        DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5),
                        DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5));
                wordView.setLayoutParams(wordParams);
                wordView.setBackgroundResource(R.drawable.lesson_word_bg);
                wordView.setGravity(Gravity.CENTER);
                wordView.setMinWidth(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
                wordView.setMinHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
                wordView.setPadding(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5), 0, DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5), 0);

                wordView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The chip is remembered so the drop target can hide it, and the word
                        // travels as plain text, the only type the cells accept in
                        // ACTION_DRAG_STARTED.
                        matchDragView = (TextView) v;
                        ClipData.Item item = new ClipData.Item((String) v.getTag());
                        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                        ClipData data = new ClipData("", mimeTypes, item);
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(data, shadowBuilder, null, 0);
                        return true;
                    }
                });
                matchFlow.addView(wordView);
            }

            ArrayList urlArray = new ArrayList();
            // optionMediaUrls lines are the per-image URLs and are aligned by index with the option
            // lines.
            if(!TextUtils.isEmpty(question.optionMediaUrls)) {
                Collections.addAll(urlArray, question.optionMediaUrls.split("\r\n"));
            }

            // The adapter reads matchChecked and imageAnswerItems, which this method has just
            // reset.
            imageDragAdapter = new DragImageAdapter(LessonVideoMainHPActivity.this, imageAnswerItems, urlArray);
            imageDragGrid.setAdapter(imageDragAdapter);
            if(!(question.getHint()==null||question.getHint().equals(""))){
                matchTitleView.setText(question.getHint());
                imageLayout.setVisibility(View.VISIBLE);
            }
            else{
                imageLayout.setVisibility(View.GONE);
            }
            if(!(question.getAnalysis()==null||question.getAnalysis().equals(""))){
                matchExplainView.setText(question.getAnalysis());
            }
        }else{
                ToastMaker.showShortToast("数据初始化失败!");
        }
}

    @Override
    public void setListener() {
        super.setListener();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonVideoMainHPActivity.this.finish();
                // The player is still readable while finish is pending, so the current position is
                // saved as a string under this lesson.
                PrefsUtil.savePlayPosition(LessonVideoMainHPActivity.this,lesson,String.valueOf(videoPlayer.getCurrentPosition()));
            }
        });

        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the question image swaps in the answer image, bound again from cache or
                // proxy; tapping the answer image swaps back.
                questionImage.setVisibility(View.GONE);
                answerImage.setVisibility(View.VISIBLE);

                String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + currentQuestion.getMediaName();
                File imageFile = new File(cachePath);
                String imageUrl = cachePath;
                if (!imageFile.exists() ) { // 本地文件不存在时改用代理地址
                    imageUrl = MyApplication.getProxy().getProxyUrl(currentQuestion.mediaUrl+"&filename="+currentQuestion.getMediaName());
                }

                x.image().bind(answerImage, imageUrl, imageOptions, null);
            }
        });

        answerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerImage.setVisibility(View.GONE);
                questionImage.setVisibility(View.VISIBLE);
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of 1 or less counts as not started, and the tap is ignored.
                if (!videoPlayer.isPlaying()) {
                    if(videoPlayer.getCurrentPosition()>1){
                        videoPlayer.start();
                        playIcon.setImageResource(R.drawable.lesson_pause);
                        // Resuming shows resultLayout again and hides the panel for questionType
                        // along with the controls; the resume button and the seek bar follow the
                        // same steps.
                        resultLayout.setVisibility(View.VISIBLE);

                        if(questionType.equals("1")){
                            sortLayout.setVisibility(View.GONE);
                        }else if (questionType.equals("2")){
                            checkLayout.setVisibility(View.GONE);
                        }else if (questionType.equals("3")){
                            fillLayout.setVisibility(View.GONE);
                        }else if (questionType.equals("4")){
                            choiceLayout.setVisibility(View.GONE);
                        }else if (questionType.equals("5")){
                            dragScroll.setVisibility(View.GONE);
                        }else if (questionType.equals("6")){
                            matchScroll.setVisibility(View.GONE);
                        }
                        controlLayout.setVisibility(View.GONE);
                    }else{
                        return;
                    }
                } else {
                    videoPlayer.pause();
                    playIcon.setImageResource(R.drawable.lesson_play);
                }
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Seeks back to seekPosition first, so playback continues from the point where the
                // question stopped it.
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.seekTo(seekPosition);
                    videoPlayer.start();
                    playIcon.setImageResource(R.drawable.lesson_pause);
                    resultLayout.setVisibility(View.VISIBLE);

                    if(questionType.equals("1")){
                        sortLayout.setVisibility(View.GONE);
                    }else if (questionType.equals("2")){
                        checkLayout.setVisibility(View.GONE);
                    }else if (questionType.equals("3")){
                        fillLayout.setVisibility(View.GONE);
                    }else if (questionType.equals("4")){
                        choiceLayout.setVisibility(View.GONE);
                    }else if (questionType.equals("5")){
                        dragScroll.setVisibility(View.GONE);
                    }else if (questionType.equals("6")){
                        matchScroll.setVisibility(View.GONE);
                    }
                    controlLayout.setVisibility(View.GONE);
                }
            }
        });
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex goes back to -1 so questions can fire again after the jump. The
                // step is a tenth of the duration: with 300000 and a position of 100000, rewind
                // goes to 70000 and forward to 130000. On the next tick the question whose window
                // holds the new position pauses playback, even one whose start was jumped over.
                currentIndex = -1;
                videoPlayer.seekTo(videoPlayer.getCurrentPosition() - videoPlayer.getDuration() / 10);
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    playIcon.setImageResource(R.drawable.lesson_pause);
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = -1;
                videoPlayer.seekTo(videoPlayer.getCurrentPosition() + videoPlayer.getDuration() / 10);
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    playIcon.setImageResource(R.drawable.lesson_pause);
                }
            }
        });

        // Plays the current question's media with soundIcon, from cache or through the proxy;
        // audioButton below does the same with audioIcon.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + currentQuestion.getMediaName();
                File audioFile = new File(cachePath);
                String soundUrl = cachePath;
                if (!audioFile.exists() ) { // 本地文件不存在时改用代理地址
                    soundUrl = MyApplication.getProxy().getProxyUrl(currentQuestion.mediaUrl+"&filename="+currentQuestion.getMediaName());
                }
                playSound(soundUrl, soundIcon);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every blank and its flag; the word bank needs no reset because its words
                // are never removed.
                for (int i = 0; i < answerWords.length; ++i) {
                    blankFilled.set(i, false);  // 重置填充状态
                    TextView blankView = (TextView)blankFlow.getChildAt(i);
                    blankView.setText("  ");
                    blankView.setTextColor(getResources().getColor(R.color.lesson_blank_text));  // 重置文本颜色
                }
            }
        });
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hintTextView.setVisibility(View.VISIBLE);
                hintTextView.setText(answerHintText);
                // The hint hides itself after 3000 ms; the alive check covers the screen closing
                // in between.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if(!AppUtils.isAlive(LessonVideoMainHPActivity.this)){
                            return ;
                        }
                        hintTextView.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + currentQuestion.getMediaName();
                File audioFile = new File(cachePath);
                String soundUrl = cachePath;
                if (!audioFile.exists() ) { // 本地文件不存在时改用代理地址
                    soundUrl = MyApplication.getProxy().getProxyUrl(currentQuestion.mediaUrl+"&filename="+currentQuestion.getMediaName());
                }
                playSound(soundUrl, audioIcon);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitted = false;
                // Chip count and row count match because both come from the same answer split;
                // every chip is shown again and every row emptied.
                for (int i = 0; i < dragWordFlow.getChildCount(); ++i) {
                    dragWordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                    ((AnswerItem) answerItems.get(i)).setUserAnswer("");
                    dragAdapter.notifyDataSetChanged();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All rows must be filled before grading. playErrorAudio runs once at the first
                // mismatch. The submitted flag blocks regrading until reset.
                if (!submitted) {
                    boolean finished = true;
                    // Any empty row blocks grading with a toast, and submitted stays false so the
                    // learner can try again.
                    for (int i = 0; i < answerItems.size(); i++) {
                        AnswerItem item = (AnswerItem) answerItems.get(i);
                        if (item.getUserAnswer().equals("")) {
                            finished = false;
                        }
                    }
                    if (!finished) {
                        ToastMaker.showShortToast("未作答完毕！");
                    } else {
                        submitted = true;
                        boolean isAnswerCorrect = true;
                        for (int i = 0; i < answerItems.size(); i++) {
                            AnswerItem item = (AnswerItem)answerItems.get(i);
                            if (!item.getUserAnswer().equals(item.getAnswer())) {
                                isAnswerCorrect = false;
                                playErrorAudio();
                                break;
                            }
                        }
                        if(isAnswerCorrect){
                            playRightAudio();
                        }
                        // Redrawing with submitted set makes DragWordAdapter show colored answers
                        // and reveal the expected words for wrong rows.
                        dragAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        imageResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchChecked = false;
                // Chip count equals picture count for the same reason as in resetButton; every
                // chip returns and every label empties.
                for (int i = 0; i < matchFlow.getChildCount(); ++i) {
                    matchFlow.getChildAt(i).setVisibility(View.VISIBLE);
                    ((AnswerItem) imageAnswerItems.get(i)).setUserAnswer("");
                    imageDragAdapter.notifyDataSetChanged();
                }
            }
        });

        imageSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grading follows submitButton: every cell must hold a word, the first mismatch
                // plays the error sound, and matchChecked blocks regrading until imageResetButton
                // clears it.
                if(!matchChecked){
                    boolean finished = true;
                    for (int i = 0; i < imageAnswerItems.size(); i++) {
                        AnswerItem item = (AnswerItem)imageAnswerItems.get(i);
                        if (item.getUserAnswer().equals("")) {
                            finished = false;
                        }
                    }
                    if (!finished) {
                        ToastMaker.showShortToast("未作答完毕！");
                    } else {
                        matchChecked = true;
                        boolean isAnswerCorrect = true;

                        for (int i = 0; i < imageAnswerItems.size(); i++) {
                            AnswerItem item = (AnswerItem)imageAnswerItems.get(i);
                            if (!item.getUserAnswer().equals(item.getAnswer())) {
                                isAnswerCorrect = false;
                                playErrorAudio();
                                break;
                            }
                        }
                        if(isAnswerCorrect){
                            playRightAudio();
                        }
                        // Redrawing with matchChecked set colors the labels and shows the expected
                        // words.
                        imageDragAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Inflates the layout through the generated binding, sets it as content and copies its views
     * into fields. setListener and every show method dereference these fields, so this has to run
     * before them.
     */
    @Override
    public void initView() {
        super.initView();
        binding = LessonBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot()); // 现在可以获取root视图来设置内容视图
        videoPlayer = binding.videoPlayer;
        controlLayout = binding.controlLayout;
        resumeButton = binding.resumeButton;
        pausePopupImage = binding.pausePopupImage;
        tipLayout = binding.tipLayout;
        hintView = binding.hintView;
        blankLayout = binding.blankLayout;
        sortExplainView = binding.sortExplainView;
        imageHintPanel = binding.imageHintPanel;
        imageHintView = binding.imageHintView;
        imageAnswerLayout = binding.imageAnswerLayout;
        imageExplainView = binding.imageExplainView;
        hintLayout = binding.hintLayout;
        fillHintView = binding.fillHintView;
        questionPanel = binding.questionPanel;
        fillExplainView = binding.fillExplainView;
        choiceHintLayout = binding.choiceHintLayout;
        choiceHintView = binding.choiceHintView;
        textOptionLayout = binding.textOptionLayout;
        choiceExplainView = binding.choiceExplainView;
        dragLayout = binding.dragLayout;
        dragHintView = binding.dragHintView;
        dragResultLayout = binding.dragResultLayout;
        dragExplainView = binding.dragExplainView;
        imageLayout = binding.imageLayout;
        matchTitleView = binding.matchTitleView;
        matchPanel = binding.matchPanel;
        matchExplainView = binding.matchExplainView;
        backView = binding.backView;
        imageDragGrid = binding.imageDragGrid;
        resultLayout = binding.resultLayout;
        sortLayout = binding.sortLayout;
        checkLayout = binding.checkLayout;
        fillLayout = binding.fillLayout;
        choiceLayout = binding.choiceLayout;
        dragScroll = binding.dragScroll;
        matchScroll = binding.matchScroll;
        matchFlow = binding.matchFlow;
        dragList = binding.dragList;
        resetButton = binding.resetButton;
        submitButton = binding.submitButton;
        imageResetButton = binding.imageResetButton;
        imageSubmitButton = binding.imageSubmitButton;
        dragWordFlow = binding.dragWordFlow;
        audioButton = binding.audioButton;
        choiceOptionList = binding.choiceOptionList;
        fillQuestionView = binding.fillQuestionView;
        hintTextView = binding.hintTextView;
        hintButton = binding.hintButton;
        clearButton = binding.clearButton;
        choiceQuestionView = binding.choiceQuestionView;
        choiceSecondView = binding.choiceSecondView;
        audioIcon = binding.audioIcon;
        blankFlow = binding.blankFlow;
        wordFlow = binding.wordFlow;
        imageQuestionText = binding.imageQuestionText;
        imageSubText = binding.imageSubText;
        soundButton = binding.soundButton;
        soundIcon = binding.soundIcon;
        imageGrid = binding.imageGrid;
        sortOptionList = binding.sortOptionList;
        sortQuestionView = binding.sortQuestionView;
        answerHintView = binding.answerHintView;
        soundLayout = binding.soundLayout;
        questionImage = binding.questionImage;
        answerImage = binding.answerImage;
        seekBar = binding.seekBar;
        playIcon = binding.playIcon;
        rewindButton = binding.rewindButton;
        forwardButton = binding.forwardButton;
        timeView = binding.timeView;
        stageLayout = binding.stageLayout;
        answerPanel = binding.answerPanel;

    }

    /**
     * Builds the drag exercise. Each CRLF line of choices is a sentence, and the "^"-separated
     * answer gives its missing word in the same order. A line may be "sentence^hint", and a
     * sentence without "___" gets " ___" appended as its gap. The sorted, trimmed words become
     * long-pressable chips in dragWordFlow. When word and line counts differ, only a failure toast
     * is shown.
     */
    public void showDragQuestion(Question question) {
        currentQuestion = question;
        dragResultLayout.setVisibility(View.GONE);
        dragWordFlow.removeAllViews();
        submitted = false;

        String[] words = question.getAnswer().split("\\^");
        // answerwords keeps the answer order, while words is sorted in place below.
        String[] answerwords = question.getAnswer().split("\\^");

        Arrays.sort(words);
        dragWords = Arrays.asList(words);

        String[] questions = question.getChoices().split("\r\n");

        if (answerwords.length == questions.length){
            answerItems = new ArrayList<AnswerItem>();
            for(int i=0; i<answerwords.length; i++) {
                AnswerItem item = new AnswerItem();
                // "I ___ apples^likes" becomes the sentence "I ___ apples" with hint "likes", and
                // a plain "Good morning" becomes "Good morning ___" with an empty hint.
                if(questions[i].contains("^")){
                    item.setQuestion(questions[i].split("\\^")[0]);
                    if(!questions[i].split("\\^")[0].contains("___")){
                        item.setQuestion(questions[i].split("\\^")[0]+" ___");
                    }
                    if(questions[i].split("\\^")[1]!=null){
                        item.setHint(questions[i].split("\\^")[1]);
                    }
                }else{
                    item.setQuestion(questions[i]);
                    if(!questions[i].contains("___")){
                        item.setQuestion(questions[i].split("\\^")[0]+" ___");
                    }
                    item.setHint("");
                }
                item.setUserAnswer("");
                // Answers are trimmed like the chips, so "dog " in the data still matches a
                // dropped "dog".
                item.setAnswer(answerwords[i].trim());
                answerItems.add(item);
            }

            for (int i = 0; i < dragWords.size(); i++) {
                // set works on the fixed-size list from Arrays.asList, so the trimmed word
                // replaces the original and both tag and text use it.
                dragWords.set(i, ((String) dragWords.get(i)).trim());
                final TextView wordView = new TextView(LessonVideoMainHPActivity.this);
                wordView.setTag(dragWords.get(i));
                wordView.setTextColor(Color.WHITE);
                wordView.setHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
                wordView.setTextSize(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 7));
                wordView.setText((String)dragWords.get(i));

                LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                wordParams.setMargins(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5),
                        DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5),
                        DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5),
                        DisplayUtil.dip2px(LessonVideoMainHPActivity.this,5));
                wordView.setLayoutParams(wordParams);
                wordView.setBackgroundResource(R.drawable.lesson_word_bg);
                wordView.setGravity(Gravity.CENTER);
                wordView.setMinWidth(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
                wordView.setMinHeight(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 40));
                wordView.setPadding(DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5), 0, DisplayUtil.dip2px(LessonVideoMainHPActivity.this, 5), 0);


                // 添加长按监听器
                wordView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dragView = (TextView) v;
                        ClipData.Item item = new ClipData.Item((String) v.getTag());
                        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                        ClipData data = new ClipData("", mimeTypes, item);
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(data, shadowBuilder, null, 0);
                        return true;
                    }
                });

                dragWordFlow.addView(wordView);
            }

            // The adapter shares answerItems with submitButton and resetButton, which change the
            // items and then ask it to redraw.
            dragAdapter = new DragWordAdapter(LessonVideoMainHPActivity.this, answerItems);
            dragList.setAdapter(dragAdapter);

            if(!(question.getHint()==null||question.getHint().equals(""))){
                dragHintView.setText(question.getHint());
                dragLayout.setVisibility(View.VISIBLE);
            }
            else{
                dragLayout.setVisibility(View.GONE);
            }
            if(!(question.getAnalysis()==null||question.getAnalysis().equals(""))){
                dragExplainView.setText(question.getAnalysis());
            }

        }else{
            ToastMaker.showShortToast("数据初始化失败!");
        }
    }
    /**
     * Builds the text choice exercise. The question is "title^translation", and the translation
     * stays hidden until an option is tapped. The answer is the 0-based index of the right option
     * among the CRLF lines. Setting optionShowResult to false reopens the one-tap lock. The audio
     * button is shown only when the question names a media file.
     */
    public void showChoiceQuestion(Question question) {
        currentQuestion = question;
        textOptionLayout.setVisibility(View.GONE);
        optionShowResult = false;
        String[] parts = question.getQuestion().split("\\^");

        if(parts.length==2) {
            question.setTitle(parts[0]);
            question.setTranslation(parts[1]);

            choiceQuestionView.setText(Html.fromHtml(question.getTitle()));
            choiceSecondView.setText(Html.fromHtml(question.getTranslation()));
            choiceSecondView.setVisibility(View.GONE);
        }else if(parts.length>0){
            question.setTitle(parts[0]);
            question.setTranslation("");

            choiceQuestionView.setText(Html.fromHtml(question.getTitle()));
            choiceSecondView.setText(question.getTranslation());
            choiceSecondView.setVisibility(View.GONE);
        }

        String[] questions = question.getChoices().split("\r\n");
        // Integer.parseInt needs a numeric answer; a non-numeric one throws before any option is
        // built.
        int answer = Integer.parseInt(question.getAnswer());

        if (questions.length > 0) {
            optionItems = new ArrayList<OptionItem>();
            for(int i=0; i<questions.length; i++) {
                OptionItem item = new OptionItem();
                item.setText(questions[i]);
                item.setSelected(false);
                item.setCorrect((i==answer));
                optionItems.add(item);
            }
            textOptionAdapter = new TextOptionAdapter(LessonVideoMainHPActivity.this, optionItems);
            choiceOptionList.setAdapter(textOptionAdapter);
        }
        if (!(question.getMediaName() == null || question.getMediaName().equals(""))) {
            audioButton.setVisibility(View.VISIBLE);
        }else{
            audioButton.setVisibility(View.GONE);
        }
        if(!(question.getHint()==null||question.getHint().equals(""))){
            choiceHintView.setText(question.getHint());
            choiceHintLayout.setVisibility(View.VISIBLE);
        }
        else{
            choiceHintLayout.setVisibility(View.GONE);
        }
        if(!(question.getAnalysis()==null||question.getAnalysis().equals(""))){
            choiceExplainView.setText(question.getAnalysis());
        }
    }
    /**
     * Seeks only when the finger lifts. Every progress change maps the bar to a player position,
     * and onStopTrackingTouch jumps there, hides the exercise panels and resumes playback.
     */
    public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        public int targetPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The long cast keeps progress times duration within range: progress 50 of max 100
            // with duration 200000 gives 100000, while progress 1000 with duration 3000000 is a
            // product past the int range.
            targetPosition = (int) ((long) progress*videoPlayer.getDuration()/seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoPlayer.seekTo(targetPosition);
            playIcon.setImageResource(R.drawable.lesson_pause);
            resultLayout.setVisibility(View.VISIBLE);

            if(questionType.equals("1")){
                sortLayout.setVisibility(View.GONE);
            }else if (questionType.equals("2")){
                checkLayout.setVisibility(View.GONE);
            }else if (questionType.equals("3")){
                fillLayout.setVisibility(View.GONE);
            }else if (questionType.equals("4")){
                choiceLayout.setVisibility(View.GONE);
            }else if (questionType.equals("5")){
                dragScroll.setVisibility(View.GONE);
            }else if (questionType.equals("6")){
                matchScroll.setVisibility(View.GONE);
            }
            controlLayout.setVisibility(View.GONE);
            // As with rewind and forward, questions can fire again from the new position.
            currentIndex = -1;
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
        }
    }
    /**
     * Builds the picture-choice exercise. The question is "title^translation" and the answer is
     * "index^word", so "2^apple" makes grid position 2 correct and puts "apple" into the title's
     * gap. The grid shows the CRLF lines of choices as picture names, with URLs from
     * optionMediaUrls at the same index. The first tap locks the choice, reveals the translation
     * and plays the result sound.
     */
    public void showImageQuestion(Question question) {
        currentQuestion = question;
        imageAnswerLayout.setVisibility(View.GONE);
        imageSubText.setVisibility(View.GONE);

        answerIndex = -1;
        correctAnswer = "";
        selectedIndex = -1;

        String[] parts = question.getQuestion().split("\\^");

        question.setTitle(parts[0]);

        if(question.getTitle().contains("___")){
            question.setTitle(question.getTitle().replace("___","_?_"));
        }
        // With one part, the translation keeps the value the Question already had; a null
        // translation shows as empty text below.
        if(parts.length>=2){
            question.setTranslation(parts[1]);
        }

        // With an empty answer, answerIndex stays -1, so any pick is graded wrong.
        if (!(question.getAnswer() == null || question.getAnswer().equals(""))) {
            answerIndex = Integer.parseInt(question.getAnswer().split("\\^")[0]);
            correctAnswer = question.getAnswer().split("\\^")[1];
        }
        imageQuestionText.setText(question.getTitle());
        if (!(question.getTranslation() == null )) {
            imageSubText.setText(Html.fromHtml(question.getTranslation()));
        }else{
            imageSubText.setText("");
        }
        if (!(question.getMediaName() == null || question.getMediaName().equals(""))) {
            soundButton.setVisibility(View.VISIBLE);
        }else{
            soundButton.setVisibility(View.GONE);
        }
        ArrayList answerArray = new ArrayList();
        ArrayList urlArray = new ArrayList();
        // Option lines are image file names and optionMediaUrls lines are their URLs, aligned by index.
        if(!TextUtils.isEmpty(question.optionMediaUrls)) {
            Collections.addAll(urlArray, question.optionMediaUrls.split("\r\n"));
        }
        if(!TextUtils.isEmpty(question.getChoices())) {
            Collections.addAll(answerArray, question.getChoices().split("\r\n"));
        }
        // A new adapter per question; it reads selectedIndex, answerIndex and correctAnswer from
        // the activity.
        imageGrid.setAdapter(new ImageAnswerAdapter(this, answerArray,urlArray));
        if(!(question.getHint()==null||question.getHint().equals(""))){
            imageHintView.setText(question.getHint());
            imageHintPanel.setVisibility(View.VISIBLE);
        }
        else{
            imageHintPanel.setVisibility(View.GONE);
        }
        if(!(question.getAnalysis()==null||question.getAnalysis().equals(""))){
            imageExplainView.setText(question.getAnalysis());
        }
    }
    /**
     * Lists the options of the type 1 exercise. Until choiceSubmitted is set, icons keep their
     * layout state. After it is set, the chosen option shows a right or wrong icon, and the
     * correct option always shows the right icon, so a wrong pick displays both.
     */
    public class OptionAdapter extends BaseListAdapter {
        public OptionAdapter(Context context, List data) {
            super(context, data);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            OptionHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_option_item, arg2, false);
                TextView mainText = convertView.findViewById(R.id.text);
                ImageView checkIcon = convertView.findViewById(R.id.icon);
                holder = new OptionHolder(mainText, checkIcon);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            final OptionItem item = (OptionItem) items.get(position);
            // Option text is rendered as HTML, so markup in the data is formatted, not shown raw.
            holder.textView.setText(Html.fromHtml(item.getText()));

            if (choiceSubmitted) {
                if (item.isSelected()) {
                    if (item.isCorrect()) {
                        holder.checkIcon.setImageResource(R.drawable.lesson_right);
                    } else {
                        holder.checkIcon.setImageResource(R.drawable.lesson_wrong);
                    }
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    if (item.isCorrect()) {
                        holder.checkIcon.setImageResource(R.drawable.lesson_right);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!choiceSubmitted) {
                        item.setSelected(true);
                        choiceSubmitted = true;
                        // Redraws through the optionAdapter field, which showSortQuestion points
                        // at this adapter.
                        optionAdapter.notifyDataSetChanged();

                        // Reveals the subtitle that showSortQuestion put in answerHintView, and
                        // the explanation panel when analysis exists.
                        answerHintView.setVisibility(View.VISIBLE);

                        if (item.isCorrect()) {
                            playRightAudio();
                        }else{
                            playErrorAudio();
                        }
                        if(!(currentQuestion.getAnalysis()==null||currentQuestion.getAnalysis().equals(""))){
                            blankLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * The String field text holds the option text through setText and getText. Correctness
     * is kept in correct. The Boolean getters unbox, so both must be set before binding.
     */
    public static class OptionItem {
        public Boolean correct;
        public Boolean selected;
        public String text;
        public Boolean isCorrect() {
            return correct;
        }
        public void setCorrect(Boolean correct) {
            this.correct = correct;
        }
        public Boolean isSelected() {
            return selected;
        }
        public void setSelected(Boolean selected) {
            this.selected = selected;
        }
        public void setText(String txt) {
            this.text = txt;
        }
        public String getText() {
            return text;
        }
    }
    /**
     * Keeps the row's text and icon views in its tag so recycled rows skip findViewById.
     */
    public static class OptionHolder {
        public TextView textView;
        public ImageView checkIcon;
        public OptionHolder(TextView textView, ImageView checkIcon) {
            this.textView = textView;
            this.checkIcon = checkIcon;
        }
    }
    /**
     * Draws the options of the type 4 exercise with the same icon rules as OptionAdapter, keyed on
     * optionShowResult instead; a tap reveals choiceSecondView, which holds the translation.
     */
    public class TextOptionAdapter extends BaseListAdapter {
        public TextOptionAdapter(Context context, List data) {
            super(context, data);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextOptionHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_option_item, arg2, false);
                TextView mainText = convertView.findViewById(R.id.text);
                ImageView checkIcon = convertView.findViewById(R.id.icon);
                holder = new TextOptionHolder(mainText, checkIcon);
                convertView.setTag(holder);
            } else {
                holder = (TextOptionHolder) convertView.getTag();
            }
            final OptionItem item = (OptionItem) items.get(position);
            holder.textView.setText(Html.fromHtml(item.getText()));

            if (optionShowResult) {
                if (item.isSelected()) {
                    if (item.isCorrect()) {
                        holder.checkIcon.setImageResource(R.drawable.lesson_right);
                    } else {
                        holder.checkIcon.setImageResource(R.drawable.lesson_wrong);
                    }
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    if (item.isCorrect()) {
                        holder.checkIcon.setImageResource(R.drawable.lesson_right);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.checkIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!optionShowResult) {
                        item.setSelected(true);
                        optionShowResult = true;
                        // Redraws through the textOptionAdapter field, which showChoiceQuestion
                        // points at this adapter.
                        textOptionAdapter.notifyDataSetChanged();

                        choiceSecondView.setVisibility(View.VISIBLE);
                        if (item.isCorrect()) {
                            playRightAudio();
                        }else{
                            playErrorAudio();
                        }
                        if(!(currentQuestion.getAnalysis()==null||currentQuestion.getAnalysis().equals(""))){
                            textOptionLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    public static class TextOptionHolder {
        public TextView textView;
        public ImageView checkIcon;
        public TextOptionHolder(TextView textView, ImageView checkIcon) {
            this.textView = textView;
            this.checkIcon = checkIcon;
        }
    }
    /**
     * One row of the drag or matching exercise: question is the sentence with its gap or the
     * picture file name, answer is the expected word, and userAnswer is "" until a word is
     * dropped.
     */
    public static class AnswerItem {
        public String question;
        public String hint;
        public String userAnswer;
        public String answer;

        public String getQuestion() {
            return question;
        }
        public void setQuestion(String question) {
            this.question = question;
        }
        public void setHint(String hint) {
            this.hint = hint;
        }
        public String getUserAnswer() {
            return userAnswer;
        }
        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }
        public void setAnswer(String answer) {
            this.answer = answer;
        }
        public String getAnswer() {
            return answer;
        }
    }
    public static class DragWordHolder {
        public TextView questionView;
        public TextView answerView;
        public DragWordHolder(TextView questionView, TextView answerView) {
            this.questionView = questionView;
            this.answerView = answerView;
        }
    }
    /**
     * Draws each sentence row of the drag exercise and makes it a drop target. Before grading, a
     * row shows its sentence. After grading, the gap holds the dropped word, colored by
     * correctness, and wrong rows reveal the expected word. Tapping a filled sentence returns its
     * word to the bank.
     */
    public class DragWordAdapter extends BaseListAdapter {
        public DragWordAdapter(Context context, List data) {
            super(context, data);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            DragWordHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_blank_item, arg2, false);
                TextView questionView = convertView.findViewById(R.id.text);
                TextView answerView = convertView.findViewById(R.id.answer);
                holder = new DragWordHolder(questionView, answerView);
                convertView.setTag(holder);
            } else {
                holder = (DragWordHolder) convertView.getTag();
            }

            AnswerItem item = (AnswerItem) items.get(position);
            if (!submitted) {
                holder.questionView.setText(item.getQuestion());
            } else {
                // replaceAll fills every "___" in the sentence with the learner's word.
                String question = item.getQuestion().replaceAll("___",item.getUserAnswer());
                holder.questionView.setText(question);
            }
            holder.answerView.setText("答案："+item.getAnswer().trim());

            if (submitted) {
                SpannableString spannableQuestion = new SpannableString(holder.questionView.getText().toString());

                String sentence = holder.questionView.getText().toString();
                int start = sentence.indexOf(item.getUserAnswer());
                int end = start + item.getUserAnswer().length();

                // A row counts as right when the word equals the trimmed answer, and the expected
                // answer text is then hidden; an empty word takes the same branch.
                if (item.getUserAnswer().equals("") || item.getUserAnswer().equals(item.getAnswer())) {
                    spannableQuestion.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lesson_right)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableQuestion.setSpan(new UnderlineSpan(), start, end, 0);
                    holder.answerView.setVisibility(View.GONE);
                } else {
                    spannableQuestion.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lesson_wrong)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableQuestion.setSpan(new UnderlineSpan(), start, end, 0);
                    holder.answerView.setVisibility(View.VISIBLE);
                }
                holder.questionView.setText(spannableQuestion);

                // The explanation panel is opened while a graded row is drawn, when analysis
                // exists.
                if(!(currentQuestion.getAnalysis()==null||currentQuestion.getAnalysis().equals(""))){
                    dragResultLayout.setVisibility(View.VISIBLE);
                }

            } else {
                holder.answerView.setVisibility(View.GONE);
            }
            final DragWordHolder holderRef = holder;
            holder.questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chips are matched by their tag, the word; every chip with that tag is shown
                    // again and the row goes back to its bare sentence.
                    if(!item.getUserAnswer().equals("")){
                        for (int i = 0; i < dragWordFlow.getChildCount(); i++) {
                            if (dragWordFlow.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                dragWordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                                item.setUserAnswer("");
                                holderRef.questionView.setText(item.getQuestion());
                            }
                        }
                    }
                }
            });
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Accepting only plain text lets this row receive the rest of a chip
                            // drag; other drags are declined.
                            return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // Ignore
                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            String data = event.getClipData().getItemAt(0).getText().toString();
                            // A drop onto a filled row first returns the old word's chip to the
                            // bank, then stores the new word.
                            if(!item.getUserAnswer().equals("")){
                                for (int i = 0; i < dragWordFlow.getChildCount(); i++) {
                                    if (dragWordFlow.getChildAt(i).getTag().equals(item.getUserAnswer())) {
                                        dragWordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            item.setUserAnswer(data);
                            String question = item.getQuestion().replaceAll("___",data);
                            holderRef.questionView.setText(question);

                            v.setBackgroundColor(Color.WHITE);
                            // dragView is the chip long-pressed last, so it leaves the bank once
                            // placed.
                            dragView.setVisibility(View.GONE);

                            SpannableString spannableQuestion = new SpannableString(holderRef.questionView.getText().toString());

                            String sentence = holderRef.questionView.getText().toString();
                            int start = sentence.indexOf(item.getUserAnswer());
                            int end = start + item.getUserAnswer().length();

                            // Before grading, a placed word is marked in blue and underlined.
                            spannableQuestion.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableQuestion.setSpan(new UnderlineSpan(), start, end, 0);
                            holderRef.questionView.setText(spannableQuestion);
                            break;
                        // ACTION_DRAG_LOCATION breaks out to the return true below; an unknown
                        // action returns false.
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            return convertView;
        }
    }
    /**
     * Draws each picture cell of the matching exercise, with the dropped word as its label and the
     * expected word beneath, and accepts word drops. The picture comes from the cache as the book
     * id, "_" and the picture name, or otherwise through the proxy using urls at the same
     * position. Once matchChecked is set, a filled label turns the right or wrong color and the
     * expected word shows.
     */
    public class DragImageAdapter extends BaseListAdapter {

       public final ArrayList urls;
        public DragImageAdapter(Context context, ArrayList data,ArrayList urls) {
            super(context, data);
            this.urls = urls;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            DragImageHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_word_item, arg2, false);
                ImageView imageView = convertView.findViewById(R.id.image );
                TextView questionView = convertView.findViewById(R.id.text);
                TextView answerView = convertView.findViewById(R.id.sub_text);
                holder = new DragImageHolder(questionView, answerView,imageView);
                convertView.setTag(holder);
            } else {
                holder = (DragImageHolder) convertView.getTag();
            }
            final AnswerItem item = (AnswerItem) items.get(position);
            holder.label.setText(item.getUserAnswer());
            holder.answerView.setText(item.getAnswer());
            String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + item.getQuestion();
            File imageFile = new File(cachePath);
            String imageUrl = cachePath;
            if (!imageFile.exists() ) { // 本地文件不存在时改用代理地址
                // urls is indexed by row position, so it needs one entry per picture whenever the
                // cached file is absent.
                imageUrl = MyApplication.getProxy().getProxyUrl(urls.get(position)+"&filename="+item.getQuestion());
            }
            x.image().bind(holder.image,imageUrl, imageOptions,null);
            if (matchChecked) {
                if(!TextUtils.isEmpty(item.getUserAnswer())&&!TextUtils.isEmpty(item.getAnswer())) {
                    if (item.getUserAnswer().equals(item.getAnswer())) {
                        holder.label.setTextColor(getResources().getColor(R.color.lesson_right));
                    } else {
                        holder.label.setTextColor(getResources().getColor(R.color.lesson_wrong));
                    }
                }
                holder.answerView.setVisibility(View.VISIBLE);
                if(!(currentQuestion.getAnalysis()==null||currentQuestion.getAnalysis().equals(""))){
                    matchPanel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.label.setTextColor(Color.BLACK);
                holder.answerView.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            final DragImageHolder holderRef = holder;
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        case DragEvent.ACTION_DRAG_ENTERED:
                            v.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // Ignore
                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            v.setBackgroundColor(Color.WHITE);
                            return true;
                        case DragEvent.ACTION_DROP:
                            String data = event.getClipData().getItemAt(0).getText().toString();
                            // The old word is read from the label, not from item, and its chip is
                            // shown again in matchFlow before the new word is stored.
                            if(!holderRef.label.getText().toString().equals("")){
                                for (int i = 0; i < matchFlow.getChildCount(); i++) {
                                    if (matchFlow.getChildAt(i).getTag().equals(holderRef.label.getText().toString())) {
                                        matchFlow.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            holderRef.label.setText(data);
                            item.setUserAnswer(data);
                            v.setBackgroundColor(Color.WHITE);
                            matchDragView.setVisibility(View.GONE);
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            return convertView;
        }
    }
    /**
     * label shows the dropped word, answerView the expected one and image the picture.
     */
    public static class DragImageHolder {
        public TextView label;
        public TextView answerView;
        public ImageView image;
        public DragImageHolder(TextView label, TextView answerView,ImageView image) {
            this.label = label;
            this.answerView = answerView;
            this.image = image;
        }
    }
    /**
     * Shows the pictures of the picture-choice exercise and handles the single pick. Once
     * selectedIndex is set, the picked cell gets one background when it equals answerIndex and
     * another when it does not. The cell at answerIndex always gets the first one, so a wrong pick
     * shows both.
     */
    public class ImageAnswerAdapter extends BaseListAdapter {

        public final ArrayList urls;

        public ImageAnswerAdapter(Context context, ArrayList data,ArrayList urls) {
            super(context, data);
            this.urls = urls;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_picture_item, parent, false);
                ImageView imageView = convertView.findViewById(R.id.image );
                holder = new ImageHolder(imageView);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            // Items are picture file names; the cache path is m_cachepath, the book id, "_" and
            // the name, otherwise the URL at the same position goes through the proxy.
            String cachePath = MyApplication.m_cachepath+MyApplication.m_User.m_CurBookid+"_" + items.get(position);
            File imageFile = new File(cachePath);
            String imageUrl = cachePath;
            if (!imageFile.exists() ) { // 本地文件不存在时改用代理地址
                imageUrl = MyApplication.getProxy().getProxyUrl(urls.get(position)+"&filename="+items.get(position));
            }
            x.image().bind(holder.image, imageUrl, imageOptions,null);
            if(selectedIndex!=-1&&position == selectedIndex&&selectedIndex==answerIndex){
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            if(selectedIndex!=-1&&position == selectedIndex&&selectedIndex!=answerIndex){
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            if(selectedIndex!=-1&&position == answerIndex){
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first tap counts; later taps find selectedIndex set and do nothing.
                    if(selectedIndex==-1){
                        selectedIndex = position;

                        // The pick is also stored on the Question as a string, "3" for position 3.
                        currentQuestion.setUserAnswer(""+selectedIndex);
                        notifyDataSetChanged();

                        imageSubText.setVisibility(View.VISIBLE);
                        // The "_?_" gap set in showImageQuestion is filled with correctAnswer
                        // whichever picture was picked, and the translation appears.
                        imageQuestionText.setText(imageQuestionText.getText().toString().replace("_?_",correctAnswer));

                        if(selectedIndex==answerIndex){
                            playRightAudio();
                        }else{
                            playErrorAudio();
                        }
                        if(!(currentQuestion.getAnalysis()==null||currentQuestion.getAnalysis().equals(""))){
                            imageAnswerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    public static class ImageHolder {
        public ImageView image;
        public ImageHolder( ImageView image) {
            this.image = image;
        }
    }
}
