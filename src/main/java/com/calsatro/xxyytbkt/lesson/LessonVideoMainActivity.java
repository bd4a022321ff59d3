/*
 * Plays a lesson video and, whenever playback passes an exercise's start time, pauses it and shows
 * that exercise in one of six panels chosen by type "1" to "6". onCreate requests the lesson's
 * exercises; the handler builds Question objects and calls prepareAudio, which plays the cached
 * video or downloads it first, and initPlayer installs the time updater that triggers questions.
 * The show methods set up the current question while the adapters and listeners grade answers,
 * sharing currentQuestion, currentIndex, questionType and startPosition. Unpaid users are offered
 * purchase once past three minutes, and for them lessons after the second lead to the pay screen.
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
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import adapter.BaseListAdapter;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.AppUtils;
import com.calsatro.xxyytbkt.util.DisplayUtil;
import com.calsatro.xxyytbkt.util.FileDownloader;
import com.calsatro.xxyytbkt.util.PrefsUtil;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;
import com.calsatro.xxyytbkt.view.MyGridView;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.gyf.barlibrary.ImmersionBar;
import com.zhy.view.flowlayout.FlowLayout;

import databinding.LessonVideoBinding;
import databinding.TitleBarBinding;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import json.JsonUtil;

import org.json.JSONArray;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import quiz.Question;

import ui.DialogUtil;

/**
 * 视频课程视频主页面
 *
 */
public class LessonVideoMainActivity extends BaseActivity {
    /**
     * Static, so the clip player is shared by every instance; it is released when one is destroyed.
     */
    public static MediaPlayer mediaPlayer;
    public LinearLayout pictureAnalysisPanel;
    /**
     * Exercises of this lesson in the order the server sent them, rebuilt by each message 158. The
     * time updater reads each one's start time in seconds and compares it only with the next one,
     * so the scan relies on ascending start times.
     */
    public List questions;
    public TextView subtitleText;
    public LinearLayout pictureAudioLayout;
    public LinearLayout optionHintPanel;
    /**
     * One flag per blank of a type 3 question, TRUE while that blank holds a word. A word tap
     * fills the first FALSE blank, and grading starts once none is FALSE.
     */
    public List selectedFlags;
    public ImageView optionImage;
    public ImageView playIcon;
    public TextView teacherTab;
    public ImageOptions imageOptions;
    public ListViewForScrollView blankList;
    public TextView lessonTab;
    /**
     * Locks a type 4 question after its first tap; showChoiceQuestion sets it to FALSE and
     * ChoiceAdapter reads it while drawing rows.
     */
    public Boolean choiceAnswered;
    public MyGridView wordGrid;
    public ArrayList lessonList;
    public ImageView choiceAudioIcon;
    public TextView choiceTranslation;
    public TextView pictureHintText;
    public Button blankSubmitButton;
    public TextView blankAnalysisText;
    public OptionAdapter optionAdapter;
    public LinearLayout pictureHintPanel;
    public TextView optionHintText;
    public ImageView pauseCover;
    public LinearLayout videoHeader;
    /**
     * Grid position the user tapped in a type 2 question, or -1 while nothing is tapped; the click
     * handler checks for -1, so only the first tap is taken.
     */
    public int selectedIndex;
    public TextView choiceTitle;
    public FlowLayout blankWordFlow;
    /**
     * Rows of the type 5 question, one AnswerItem per sentence, read by BlankAnswerAdapter and by
     * the submit and reset buttons.
     */
    public ArrayList blankItems;
    public LessonVideoBinding binding;
    public TextView sentenceAnalysisText;
    public TextView optionTranslation;
    public WordBankAdapter wordBankAdapter;
    public TextView optionAnalysisText;
    /**
     * Passed back unchanged as "p_index" when another lesson is opened from the list.
     */
    public String pageIndex;
    public ChoiceAdapter choiceAdapter;
    public Button blankResetButton;
    public LinearLayout picturePanel;
    public GridView pictureGrid;
    public Button continueButton;
    public TextView choiceAnalysisText;
    public ScrollView blankPanel;
    public BlankAnswerAdapter blankAnswerAdapter;
    public TextView pictureAnalysisText;
    public LinearLayout optionImageLayout;
    public TextView wordAnalysisText;
    public TextView pictureTranslation;
    /**
     * Index of the last question the time updater triggered. The scan starts one past it, so -1
     * lets every question trigger again; initPlayer, seeks, rewind and forward set it to -1.
     */
    public int currentIndex;
    public FlowLayout wordFlow;
    public LinearLayout optionPanel;
    public MyVideoPlayer videoPlayer;
    public TextView pictureTitle;
    /**
     * Lesson being played, parsed from the "lesson" extra. Its id keys the exercise request, the
     * saved play position and the highlight in the lesson list.
     */
    public Lesson lesson;
    public LinearLayout sentenceHintPanel;
    public LinearLayout backLayout;
    public ListViewForScrollView optionList;
    /**
     * Rows of the current type 1 or type 4 question; both show methods replace this list, so it
     * belongs to whichever of those questions was shown last.
     */
    public ArrayList choiceItems;
    /**
     * Playback time in milliseconds at which the open question triggered; continueButton seeks
     * back here before resuming.
     */
    public int startPosition;
    public LinearLayout wordHintPanel;
    public LinearLayout blankHintPanel;
    public Question currentQuestion;
    public ImageView optionFullImage;
    public ImageView forwardButton;
    public LinearLayout choiceAnalysisPanel;
    public LinearLayout blankAnalysisPanel;
    public ListView lessonListView;
    public LinearLayout wordAnalysisPanel;
    public TextView blankHintText;
    public TextView sentenceAnswerLabel;
    public ScrollView wordPanel;
    /**
     * Word chip last long-pressed in a type 6 question; the WordBankAdapter drop handler hides it
     * once its word lands on a row.
     */
    public TextView draggedWordView;
    public RelativeLayout questionContainer;
    public TextView sentenceQuestionText;
    public LinearLayout choicePanel;
    public TextView teacherText;
    public TextView wordHintText;
    public ListViewForScrollView choiceList;
    /**
     * Answer of the type 3 question with each "^" turned into a space, shown for three seconds by
     * the hint button.
     */
    public String answerText;
    public TextView payLink;
    public Button wordSubmitButton;
    public TextView titleText;
    public LinearLayout playerLayout;
    /**
     * Word from a type 2 answer "index^word" that replaces "_?_" in the title once the user taps a
     * picture.
     */
    public String answerValue;
    public LinearLayout sentencePanel;
    /**
     * Rows of the type 6 question, one AnswerItem per picture, read by WordBankAdapter and by the
     * word reset and submit buttons.
     */
    public ArrayList dragItems;
    public TextView optionTitle;
    public ImageView rewindButton;
    public FlowLayout sentenceWordFlow;
    public SeekBar seekBar;
    public TextView summaryText;
    public Button sentenceHintButton;
    public ImageView pictureAudioIcon;
    public Button sentenceResetButton;
    public LinearLayout sentenceAnalysisPanel;
    /**
     * Correct grid position of a type 2 question, or -1 when its answer is empty.
     */
    public int answerIndex;
    public TextView detailLink;
    public TextView choiceHintText;
    public LinearLayout optionAnalysisPanel;
    public LinearLayout choiceAudioLayout;
    /**
     * Expected word for each blank of a type 3 question, in blank order; its length is also the
     * number of blanks and flags.
     */
    public String[] blankAnswers;
    public TextView timeText;
    public Button wordResetButton;
    /**
     * Word chip last long-pressed in a type 5 question; the BlankAnswerAdapter drop handler hides
     * it.
     */
    public TextView draggedBlankWordView;
    public FlowLayout sentenceBlankFlow;
    public TextView summaryTab;
    public TextView sentenceHintText;
    public LinearLayout choiceHintPanel;
    /**
     * Locks a type 1 question after its first tap; OptionAdapter reads it while drawing rows.
     */
    public Boolean answered = Boolean.FALSE;
    /**
     * TRUE after a complete type 5 answer is submitted; it blocks another submit and makes
     * BlankAnswerAdapter draw the filled sentences coloured. The reset button clears it.
     */
    public boolean blankSubmitted = false;
    /**
     * Same role as blankSubmitted, for the type 6 question and WordBankAdapter.
     */
    public boolean wordSubmitted = false;
    /**
     * Type of the last question shown, "0" before any; the play, continue and seek handlers use it
     * to pick which panel to hide.
     */
    public String questionType = "0";
    /**
     * Latest playback time in milliseconds from the time updater, handed to the detail screen as
     * "nowstime".
     */
    public int lastPosition = -1;
    /**
     * Set once the three-minute check has run, so the purchase dialog appears at most once per
     * activity.
     */
    public boolean trialExpired = false;
    /**
     * Built on the main looper, so messages sent to it, such as the exercise reply, are handled on
     * the UI thread where views and the player can be touched.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message != null) {
                // 158 carries the exercises of this lesson
                if (message.what == 158) {
                    // Each row is a JSONArray read by column position: 0 id, 1 answer, 2 type, 3
                    // stem, 4 choices, 5 option media URLs, 6 start time, 7 media name, 8 media
                    // URL, 10 extra text, 11 hint. Missing columns fall back to 0 or "".
                    JSONArray rows = (JSONArray) message.obj;
                    if (rows != null) {
                        // A new list replaces any earlier one, so a repeated reply does not
                        // duplicate questions.
                        questions = new ArrayList<>();
                        for (int i = 0; i < rows.length(); i++) {
                            Question item = new Question();
                            JSONArray row = rows.optJSONArray(i);
                            int id = row.optInt(0, 0);
                            String answer = row.optString(1, "");
                            int type = row.optInt(2, 0);
                            String stem = row.optString(3, "");
                            String choices = row.optString(4, "");
                            String optionMediaUrls = row.optString(5, "");
                            String startTime = row.optString(6, "");
                            String mediaName = row.optString(7, "");
                            String mediaUrl = row.optString(8, "");
                            row.optString(9, "");
                            String extraText = row.optString(10, "");
                            String hint = row.optString(11, "");
                            // Type 4 joins column 10 to the stem with "^", so showChoiceQuestion
                            // can split it into title and translation: stem "Good morning" with
                            // extra "Hello" becomes "Good morning^Hello". Type 5 turns "##" into
                            // line breaks, because showFillQuestion splits choices on "\r\n".
                            if (type == 4) {
                                stem = stem + "^" + extraText;
                            } else if (type == 5) {
                                choices = choices.replace("##", "\r\n");
                            }
                            item.setId(String.valueOf(id));
                            item.setLessonId(lesson.getId());
                            item.setAnswer(answer);
                            item.setStatus("0");//未做答
                            item.setType(String.valueOf(type));
                            item.setQuestion(stem);
                            item.setChoices(choices);
                            item.setStartTime(startTime);
                            item.setMediaName(mediaName);
                            item.setHint(hint);
                            item.setExtraText(extraText);
                            item.mediaUrl = mediaUrl;
                            item.optionMediaUrls = optionMediaUrls;
                            questions.add(item);
                        }
                    }
                    // The player and its time updater start only after the list is built, because
                    // the updater reads questions on every tick.
                    prepareAudio();
                    return;
                }
                // Any other message code gets the error toast; a null message is ignored.
                ToastMaker.showShortToast("获取习题信息出错！");
            }
        }
    };

    /**
     * Downloads the lesson video to the cache path the player looks for, then starts the player on
     * the UI thread whether or not the download worked. splitPath yields the directory and file
     * name, and the shared downloader is reset before use.
     */
    private void downloadAudio(String url, String storagePath) {
        String[] dirAndName = AppUtils.splitPath(storagePath);
        FileDownloader downloader = FileDownloader.getInstance();
        downloader.reset();
        downloader.download(url, dirAndName[0], dirAndName[1], new FileDownloader.Callback() {
            @Override
            public void onResult(File file, int code) {
                // The callback can arrive after the activity is gone, when its dialog and views
                // must not be touched.
                if (!AppUtils.isAlive(LessonVideoMainActivity.this)) {
                    return;
                }
                // Code 0 means success: the cached file now exists, so initPlayer plays it from
                // local storage.
                if (code == 0) {
                    LessonVideoMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPlayer();
                        }
                    });
                    return;
                }
                // On failure initPlayer plays the video from the server, through the proxy.
                Log.e("HttpDownloadFetcher", "Download failed: ");
                LessonVideoMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                    }
                });
            }
        });
    }

    /**
     * Wires the seek bar, time display, completion listener and time updater to videoPlayer, fills
     * the lesson tabs, then starts the video from the cache file or through the proxy. It runs
     * once per load, after the questions are built.
     */
    private void initPlayer() {
        // Closes the wait dialog that prepareAudio opened.
        dialog.dismiss();
        // No question has triggered yet, so the first scan begins at index 0.
        currentIndex = -1;
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        videoPlayer.setSkbProgress(seekBar);
        videoPlayer.setTimeView(timeText);
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (!AppUtils.isAlive(LessonVideoMainActivity.this)) {
                    return;
                }
                // The video has ended, so the control goes back to the play icon.
                playIcon.setImageResource(R.drawable.lesson_play);
            }
        });
        videoPlayer.setOnMediaPlayTimeUpdater(new MyVideoPlayer.MediaPlayTimeUpdater() {
            @Override
            public void onTimeUpdate(int time, int total) {
                // Each tick gives time and total in milliseconds; lastPosition keeps the latest
                // for the detail screen.
                if (AppUtils.isAlive(LessonVideoMainActivity.this)) {
                    lastPosition = time;
                    // after three minutes unpaid users are offered the purchase once
                    if (time > 180000 && !trialExpired) {
                        // Only users whose pay status is not "1" and who lack m_checkstatus get
                        // the pause and the dialog.
                        if (!PrefsUtil.getPayStatus(LessonVideoMainActivity.this).equals("1")) {
                            LessonVideoMainActivity activity = LessonVideoMainActivity.this;
                            if (!MyApplication.m_User.m_checkstatus) {
                                if (videoPlayer.isPlaying()) {
                                    videoPlayer.pause();
                                    playIcon.setImageResource(R.drawable.lesson_play);
                                }
                                Book book = (Book) JsonUtil.parseObject(PrefsUtil.getBookJson(LessonVideoMainActivity.this),
                                        Book.class);
                                // sale_price is in hundredths, split into whole units and a
                                // two-digit remainder: "1990" shows "19.90" and "505" shows
                                // "5.05". The first button opens the pay screen and the second
                                // only closes the dialog.
                                DialogUtil.create(LessonVideoMainActivity.this, "",
                                        "您可以继续体验本免费单元",
                                        "或 使用本册书所有课程内容，只需支付",
                                        Integer.parseInt(book.getSale_price()) / 100 + "."
                                        + String.format(Locale.US, "%02d", Integer.parseInt(book.getSale_price()) % 100), null,
                                        "前往支付", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(LessonVideoMainActivity.this.getApplicationContext(),
                                                PayDemoActivity.class);
                                        LessonVideoMainActivity.this.startActivity(intent);
                                    }
                                }, "继续体验", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }
                        }
                        // Set for paid users as well, so this check runs on the first tick past
                        // 180000 ms and never again.
                        trialExpired = true;
                    }
                    // Finds the question whose slot holds the current time: slot i runs from start
                    // i to start i+1, scaled from seconds to milliseconds, and the last slot is
                    // open-ended. With starts "12.5" and "30" and currentIndex -1, time 13000
                    // triggers question 0; later scans begin at 1, so 0 is not shown again and
                    // question 1 waits until past 30000. If playback jumps straight to 31000,
                    // question 0 is skipped and 1 triggers.
                    for (int i = currentIndex + 1; i < questions.size(); i++) {
                        if (time > Double.parseDouble(((Question) questions.get(i)).getStartTime()) * 1000.0
                                && (i == questions.size() - 1 || time
                                < Double.parseDouble(((Question) questions.get(i + 1)).getStartTime()) * 1000.0)) {
                            currentIndex = i;
                            // Kept so the continue button can seek back to this exact moment.
                            startPosition = time;
                            videoPlayer.pause();
                            playIcon.setImageResource(R.drawable.lesson_play);
                            // The video is swapped for the pause cover at once; the question
                            // appears 1.5 s later.
                            playerLayout.setVisibility(View.GONE);
                            pauseCover.setVisibility(View.VISIBLE);
                            videoPlayer.setVisibility(View.GONE);
                            final int questionIndex = i;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The activity may have closed during the delay.
                                    if (!AppUtils.isAlive(LessonVideoMainActivity.this)) {
                                        return;
                                    }
                                    videoHeader.setVisibility(View.GONE);
                                    pauseCover.setVisibility(View.GONE);
                                    playerLayout.setVisibility(View.VISIBLE);
                                    videoPlayer.setVisibility(View.VISIBLE);
                                    Question item = (Question) questions.get(questionIndex);
                                    // The type picks the show method and the panel: type 2 fills
                                    // picturePanel through showBlankQuestion and type 6 fills
                                    // wordPanel through showPictureQuestion. An unknown type shows
                                    // the container with no panel made visible.
                                    questionType = item.getType();
                                    if (questionType.equals("1")) {
                                        LessonVideoMainActivity.this.showOptionQuestion(item);
                                        optionPanel.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("2")) {
                                        LessonVideoMainActivity.this.showBlankQuestion(item);
                                        picturePanel.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("3")) {
                                        LessonVideoMainActivity.this.showWordBankQuestion(item);
                                        sentencePanel.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("4")) {
                                        LessonVideoMainActivity.this.showChoiceQuestion(item);
                                        choicePanel.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("5")) {
                                        LessonVideoMainActivity.this.showFillQuestion(item);
                                        blankPanel.setVisibility(View.VISIBLE);
                                    } else if (questionType.equals("6")) {
                                        LessonVideoMainActivity.this.showPictureQuestion(item);
                                        wordPanel.setVisibility(View.VISIBLE);
                                    }
                                    questionContainer.setVisibility(View.VISIBLE);
                                }
                            }, 1500L);
                            // At most one question is triggered per tick.
                            return;
                        }
                    }
                }
            }
        });
        // The lesson tab is marked selected only when a lesson list exists.
        if (lessonList != null && lessonList.size() > 0) {
            lessonListView.setAdapter(new LessonListAdapter(getBaseContext(), lessonList));
            lessonTab.setTextColor(getResources().getColor(R.color.lesson_tab_selected));
        }
        if (lesson.getSummary() != null && !lesson.getSummary().equals("")) {
            summaryText.setText(lesson.getSummary());
        }
        if (lesson.getTeacher() != null && !lesson.getTeacher().equals("")) {
            teacherText.setText(lesson.getTeacher());
        }
        // Same cache name as prepareAudio. When the download failed the file is missing, so the
        // proxy serves the server URL with the file name appended as a parameter.
        String videoPath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_" + lesson.getAudio();
        String source = !new File(videoPath).exists()
                ? MyApplication.getProxy().getProxyUrl(lesson.audiourl + "&filename=" + lesson.getAudio()) : videoPath;
        videoPlayer.playVideo(source);
        playIcon.setImageResource(R.drawable.lesson_pause);
    }

    /**
     * 播放音频
     */
    private void playAudioClip(String path, final ImageView icon) {
        // Plays a question's audio clip on the shared static player, showing the pause icon while
        // it plays and the sound icon when done. The first call creates the player; later calls
        // reset it to take the new source, which stops any clip still playing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                // prepareAsync returns at once; the clip starts in onPrepared, so the icon changes
                // only when the clip is ready.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        icon.setImageResource(R.drawable.lesson_pause);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (!AppUtils.isAlive(LessonVideoMainActivity.this)) {
                            return;
                        }
                        icon.setImageResource(R.drawable.lesson_sound);
                    }
                });
                // Returning false from onError makes MediaPlayer call the completion listener,
                // which restores the sound icon.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                return;
            } catch (IOException e) {
                // A bad path leaves the player created but without a source; the next call resets
                // it.
                e.printStackTrace();
                return;
            }
        }
        try {
            // reset returns the player to the idle state, which setDataSource needs before it
            // takes a new path.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    icon.setImageResource(R.drawable.lesson_pause);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!AppUtils.isAlive(LessonVideoMainActivity.this)) {
                        return;
                    }
                    icon.setImageResource(R.drawable.lesson_sound);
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

    /**
     * 准备音频
     */
    private void prepareAudio() {
        // Covers the screen while the video is looked up or downloaded; initPlayer dismisses it on
        // either path.
        showWaitDialog("数据加载中...", false, null);
        // The cache name is m_cachepath + m_CurBookid + "_" + audio name. For book 1 and audio
        // "a.mp4" that ends in "1_a.mp4". initPlayer and downloadAudio use the same name, so a
        // finished download is found here.
        String videoPath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_" + lesson.getAudio();
        if (new File(videoPath).exists()) {
            initPlayer();
            return;
        }
        // The player is set up from the download callback when the download ends.
        downloadAudio(lesson.audiourl, videoPath);
    }

    /**
     * Type 6: each row of wordGrid shows a picture and takes a word dragged from the chips in
     * wordFlow. The answer holds one word per picture separated by "^", and choices holds the
     * picture file names one per line; the counts must match, otherwise only a toast appears. With
     * answer "cat^dog^ant" and three names, the chips read "ant", "cat", "dog" and row i expects
     * answers[i].
     */
    public void showPictureQuestion(Question question) {
        currentQuestion = question;
        wordAnalysisPanel.setVisibility(View.GONE);
        wordFlow.removeAllViews();
        wordSubmitted = false;
        // Two splits of the same answer: texts is sorted to order the chips, while answers keeps
        // the row order used for grading.
        String[] texts = question.getAnswer().split("\\^");
        String[] answers = question.getAnswer().split("\\^");
        Arrays.sort(texts);
        List<String> source = Arrays.asList(texts);
        String[] items = question.getChoices().split("\r\n");
        if (answers.length == items.length) {
            dragItems = new ArrayList<>();
            for (int i = 0; i < answers.length; i++) {
                AnswerItem answerItem = new AnswerItem();
                answerItem.setText(items[i]);
                answerItem.setFilled("");
                answerItem.setAnswer(answers[i]);
                dragItems.add(answerItem);
            }
            for (int i = 0; i < source.size(); i++) {
                TextView wordView = new TextView(this);
                // The tag holds the word; the drag data, the drop handler and the reset button all
                // identify chips by it.
                wordView.setTag(source.get(i));
                wordView.setTextColor(Color.parseColor("#ffffff"));
                wordView.setHeight(DisplayUtil.dip2px(this, 40.0F));
                wordView.setTextSize(DisplayUtil.dip2px(this, 7.0F));
                wordView.setText(source.get(i));
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DisplayUtil.dip2px(this, 5.0F), DisplayUtil.dip2px(this, 5.0F),
                        DisplayUtil.dip2px(this, 5.0F), DisplayUtil.dip2px(this, 5.0F));
                wordView.setLayoutParams(layoutParams);
                wordView.setBackgroundResource(R.drawable.lesson_word_bg);
                wordView.setGravity(Gravity.CENTER);
                wordView.setMinWidth(DisplayUtil.dip2px(this, 40.0F));
                wordView.setMinHeight(DisplayUtil.dip2px(this, 40.0F));
                wordView.setPadding(DisplayUtil.dip2px(this, 5.0F), 0, DisplayUtil.dip2px(this, 5.0F), 0);
                // A long press starts a drag carrying the word as plain text and records the chip
                // so the drop can hide it.
                wordView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        draggedWordView = (TextView) v;
                        ClipData.Item item = new ClipData.Item((String) v.getTag());
                        v.startDrag(new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item),
                                new View.DragShadowBuilder(v), null, 0);
                        return true;
                    }
                });
                wordFlow.addView(wordView);
            }
            // One URL per picture, in the same order as the names, used when a picture is not
            // cached.
            ArrayList urls = new ArrayList<>();
            if (!TextUtils.isEmpty(question.optionMediaUrls)) {
                Collections.addAll(urls, question.optionMediaUrls.split("\r\n"));
            }
            wordBankAdapter = new WordBankAdapter(this, dragItems, urls);
            wordGrid.setAdapter(wordBankAdapter);
            // The hint panel shows only when a hint exists; the analysis text is set now but its
            // panel appears after submit.
            if (question.getHint() != null && !question.getHint().equals("")) {
                wordHintText.setText(question.getHint());
                wordHintPanel.setVisibility(View.VISIBLE);
            } else {
                wordHintPanel.setVisibility(View.GONE);
            }
            if (question.getAnalysis() != null && !question.getAnalysis().equals("")) {
                wordAnalysisText.setText(question.getAnalysis());
            }
            return;
        }
        ToastMaker.showShortToast("数据初始化失败!");
    }

    /**
     * Type 2: a picture grid question. The stem is "title^translation", the answer "index^word",
     * and choices lists the picture names one per line. "___" in the title becomes "_?_", which
     * the tap handler later replaces with the answer word; with answer "2^apple", tapping picture
     * 2 is right and the title then shows "apple".
     */
    public void showBlankQuestion(Question question) {
        currentQuestion = question;
        pictureAnalysisPanel.setVisibility(View.GONE);
        pictureTranslation.setVisibility(View.GONE);
        // Reset before parsing, so an empty answer leaves -1 and "" rather than the previous
        // question's values.
        answerIndex = -1;
        answerValue = "";
        selectedIndex = -1;
        String[] texts = question.getQuestion().split("\\^");
        question.setTitle(texts[0]);
        if (question.getTitle().contains("___")) {
            question.setTitle(question.getTitle().replace("___", "_?_"));
        }
        if (texts.length >= 2) {
            question.setTranslation(texts[1]);
        }
        if (question.getAnswer() != null && !question.getAnswer().equals("")) {
            // A non-empty answer must hold an integer, a "^" and a word.
            answerIndex = Integer.parseInt(question.getAnswer().split("\\^")[0]);
            answerValue = question.getAnswer().split("\\^")[1];
        }
        pictureTitle.setText(question.getTitle());
        if (question.getTranslation() != null) {
            // The translation may hold HTML markup; it stays hidden until a picture is tapped.
            pictureTranslation.setText(Html.fromHtml(question.getTranslation()));
        } else {
            pictureTranslation.setText("");
        }
        if (question.getMediaName() != null && !question.getMediaName().equals("")) {
            pictureAudioLayout.setVisibility(View.VISIBLE);
        } else {
            pictureAudioLayout.setVisibility(View.GONE);
        }
        // Picture names and URLs are matched by position; empty strings give empty lists and an
        // empty grid.
        ArrayList source = new ArrayList<>();
        ArrayList urls = new ArrayList<>();
        if (!TextUtils.isEmpty(question.optionMediaUrls)) {
            Collections.addAll(urls, question.optionMediaUrls.split("\r\n"));
        }
        if (!TextUtils.isEmpty(question.getChoices())) {
            Collections.addAll(source, question.getChoices().split("\r\n"));
        }
        pictureGrid.setAdapter(new PictureAnswerAdapter(this, source, urls));
        if (question.getHint() != null && !question.getHint().equals("")) {
            pictureHintText.setText(question.getHint());
            pictureHintPanel.setVisibility(View.VISIBLE);
        } else {
            pictureHintPanel.setVisibility(View.GONE);
        }
        if (question.getAnalysis() != null && !question.getAnalysis().equals("")) {
            pictureAnalysisText.setText(question.getAnalysis());
        }
    }

    /**
     * Type 1: a list of text options with an optional image. The stem is "title^translation" and
     * the answer is the zero-based index of the correct line in choices: answer "1" with lines A,
     * B, C makes B correct.
     */
    public void showOptionQuestion(Question question) {
        currentQuestion = question;
        optionAnalysisPanel.setVisibility(View.GONE);
        optionTranslation.setVisibility(View.GONE);
        optionImageLayout.setVisibility(View.GONE);
        optionImage.setVisibility(View.VISIBLE);
        optionFullImage.setVisibility(View.GONE);
        answered = Boolean.FALSE;
        if (question.getQuestion() != null) {
            // Exactly two parts give title and translation; more parts keep only the first as
            // title with an empty translation, and "a^" splits to one part, giving title "a".
            if (question.getQuestion().contains("^")) {
                String[] arr = question.getQuestion().split("\\^");
                if (arr.length == 2) {
                    question.setTitle(arr[0]);
                    question.setTranslation(arr[1]);
                    optionTitle.setText(Html.fromHtml(question.getTitle()));
                    optionTranslation.setText(Html.fromHtml(question.getTranslation()));
                } else if (arr.length > 0) {
                    question.setTitle(arr[0]);
                    question.setTranslation("");
                    optionTitle.setText(Html.fromHtml(question.getTitle()));
                    optionTranslation.setText(Html.fromHtml(question.getTranslation()));
                }
            } else {
                optionTitle.setText(question.getQuestion());
                optionTranslation.setText("");
            }
        }
        // The image loads from the cache name when that file exists, otherwise through the proxy;
        // both the thumbnail and the full view get it.
        if (question.getMediaName() != null && !question.getMediaName().equals("")) {
            optionImageLayout.setVisibility(View.VISIBLE);
            optionImage.setVisibility(View.VISIBLE);
            String imagePath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_" + question.getMediaName();
            if (!new File(imagePath).exists()) {
                imagePath = MyApplication.getProxy()
                        .getProxyUrl(question.mediaUrl + "&filename=" + question.getMediaName());
            }
            x.image().bind(optionImage, imagePath, imageOptions, null);
            x.image().bind(optionFullImage, imagePath, imageOptions, null);
        }
        String[] items = question.getChoices().split("\r\n");
        // The answer must parse as an integer; an index outside the lines marks no row correct.
        int correctIndex = Integer.parseInt(question.getAnswer());
        if (items.length > 0) {
            choiceItems = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                ChoiceItem choice = new ChoiceItem();
                choice.setText(items[i]);
                // In ChoiceItem, correct marks the correct choice and selected marks the one the
                // user tapped. Nothing is tapped yet.
                choice.setSelected(Boolean.FALSE);
                choice.setCorrect(i == correctIndex);
                choiceItems.add(choice);
            }
            optionAdapter = new OptionAdapter(this, choiceItems);
            optionList.setAdapter(optionAdapter);
        }
        if (question.getHint() != null && !question.getHint().equals("")) {
            optionHintText.setText(question.getHint());
            optionHintPanel.setVisibility(View.VISIBLE);
        } else {
            optionHintPanel.setVisibility(View.GONE);
        }
        if (question.getAnalysis() != null && !question.getAnalysis().equals("")) {
            optionAnalysisText.setText(question.getAnalysis());
        }
    }

    /**
     * Applies the immersive status bar to the status_bar_view inside the inflated layout, so it
     * needs setContentView to have run.
     */
    public void initTitleBar() {
        ImmersionBar.with(this).titleBar(R.id.status_bar_view).init();
    }

    /**
     * Type 3: the user builds a sentence by tapping word buttons. The answer lists the words in
     * order separated by "^"; one blank is made per word and one button per distinct word, sorted.
     * With answer "go^to^go" there are three blanks and buttons "go" and "to". Each tap fills the
     * first empty blank, and when the last one is filled every blank is coloured right or wrong
     * against its word and the matching sound plays.
     */
    public void showWordBankQuestion(Question question) {
        currentQuestion = question;
        sentenceAnalysisPanel.setVisibility(View.GONE);
        sentenceBlankFlow.removeAllViews();
        sentenceWordFlow.removeAllViews();
        sentenceQuestionText.setText(question.getQuestion());
        answerText = question.getAnswer().replace("^", " ");
        blankAnswers = question.getAnswer().split("\\^");
        selectedFlags = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < blankAnswers.length; i++) {
            // All blanks start empty.
            selectedFlags.add(i, Boolean.FALSE);
            final TextView blankView = new TextView(this);
            blankView.setTextColor(getResources().getColor(R.color.lesson_blank_text));
            blankView.setHeight(DisplayUtil.dip2px(this, 40.0F));
            blankView.setTextSize(DisplayUtil.dip2px(this, 10.0F));
            blankView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 0, 5, 0);
            blankView.setLayoutParams(layoutParams);
            blankView.setBackgroundResource(R.drawable.lesson_blank_line);
            blankView.setPadding(0, 0, 0, 5);
            blankView.setMinHeight(DisplayUtil.dip2px(this, 40.0F));
            // The tag holds the blank's index, used to clear its flag.
            blankView.setTag(Integer.valueOf(i));
            // Two spaces stand for an empty blank and keep its width; tapping a blank resets it to
            // this, with the neutral colour and a FALSE flag.
            blankView.setText("  ");
            blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blankView.getText().length() > 0) {
                        blankView.setText("  ");
                        blankView.setTextColor(LessonVideoMainActivity.this.getResources()
                                .getColor(R.color.lesson_blank_text));
                        selectedFlags.set((Integer) blankView.getTag(), Boolean.FALSE);
                    }
                }
            });
            sentenceBlankFlow.addView(blankView);
            // A repeated word gets one button, which can then fill several blanks.
            if (!words.contains(blankAnswers[i])) {
                words.add(blankAnswers[i]);
            }
        }
        String[] sortedWords = words.toArray(new String[0]);
        Arrays.sort(sortedWords);
        for (int i = 0; i < sortedWords.length; i++) {
            final TextView wordView = new TextView(this);
            wordView.setTag(Integer.valueOf(i));
            wordView.setTextColor(Color.parseColor("#ffffff"));
            wordView.setHeight(DisplayUtil.dip2px(this, 40.0F));
            wordView.setTextSize(DisplayUtil.dip2px(this, 7.0F));
            wordView.setText(sortedWords[i]);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DisplayUtil.dip2px(this, 5.0F), DisplayUtil.dip2px(this, 5.0F),
                    DisplayUtil.dip2px(this, 5.0F), DisplayUtil.dip2px(this, 5.0F));
            wordView.setLayoutParams(layoutParams);
            wordView.setBackgroundResource(R.drawable.lesson_word_bg);
            wordView.setGravity(Gravity.CENTER);
            wordView.setMinWidth(DisplayUtil.dip2px(this, 40.0F));
            wordView.setMinHeight(DisplayUtil.dip2px(this, 40.0F));
            wordView.setPadding(DisplayUtil.dip2px(this, 5.0F), 0, DisplayUtil.dip2px(this, 5.0F), 0);
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks the flags to the first empty blank and fills it; when every blank is
                    // already filled the tap changes nothing.
                    int index = 0;
                    while (index < selectedFlags.size()) {
                        if ((Boolean) selectedFlags.get(index)) {
                            index++;
                            continue;
                        }
                        ((TextView) sentenceBlankFlow.getChildAt(index)).setText(wordView.getText());
                        selectedFlags.set(index, Boolean.TRUE);
                        // Grading waits until every blank is filled; any blank still empty ends
                        // the tap here.
                        for (int j = 0; j < selectedFlags.size(); j++) {
                            if (!(Boolean) selectedFlags.get(j)) {
                                return;
                            }
                        }
                        boolean allCorrect = true;
                        // Blanks are compared by position with blankAnswers and each is coloured
                        // on its own; a single mismatch makes the sound the error one.
                        for (int k = 0; k < blankAnswers.length; k++) {
                            TextView blankView = (TextView) sentenceBlankFlow.getChildAt(k);
                            if (!blankView.getText().equals(blankAnswers[k])) {
                                blankView.setTextColor(LessonVideoMainActivity.this.getResources()
                                        .getColor(R.color.lesson_wrong));
                                allCorrect = false;
                            } else {
                                blankView.setTextColor(LessonVideoMainActivity.this.getResources()
                                        .getColor(R.color.lesson_right));
                            }
                        }
                        if (allCorrect) {
                            LessonVideoMainActivity.this.playRightAudio();
                        } else {
                            LessonVideoMainActivity.this.playErrorAudio();
                        }
                        // The analysis panel opens only when the question has analysis text.
                        if (currentQuestion.getAnalysis() != null && !currentQuestion.getAnalysis().equals("")) {
                            sentenceAnalysisPanel.setVisibility(View.VISIBLE);
                            return;
                        }
                        break;
                    }
                }
            });
            sentenceWordFlow.addView(wordView);
        }
        if (question.getHint() != null && !question.getHint().equals("")) {
            sentenceHintText.setText(question.getHint());
            sentenceHintPanel.setVisibility(View.VISIBLE);
        } else {
            sentenceHintPanel.setVisibility(View.GONE);
        }
        if (question.getAnalysis() != null && !question.getAnalysis().equals("")) {
            sentenceAnalysisText.setText(question.getAnalysis());
        }
    }

    /**
     * Reads the lesson, lesson list and page index from the intent, shows the titles and requests
     * the exercises. Without a usable lesson it only shows a toast, so no request is sent and the
     * video never loads.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only proceeds once the views are bound.
        if (binding != null) {
            titleText.setText("重点提炼");
            // Pictures bind at 120 dp square, stretched to fit, with a failure image.
            imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(120.0F), DensityUtil.dip2px(120.0F))
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setFailureDrawableId(R.drawable.lesson_load_failed).build();
            Bundle extras = getIntent().getExtras();
            String lessonData = extras.getString("lesson");
            String lessons = extras.getString("lessons");
            pageIndex = extras.getString("p_index");
            if (lessonData == null || lessonData.equals("")) {
                ToastMaker.showLongToast("数据错误！");
                return;
            }
            lesson = (Lesson) JsonUtil.parseObject(lessonData, Lesson.class);
            // The list may be empty or absent; initPlayer checks it before filling the lesson tab.
            lessonList = (ArrayList) JsonUtil.parseArray(lessons, Lesson.class);
            if (lesson == null) {
                ToastMaker.showLongToast("数据错误！");
                return;
            }
            if (!TextUtils.isEmpty(lesson.getTitle())) {
                titleText.setText(lesson.getTitle());
            }
            if (!TextUtils.isEmpty(lesson.getSubtitle())) {
                subtitleText.setText(lesson.getSubtitle());
            }
            // The reply comes back to handler as message 158, which leads on to prepareAudio and
            // the player.
            AsyncHttpPost.getInstance(handler).gh_slideexer(lesson.getId());
            // Pay status "1" or m_checkstatus hides the purchase link.
            if (PrefsUtil.getPayStatus(this).equals("1") || MyApplication.m_User.m_checkstatus) {
                payLink.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is stored per lesson as a string in milliseconds. onResume seeks back to it.
        PrefsUtil.savePlayPosition(this, lesson, String.valueOf(videoPlayer.getCurrentPosition()));
    }

    @Override
    public void onResume() {
        super.onResume();
        String positionStr = PrefsUtil.getPlayPosition(this, lesson);
        if (!TextUtils.isEmpty(positionStr)) {
            // Only a positive position is restored. 0 leaves playback where it is, and an open
            // question keeps it paused.
            int position = Integer.parseInt(positionStr);
            if (position > 0) {
                videoPlayer.seekTo(position);
                if (!videoPlayer.isPlaying() && questionContainer.getVisibility() != View.VISIBLE) {
                    videoPlayer.start();
                }
            }
        }
    }

    /**
     * The static reference is cleared after release, so a later playAudioClip builds a fresh
     * player instead of using a released one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void showFillQuestion(Question question) {
        currentQuestion = question;
        blankAnalysisPanel.setVisibility(View.GONE);
        blankWordFlow.removeAllViews();
        blankSubmitted = false;
        // As for type 6, texts is sorted to order the chips and answers keeps row order for
        // grading.
        String[] texts = question.getAnswer().split("\\^");
        String[] answers = question.getAnswer().split("\\^");
        Arrays.sort(texts);
        List<String> source = Arrays.asList(texts);
        String[] items = question.getChoices().split("\r\n");
        if (answers.length == items.length) {
            blankItems = new ArrayList<>();
            for (int i = 0; i < answers.length; i++) {
                AnswerItem answerItem = new AnswerItem();
                if (items[i].contains("^")) {
                    answerItem.setText(items[i].split("\\^")[0]);
                    if (!items[i].split("\\^")[0].contains("___")) {
                        answerItem.setText(items[i].split("\\^")[0] + " ___");
                    }
                    if (items[i].split("\\^")[1] != null) {
                        answerItem.setHint(items[i].split("\\^")[1]);
                    }
                } else {
                    answerItem.setText(items[i]);
                    if (!items[i].contains("___")) {
                        answerItem.setText(items[i].split("\\^")[0] + " ___");
                    }
                    answerItem.setHint("");
                }
                answerItem.setFilled("");
                // Answers are trimmed here and chip words below, so spaces around "^" do not break
                // the comparison on submit.
                answerItem.setAnswer(answers[i].trim());
                blankItems.add(answerItem);
            }
            for (int i = 0; i < source.size(); i++) {
                // Arrays.asList writes through to texts, so the trimmed word is also what the
                // chip's tag and drag data carry.
                source.set(i, source.get(i).trim());
                TextView wordView = new TextView(this);
                wordView.setTag(source.get(i));
                wordView.setTextColor(Color.parseColor("#ffffff"));
                wordView.setHeight(DisplayUtil.dip2px(this, 40.0F));
                wordView.setTextSize(DisplayUtil.dip2px(this, 7.0F));
                wordView.setText(source.get(i));
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DisplayUtil.dip2px(this, 5.0F), DisplayUtil.dip2px(this, 5.0F),
                        DisplayUtil.dip2px(this, 5.0F), DisplayUtil.dip2px(this, 5.0F));
                wordView.setLayoutParams(layoutParams);
                wordView.setBackgroundResource(R.drawable.lesson_word_bg);
                wordView.setGravity(Gravity.CENTER);
                wordView.setMinWidth(DisplayUtil.dip2px(this, 40.0F));
                wordView.setMinHeight(DisplayUtil.dip2px(this, 40.0F));
                wordView.setPadding(DisplayUtil.dip2px(this, 5.0F), 0, DisplayUtil.dip2px(this, 5.0F), 0);
                wordView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        draggedBlankWordView = (TextView) v;
                        ClipData.Item item = new ClipData.Item((String) v.getTag());
                        v.startDrag(new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item),
                                new View.DragShadowBuilder(v), null, 0);
                        return true;
                    }
                });
                blankWordFlow.addView(wordView);
            }
            blankAnswerAdapter = new BlankAnswerAdapter(this, blankItems);
            blankList.setAdapter(blankAnswerAdapter);
            if (question.getHint() != null && !question.getHint().equals("")) {
                blankHintText.setText(question.getHint());
                blankHintPanel.setVisibility(View.VISIBLE);
            } else {
                blankHintPanel.setVisibility(View.GONE);
            }
            if (question.getAnalysis() != null && !question.getAnalysis().equals("")) {
                blankAnalysisText.setText(question.getAnalysis());
            }
            return;
        }
        ToastMaker.showShortToast("数据初始化失败!");
    }

    /**
     * Wires the controls. The play, continue and seek handlers hide the open question panel picked
     * by questionType, and rewind, forward and seek reset currentIndex so questions can trigger
     * again after the jump.
     */
    @Override
    public void setListener() {
        super.setListener();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonVideoMainActivity.this.finish();
            }
        });
        // Tapping the thumbnail swaps in the full-size view and binds the image again, from the
        // cache or the proxy as in showOptionQuestion.
        optionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                optionFullImage.setVisibility(View.VISIBLE);
                String imagePath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_"
                        + currentQuestion.getMediaName();
                String source = !new File(imagePath).exists()
                        ? MyApplication.getProxy()
                        .getProxyUrl(currentQuestion.mediaUrl + "&filename=" + currentQuestion.getMediaName())
                        : imagePath;
                x.image().bind(optionFullImage, source, imageOptions, null);
            }
        });
        optionFullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                optionImage.setVisibility(View.VISIBLE);
            }
        });
        // When paused, play resumes and closes the question only once playback has passed 1 ms; at
        // position 0 or 1 it does nothing. When playing, it pauses.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!videoPlayer.isPlaying()) {
                    if (videoPlayer.getCurrentPosition() > 1) {
                        videoPlayer.start();
                        playIcon.setImageResource(R.drawable.lesson_pause);
                        videoHeader.setVisibility(View.VISIBLE);
                        if (questionType.equals("1")) {
                            optionPanel.setVisibility(View.GONE);
                        } else if (questionType.equals("2")) {
                            picturePanel.setVisibility(View.GONE);
                        } else if (questionType.equals("3")) {
                            sentencePanel.setVisibility(View.GONE);
                        } else if (questionType.equals("4")) {
                            choicePanel.setVisibility(View.GONE);
                        } else if (questionType.equals("5")) {
                            blankPanel.setVisibility(View.GONE);
                        } else if (questionType.equals("6")) {
                            wordPanel.setVisibility(View.GONE);
                        }
                        questionContainer.setVisibility(View.GONE);
                    }
                    return;
                }
                videoPlayer.pause();
                playIcon.setImageResource(R.drawable.lesson_play);
            }
        });
        // Resumes from startPosition, where the open question triggered, and hides the question;
        // while playing it does nothing. currentIndex is left alone, so the scan goes on with
        // later questions.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.seekTo(startPosition);
                    videoPlayer.start();
                    playIcon.setImageResource(R.drawable.lesson_pause);
                    videoHeader.setVisibility(View.VISIBLE);
                    if (questionType.equals("1")) {
                        optionPanel.setVisibility(View.GONE);
                    } else if (questionType.equals("2")) {
                        picturePanel.setVisibility(View.GONE);
                    } else if (questionType.equals("3")) {
                        sentencePanel.setVisibility(View.GONE);
                    } else if (questionType.equals("4")) {
                        choicePanel.setVisibility(View.GONE);
                    } else if (questionType.equals("5")) {
                        blankPanel.setVisibility(View.GONE);
                    } else if (questionType.equals("6")) {
                        wordPanel.setVisibility(View.GONE);
                    }
                    questionContainer.setVisibility(View.GONE);
                }
            }
        });
        // Jumps back a tenth of the duration: in a 600000 ms video that is 60000 ms. currentIndex
        // goes to -1, so the scan restarts from the first question and an earlier one can show
        // again.
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = -1;
                videoPlayer.seekTo(videoPlayer.getCurrentPosition() - videoPlayer.getDuration() / 10);
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    playIcon.setImageResource(R.drawable.lesson_pause);
                }
            }
        });
        // Same step forward; a question whose slot is jumped over is skipped, since the scan
        // triggers only the slot holding the new time.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = -1;
                videoPlayer.seekTo(videoPlayer.getCurrentPosition() + videoPlayer.getDuration() / 10);
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    playIcon.setImageResource(R.drawable.lesson_pause);
                }
            }
        });
        // Plays the type 2 question's audio, from the cached file when present, otherwise through
        // the proxy.
        pictureAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filePath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_"
                        + currentQuestion.getMediaName();
                String source = !new File(filePath).exists()
                        ? MyApplication.getProxy()
                        .getProxyUrl(currentQuestion.mediaUrl + "&filename=" + currentQuestion.getMediaName())
                        : filePath;
                playAudioClip(source, pictureAudioIcon);
            }
        });
        // Empties every blank of the type 3 question and clears its flag, so each word button can
        // be used again.
        sentenceResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < blankAnswers.length; i++) {
                    selectedFlags.set(i, Boolean.FALSE);
                    TextView blankView = (TextView) sentenceBlankFlow.getChildAt(i);
                    blankView.setText("  ");
                    blankView.setTextColor(LessonVideoMainActivity.this.getResources()
                            .getColor(R.color.lesson_blank_text));
                }
            }
        });
        // Shows the full answer sentence for 3000 ms, then hides it unless the activity has
        // closed.
        sentenceHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sentenceAnswerLabel.setVisibility(View.VISIBLE);
                sentenceAnswerLabel.setText(answerText);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppUtils.isAlive(LessonVideoMainActivity.this)) {
                            return;
                        }
                        sentenceAnswerLabel.setVisibility(View.GONE);
                    }
                }, 3000L);
            }
        });
        // Same audio lookup as the picture question, for the type 4 question.
        choiceAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filePath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_"
                        + currentQuestion.getMediaName();
                String source = !new File(filePath).exists()
                        ? MyApplication.getProxy()
                        .getProxyUrl(currentQuestion.mediaUrl + "&filename=" + currentQuestion.getMediaName())
                        : filePath;
                playAudioClip(source, choiceAudioIcon);
            }
        });
        // Returns every chip of the type 5 question to the pool and empties every row; chips and
        // rows share the index because showFillQuestion builds them only when their counts match.
        blankResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blankSubmitted = false;
                for (int i = 0; i < blankWordFlow.getChildCount(); i++) {
                    blankWordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                    ((AnswerItem) blankItems.get(i)).setFilled("");
                    blankAnswerAdapter.notifyDataSetChanged();
                }
            }
        });
        blankSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A submitted answer locks the question until reset clears blankSubmitted.
                if (!blankSubmitted) {
                    // Any empty row stops the submit with a toast and leaves the question open.
                    boolean complete = true;
                    for (int i = 0; i < blankItems.size(); i++) {
                        if (((AnswerItem) blankItems.get(i)).getFilled().equals("")) {
                            complete = false;
                        }
                    }
                    if (!complete) {
                        ToastMaker.showShortToast("未作答完毕！");
                        return;
                    }
                    blankSubmitted = true;
                    // Stops at the first row whose word differs from its answer. It reaches
                    // playRightAudio only when all rows match.
                    int i = 0;
                    while (true) {
                        if (i >= blankItems.size()) {
                            LessonVideoMainActivity.this.playRightAudio();
                            break;
                        }
                        AnswerItem item = (AnswerItem) blankItems.get(i);
                        if (!item.getFilled().equals(item.getAnswer())) {
                            LessonVideoMainActivity.this.playErrorAudio();
                            break;
                        }
                        i++;
                    }
                    // blankSubmitted now switches the adapter to showing the filled sentences with
                    // right or wrong colouring.
                    blankAnswerAdapter.notifyDataSetChanged();
                }
            }
        });
        // Reset for the type 6 question: every chip shows again, every row empties and the graded
        // view is switched off.
        wordResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordSubmitted = false;
                for (int i = 0; i < wordFlow.getChildCount(); i++) {
                    wordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                    ((AnswerItem) dragItems.get(i)).setFilled("");
                    wordBankAdapter.notifyDataSetChanged();
                }
            }
        });
        // Same grading as the type 5 submit: every row must be filled, the question locks, the
        // error sound plays at the first row that differs and the right sound when none does, then
        // the rows redraw graded.
        wordSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wordSubmitted) {
                    boolean complete = true;
                    for (int i = 0; i < dragItems.size(); i++) {
                        if (((AnswerItem) dragItems.get(i)).getFilled().equals("")) {
                            complete = false;
                        }
                    }
                    if (!complete) {
                        ToastMaker.showShortToast("未作答完毕！");
                        return;
                    }
                    wordSubmitted = true;
                    int i = 0;
                    while (true) {
                        if (i >= dragItems.size()) {
                            LessonVideoMainActivity.this.playRightAudio();
                            break;
                        }
                        AnswerItem item = (AnswerItem) dragItems.get(i);
                        if (!item.getFilled().equals(item.getAnswer())) {
                            LessonVideoMainActivity.this.playErrorAudio();
                            break;
                        }
                        i++;
                    }
                    wordBankAdapter.notifyDataSetChanged();
                }
            }
        });
        // The three tabs are exclusive: the tapped one is coloured selected and its view shown,
        // the other two coloured normal and hidden.
        lessonTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lessonTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_selected));
                lessonListView.setVisibility(View.VISIBLE);
                summaryTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_normal));
                summaryText.setVisibility(View.GONE);
                teacherTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_normal));
                teacherText.setVisibility(View.GONE);
            }
        });
        summaryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                summaryTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_selected));
                summaryText.setVisibility(View.VISIBLE);
                lessonTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_normal));
                lessonListView.setVisibility(View.GONE);
                teacherTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_normal));
                teacherText.setVisibility(View.GONE);
            }
        });
        teacherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teacherTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_selected));
                teacherText.setVisibility(View.VISIBLE);
                lessonTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_normal));
                lessonListView.setVisibility(View.GONE);
                summaryTab.setTextColor(LessonVideoMainActivity.this.getResources().getColor(R.color.lesson_tab_normal));
                summaryText.setVisibility(View.GONE);
            }
        });
        // Opens the pay screen; onCreate hides this link for paid users and for m_checkstatus.
        payLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LessonVideoMainActivity.this.getApplicationContext(), PayDemoActivity.class);
                LessonVideoMainActivity.this.startActivity(intent);
            }
        });
        // Pauses and opens the detail screen with the lesson as JSON and the last playback time in
        // milliseconds under "nowstime".
        detailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    playIcon.setImageResource(R.drawable.lesson_play);
                }
                Intent intent = new Intent(LessonVideoMainActivity.this, LessonVideoMainHPActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("lesson", JsonUtil.toJson(lesson));
                bundle.putInt("nowstime", lastPosition);
                intent.putExtras(bundle);
                LessonVideoMainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Inflates the view binding, sets it as content and copies its views into fields; the binding
     * check in onCreate and every handler depend on these fields. Title bar views come from the
     * nested titleBar binding.
     */
    @Override
    public void initView() {
        super.initView();
        setContentView((this.binding = LessonVideoBinding.inflate(getLayoutInflater())).getRoot());
        LessonVideoBinding binding = this.binding;
        pauseCover = binding.pauseCover;
        optionHintPanel = binding.optionHintPanel;
        optionHintText = binding.optionHintText;
        optionAnalysisPanel = binding.optionAnalysisPanel;
        optionAnalysisText = binding.optionAnalysisText;
        pictureHintPanel = binding.pictureHintPanel;
        pictureHintText = binding.pictureHintText;
        pictureAnalysisPanel = binding.pictureAnalysisPanel;
        pictureAnalysisText = binding.pictureAnalysisText;
        sentenceHintPanel = binding.sentenceHintPanel;
        sentenceHintText = binding.sentenceHintText;
        sentenceAnalysisPanel = binding.sentenceAnalysisPanel;
        sentenceAnalysisText = binding.sentenceAnalysisText;
        choiceHintPanel = binding.choiceHintPanel;
        choiceHintText = binding.choiceHintText;
        choiceAnalysisPanel = binding.choiceAnalysisPanel;
        choiceAnalysisText = binding.choiceAnalysisText;
        blankHintPanel = binding.blankHintPanel;
        blankHintText = binding.blankHintText;
        blankAnalysisPanel = binding.blankAnalysisPanel;
        blankAnalysisText = binding.blankAnalysisText;
        wordHintPanel = binding.wordHintPanel;
        wordHintText = binding.wordHintText;
        wordAnalysisPanel = binding.wordAnalysisPanel;
        wordAnalysisText = binding.wordAnalysisText;
        TitleBarBinding titleBar = binding.titleBar;
        backLayout = titleBar.backLayout;
        payLink = binding.payLink;
        detailLink = binding.detailLink;
        lessonListView = binding.lessonListView;
        lessonTab = binding.lessonTab;
        summaryTab = binding.summaryTab;
        teacherTab = binding.teacherTab;
        summaryText = binding.summaryText;
        teacherText = binding.teacherText;
        questionContainer = binding.questionContainer;
        continueButton = binding.continueButton;
        wordGrid = binding.wordGrid;
        videoHeader = binding.videoHeader;
        optionPanel = binding.optionPanel;
        picturePanel = binding.picturePanel;
        sentencePanel = binding.sentencePanel;
        choicePanel = binding.choicePanel;
        blankPanel = binding.blankPanel;
        wordPanel = binding.wordPanel;
        blankList = binding.blankList;
        blankResetButton = binding.blankResetButton;
        blankSubmitButton = binding.blankSubmitButton;
        wordResetButton = binding.wordResetButton;
        wordSubmitButton = binding.wordSubmitButton;
        wordFlow = binding.wordFlow;
        choiceAudioLayout = binding.choiceAudioLayout;
        blankWordFlow = binding.blankWordFlow;
        choiceList = binding.choiceList;
        sentenceQuestionText = binding.sentenceQuestionText;
        sentenceAnswerLabel = binding.sentenceAnswerLabel;
        sentenceHintButton = binding.sentenceHintButton;
        sentenceResetButton = binding.sentenceResetButton;
        choiceTitle = binding.choiceTitle;
        choiceTranslation = binding.choiceTranslation;
        choiceAudioIcon = binding.choiceAudioIcon;
        sentenceBlankFlow = binding.sentenceBlankFlow;
        sentenceWordFlow = binding.sentenceWordFlow;
        pictureTitle = binding.pictureTitle;
        pictureTranslation = binding.pictureTranslation;
        pictureAudioLayout = binding.pictureAudioLayout;
        pictureAudioIcon = binding.pictureAudioIcon;
        pictureGrid = binding.pictureGrid;
        optionList = binding.optionList;
        optionTitle = binding.optionTitle;
        optionTranslation = binding.optionTranslation;
        optionImageLayout = binding.optionImageLayout;
        optionImage = binding.optionImage;
        optionFullImage = binding.optionFullImage;
        seekBar = binding.seekBar;
        playIcon = binding.playIcon;
        rewindButton = binding.rewindButton;
        forwardButton = binding.forwardButton;
        timeText = binding.timeText;
        titleText = titleBar.titleText;
        subtitleText = titleBar.subtitleText;
        videoPlayer = binding.videoPlayer;
        playerLayout = binding.playerLayout;
        // Runs after setContentView, because initTitleBar looks up a view in the content.
        initTitleBar();
    }

    /**
     * Type 4: a text choice question with optional audio. The stem arrives as "title^translation",
     * joined by the handler from two columns, and the answer is the zero-based index of the
     * correct line; the translation stays hidden until the first tap.
     */
    public void showChoiceQuestion(Question question) {
        currentQuestion = question;
        choiceAnalysisPanel.setVisibility(View.GONE);
        choiceAnswered = Boolean.FALSE;
        String[] texts = question.getQuestion().split("\\^");
        if (texts.length == 2) {
            question.setTitle(texts[0]);
            question.setTranslation(texts[1]);
            choiceTitle.setText(Html.fromHtml(question.getTitle()));
            choiceTranslation.setText(Html.fromHtml(question.getTranslation()));
            choiceTranslation.setVisibility(View.GONE);
        } else if (texts.length > 0) {
            question.setTitle(texts[0]);
            question.setTranslation("");
            choiceTitle.setText(Html.fromHtml(question.getTitle()));
            choiceTranslation.setText(question.getTranslation());
            choiceTranslation.setVisibility(View.GONE);
        }
        String[] items = question.getChoices().split("\r\n");
        // The answer must parse as an integer; an index outside the lines marks no row correct.
        int correctIndex = Integer.parseInt(question.getAnswer());
        if (items.length > 0) {
            choiceItems = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                ChoiceItem choice = new ChoiceItem();
                choice.setText(items[i]);
                choice.setSelected(Boolean.FALSE);
                choice.setCorrect(i == correctIndex);
                choiceItems.add(choice);
            }
            choiceAdapter = new ChoiceAdapter(this, choiceItems);
            choiceList.setAdapter(choiceAdapter);
        }
        if (question.getMediaName() != null && !question.getMediaName().equals("")) {
            choiceAudioLayout.setVisibility(View.VISIBLE);
        } else {
            choiceAudioLayout.setVisibility(View.GONE);
        }
        if (question.getHint() != null && !question.getHint().equals("")) {
            choiceHintText.setText(question.getHint());
            choiceHintPanel.setVisibility(View.VISIBLE);
        } else {
            choiceHintPanel.setVisibility(View.GONE);
        }
        if (question.getAnalysis() != null && !question.getAnalysis().equals("")) {
            choiceAnalysisText.setText(question.getAnalysis());
        }
    }

    /**
     * Turns a seek bar drag into a seek: progress is scaled to milliseconds while dragging, and
     * the seek happens when the touch ends.
     */
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public int seekTarget;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Scaled in long because the product can pass the int range: progress 600 of max 1000
            // on a 3600000 ms video is 2160000000 before division, giving 2160000.
            seekTarget = (int) ((long) progress * videoPlayer.getDuration() / bar.getMax());
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // After the seek any open question is closed, currentIndex is reset so the scan starts
            // from the first question, and playback starts if paused.
            videoPlayer.seekTo(seekTarget);
            playIcon.setImageResource(R.drawable.lesson_pause);
            videoHeader.setVisibility(View.VISIBLE);
            if (questionType.equals("1")) {
                optionPanel.setVisibility(View.GONE);
            } else if (questionType.equals("2")) {
                picturePanel.setVisibility(View.GONE);
            } else if (questionType.equals("3")) {
                sentencePanel.setVisibility(View.GONE);
            } else if (questionType.equals("4")) {
                choicePanel.setVisibility(View.GONE);
            } else if (questionType.equals("5")) {
                blankPanel.setVisibility(View.GONE);
            } else if (questionType.equals("6")) {
                wordPanel.setVisibility(View.GONE);
            }
            questionContainer.setVisibility(View.GONE);
            currentIndex = -1;
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}
    }

    /**
     * Lists the book's lessons. Rows after the second show a pay badge for unpaid users, and the
     * lesson on screen is coloured as current by id.
     */
    public class LessonListAdapter extends BaseListAdapter {
        public LessonListAdapter(Context context, ArrayList lessons) {
            super(context, lessons);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LessonHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.lesson_list_item, parent, false);
                TextView titleView = view.findViewById(R.id.text);
                TextView subtitleView = view.findViewById(R.id.sub_text);
                LinearLayout payLayout = view.findViewById(R.id.pay_layout);
                holder = new LessonHolder(titleView, subtitleView, payLayout);
                view.setTag(holder);
            } else {
                holder = (LessonHolder) view.getTag();
            }
            // Same rule as the click below: pay status not "1", position above 1 and no
            // m_checkstatus.
            if (!PrefsUtil.getPayStatus(LessonVideoMainActivity.this).equals("1") && position > 1
                    && !MyApplication.m_User.m_checkstatus) {
                holder.payLayout.setVisibility(View.VISIBLE);
            } else {
                holder.payLayout.setVisibility(View.INVISIBLE);
            }
            final Lesson item = (Lesson) items.get(position);
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getSubtitle());
            // Ids are compared as strings against the lesson on screen.
            if (item.getId().equals(lesson.getId())) {
                holder.title.setTextColor(LessonVideoMainActivity.this.getResources()
                        .getColor(R.color.lesson_current));
                holder.subtitle.setTextColor(LessonVideoMainActivity.this.getResources()
                        .getColor(R.color.lesson_current));
            } else {
                holder.title.setTextColor(LessonVideoMainActivity.this.getResources()
                        .getColor(R.color.lesson_title));
                holder.subtitle.setTextColor(LessonVideoMainActivity.this.getResources()
                        .getColor(R.color.lesson_subtitle));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first two lessons are open without payment. Later ones need pay
                    // status "1" or m_checkstatus, otherwise the pay screen opens instead.
                    if (!PrefsUtil.getPayStatus(LessonVideoMainActivity.this).equals("1") && position > 1) {
                        LessonVideoMainActivity activity = LessonVideoMainActivity.this;
                        if (!MyApplication.m_User.m_checkstatus) {
                            if (videoPlayer.isPlaying()) {
                                videoPlayer.pause();
                                playIcon.setImageResource(R.drawable.lesson_play);
                            }
                            Intent intent = new Intent(LessonVideoMainActivity.this.getApplicationContext(),
                                    PayDemoActivity.class);
                            LessonVideoMainActivity.this.startActivity(intent);
                            return;
                        }
                    }
                    // Starts this activity again for the picked lesson with the same list and page
                    // index, then finishes this one, so back does not return to the old lesson.
                    lesson = item;
                    Intent intent = new Intent(LessonVideoMainActivity.this, LessonVideoMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("lesson", JsonUtil.toJson(item));
                    bundle.putString("lessons", JsonUtil.toJson(lessonList));
                    bundle.putString("p_index", pageIndex);
                    intent.putExtras(bundle);
                    LessonVideoMainActivity.this.startActivity(intent);
                    LessonVideoMainActivity.this.finish();
                }
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One option row. correct marks the correct choice and selected marks the user's tap.
     * OptionAdapter and ChoiceAdapter both read these two flags.
     */
    public static class ChoiceItem {
        public String text;
        public Boolean selected;
        public Boolean correct;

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

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public ChoiceItem() {}
    }

    /**
     * Rows of a type 1 question. Before the first tap the icons stay as inflated; after it the
     * tapped row shows right or wrong, the correct row shows right, and the others hide their
     * icon.
     */
    public class OptionAdapter extends BaseListAdapter {
        public OptionAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_option_item, parent, false);
                TextView textView = convertView.findViewById(R.id.text);
                ImageView imageView = convertView.findViewById(R.id.icon);
                holder = new OptionHolder(textView, imageView);
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            final ChoiceItem item = (ChoiceItem) items.get(position);
            holder.text.setText(Html.fromHtml(item.getText()));
            if (answered) {
                if (item.isSelected()) {
                    if (item.isCorrect()) {
                        holder.icon.setImageResource(R.drawable.lesson_right);
                    } else {
                        holder.icon.setImageResource(R.drawable.lesson_wrong);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else if (item.isCorrect()) {
                    holder.icon.setImageResource(R.drawable.lesson_right);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            }
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap counts; it marks the row, locks the question, redraws
                    // with icons, shows the translation and plays the matching sound.
                    if (!answered) {
                        Boolean selected = Boolean.TRUE;
                        item.setSelected(selected);
                        answered = selected;
                        optionAdapter.notifyDataSetChanged();
                        optionTranslation.setVisibility(View.VISIBLE);
                        if (item.isCorrect()) {
                            LessonVideoMainActivity.this.playRightAudio();
                        } else {
                            LessonVideoMainActivity.this.playErrorAudio();
                        }
                        if (currentQuestion.getAnalysis() != null && !currentQuestion.getAnalysis().equals("")) {
                            optionAnalysisPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Picture cells of a type 2 question, named by file; each loads from the cache or through the
     * proxy with the URL at the same position.
     */
    public class PictureAnswerAdapter extends BaseListAdapter {
        public final ArrayList imageUrls;

        public PictureAnswerAdapter(Context context, ArrayList names, ArrayList imageUrls) {
            super(context, names);
            this.imageUrls = imageUrls;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PictureHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_picture_item, parent, false);
                ImageView imageView = convertView.findViewById(R.id.image);
                holder = new PictureHolder(imageView);
                convertView.setTag(holder);
            } else {
                holder = (PictureHolder) convertView.getTag();
            }
            String imagePath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_"
                    + items.get(position);
            String source = !new File(imagePath).exists()
                    ? MyApplication.getProxy()
                    .getProxyUrl(imageUrls.get(position) + "&filename=" + items.get(position))
                    : imagePath;
            x.image().bind(holder.image, source, imageOptions, null);
            // Colours apply once a picture is tapped: the tapped cell takes the correct colour if
            // it is the answer and the wrong colour otherwise, and the answer cell takes the
            // correct colour in both cases. With answerIndex 2 and a tap on 0, cell 0 shows wrong
            // and cell 2 right.
            if (selectedIndex != -1 && position == selectedIndex && position == answerIndex) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            if (selectedIndex != -1 && position == selectedIndex && selectedIndex != answerIndex) {
                convertView.setBackgroundColor(Color.parseColor("#d83b36"));
            }
            if (selectedIndex != -1 && position == answerIndex) {
                convertView.setBackgroundColor(Color.parseColor("#008000"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap counts; it stores the choice on the question, redraws the
                    // grid, shows the translation and fills the gap with answerValue.
                    if (selectedIndex == -1) {
                        selectedIndex = position;
                        currentQuestion.setUserAnswer("" + selectedIndex);
                        PictureAnswerAdapter.this.notifyDataSetChanged();
                        pictureTranslation.setVisibility(View.VISIBLE);
                        pictureTitle.setText(pictureTitle.getText().toString().replace("_?_", answerValue));
                        if (selectedIndex == answerIndex) {
                            LessonVideoMainActivity.this.playRightAudio();
                        } else {
                            LessonVideoMainActivity.this.playErrorAudio();
                        }
                        if (currentQuestion.getAnalysis() != null && !currentQuestion.getAnalysis().equals("")) {
                            pictureAnalysisPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Rows of a type 4 question, drawn like OptionAdapter but locked by choiceAnswered and redrawn
     * through choiceAdapter.
     */
    public class ChoiceAdapter extends BaseListAdapter {
        public ChoiceAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChoiceHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_option_item, parent, false);
                TextView textView = convertView.findViewById(R.id.text);
                ImageView imageView = convertView.findViewById(R.id.icon);
                holder = new ChoiceHolder(textView, imageView);
                convertView.setTag(holder);
            } else {
                holder = (ChoiceHolder) convertView.getTag();
            }
            final ChoiceItem item = (ChoiceItem) items.get(position);
            holder.text.setText(Html.fromHtml(item.getText()));
            if (choiceAnswered) {
                if (item.isSelected()) {
                    if (item.isCorrect()) {
                        holder.icon.setImageResource(R.drawable.lesson_right);
                    } else {
                        holder.icon.setImageResource(R.drawable.lesson_wrong);
                    }
                    holder.icon.setVisibility(View.VISIBLE);
                } else if (item.isCorrect()) {
                    holder.icon.setImageResource(R.drawable.lesson_right);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            }
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!choiceAnswered) {
                        Boolean selected = Boolean.TRUE;
                        item.setSelected(selected);
                        choiceAnswered = selected;
                        choiceAdapter.notifyDataSetChanged();
                        choiceTranslation.setVisibility(View.VISIBLE);
                        if (item.isCorrect()) {
                            LessonVideoMainActivity.this.playRightAudio();
                        } else {
                            LessonVideoMainActivity.this.playErrorAudio();
                        }
                        if (currentQuestion.getAnalysis() != null && !currentQuestion.getAnalysis().equals("")) {
                            choiceAnalysisPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * One row of a drag-and-fill question: text is the sentence in type 5 or the picture name in
     * type 6, filled is the word dropped there with "" meaning empty, and answer the expected
     * word. A row counts as right when filled equals answer.
     */
    public static class AnswerItem {
        public String text;
        public String hint;
        public String filled;
        public String answer;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getFilled() {
            return filled;
        }

        public void setFilled(String filled) {
            this.filled = filled;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnswer() {
            return answer;
        }

        public AnswerItem() {}
    }

    /**
     * Sentence rows of a type 5 question. Before submit each shows its text with "___"; after, the
     * gap holds the filled word coloured right or wrong, and the correct answer line appears under
     * wrong rows.
     */
    public class BlankAnswerAdapter extends BaseListAdapter {
        public BlankAnswerAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlankAnswerHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.lesson_blank_item, parent, false);
                TextView sentenceView = convertView.findViewById(R.id.text);
                TextView answerView = convertView.findViewById(R.id.answer);
                holder = new BlankAnswerHolder(sentenceView, answerView);
                convertView.setTag(holder);
            } else {
                holder = (BlankAnswerHolder) convertView.getTag();
            }
            final AnswerItem blankItem = (AnswerItem) items.get(position);
            if (!blankSubmitted) {
                holder.sentenceText.setText(blankItem.getText());
            } else {
                holder.sentenceText.setText(blankItem.getText().replaceAll("___", blankItem.getFilled()));
            }
            holder.answerText.setText("答案：" + blankItem.getAnswer().trim());
            if (blankSubmitted) {
                SpannableString style = new SpannableString(holder.sentenceText.getText().toString());
                int start = holder.sentenceText.getText().toString().indexOf(blankItem.getFilled());
                int end = blankItem.getFilled().length() + start;
                // Matching rows and empty ones take the right colour; only a filled mismatch shows
                // the answer line.
                if (!blankItem.getFilled().equals("") && !blankItem.getFilled().equals(blankItem.getAnswer())) {
                    style.setSpan(new ForegroundColorSpan(LessonVideoMainActivity.this.getResources()
                            .getColor(R.color.lesson_wrong)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new UnderlineSpan(), start, end, 0);
                    holder.answerText.setVisibility(View.VISIBLE);
                } else {
                    style.setSpan(new ForegroundColorSpan(LessonVideoMainActivity.this.getResources()
                            .getColor(R.color.lesson_right)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new UnderlineSpan(), start, end, 0);
                    holder.answerText.setVisibility(View.GONE);
                }
                holder.sentenceText.setText(style);
                if (currentQuestion.getAnalysis() != null && !currentQuestion.getAnalysis().equals("")) {
                    blankAnalysisPanel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.answerText.setVisibility(View.GONE);
            }
            final BlankAnswerHolder rowHolder = holder;
            // Tapping a filled row puts its word back: the chip with that tag shows again and the
            // row returns to its plain text.
            holder.sentenceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!blankItem.getFilled().equals("")) {
                        for (int i = 0; i < blankWordFlow.getChildCount(); i++) {
                            if (blankWordFlow.getChildAt(i).getTag().equals(blankItem.getFilled())) {
                                blankWordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                                blankItem.setFilled("");
                                rowHolder.sentenceText.setText(blankItem.getText());
                            }
                        }
                    }
                }
            });
            // Drop target for word chips that accepts only plain-text drags. A drop replaces the
            // row's word, returns any earlier word's chip to the pool, shows the new word
            // underlined in blue and hides the dragged chip.
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View target, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        case DragEvent.ACTION_DRAG_LOCATION:
                            break;
                        case DragEvent.ACTION_DROP:
                            {
                                // The dropped text is the chip's tag word.
                                String dragData = event.getClipData().getItemAt(0).getText().toString();
                                if (!blankItem.getFilled().equals("")) {
                                    for (int i = 0; i < blankWordFlow.getChildCount(); i++) {
                                        if (blankWordFlow.getChildAt(i).getTag().equals(blankItem.getFilled())) {
                                            blankWordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                blankItem.setFilled(dragData);
                                rowHolder.sentenceText.setText(blankItem.getText().replaceAll("___", dragData));
                                target.setBackgroundColor(Color.WHITE);
                                SpannableString style = new SpannableString(rowHolder.sentenceText.getText().toString());
                                int start = rowHolder.sentenceText.getText().toString().indexOf(blankItem.getFilled());
                                int end = blankItem.getFilled().length() + start;
                                style.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new UnderlineSpan(), start, end, 0);
                                rowHolder.sentenceText.setText(style);
                                draggedBlankWordView.setVisibility(View.GONE);
                                break;
                            }
                        // Shades the row, then falls through to return true.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            target.setBackgroundColor(Color.LTGRAY);
                        case DragEvent.ACTION_DRAG_ENDED:
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            target.setBackgroundColor(Color.WHITE);
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Picture rows of a type 6 question. Each shows its picture and the dropped word, and after
     * submit also the expected word, with the dropped word coloured right or wrong.
     */
    public class WordBankAdapter extends BaseListAdapter {
        public final ArrayList imageUrls;

        public WordBankAdapter(Context context, ArrayList list, ArrayList imageUrls) {
            super(context, list);
            this.imageUrls = imageUrls;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordBankHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lesson_word_item, parent, false);
                ImageView imageView = convertView.findViewById(R.id.image);
                TextView filledView = convertView.findViewById(R.id.text);
                TextView answerView = convertView.findViewById(R.id.sub_text);
                holder = new WordBankHolder(filledView, answerView, imageView);
                convertView.setTag(holder);
            } else {
                holder = (WordBankHolder) convertView.getTag();
            }
            final AnswerItem item = (AnswerItem) items.get(position);
            holder.filledText.setText(item.getFilled());
            holder.answerText.setText(item.getAnswer());
            String imagePath = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_"
                    + item.getText();
            String source = !new File(imagePath).exists()
                    ? MyApplication.getProxy()
                    .getProxyUrl(imageUrls.get(position) + "&filename=" + item.getText()) : imagePath;
            x.image().bind(holder.image, source, imageOptions, null);
            // Graded mode only colours rows where both words are non-empty; the analysis panel
            // opens when analysis text exists.
            if (wordSubmitted) {
                if (!TextUtils.isEmpty(item.getFilled()) && !TextUtils.isEmpty(item.getAnswer())) {
                    if (item.getFilled().equals(item.getAnswer())) {
                        holder.filledText.setTextColor(LessonVideoMainActivity.this.getResources()
                                .getColor(R.color.lesson_right));
                    } else {
                        holder.filledText.setTextColor(LessonVideoMainActivity.this.getResources()
                                .getColor(R.color.lesson_wrong));
                    }
                }
                holder.answerText.setVisibility(View.VISIBLE);
                if (currentQuestion.getAnalysis() != null && !currentQuestion.getAnalysis().equals("")) {
                    wordAnalysisPanel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.filledText.setTextColor(Color.BLACK);
                holder.answerText.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
            final WordBankHolder rowHolder = holder;
            // Accepts plain-text drags. On drop the old word's chip returns to wordFlow, the row
            // view and its AnswerItem take the new word together, and the dragged chip is hidden.
            convertView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View target, DragEvent event) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                        case DragEvent.ACTION_DRAG_LOCATION:
                        case DragEvent.ACTION_DRAG_ENDED:
                            break;
                        case DragEvent.ACTION_DROP:
                            {
                                String dragData = event.getClipData().getItemAt(0).getText().toString();
                                if (!rowHolder.filledText.getText().toString().equals("")) {
                                    for (int i = 0; i < wordFlow.getChildCount(); i++) {
                                        if (wordFlow.getChildAt(i).getTag()
                                                .equals(rowHolder.filledText.getText().toString())) {
                                            wordFlow.getChildAt(i).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                rowHolder.filledText.setText(dragData);
                                item.setFilled(dragData);
                                target.setBackgroundColor(Color.WHITE);
                                draggedWordView.setVisibility(View.GONE);
                                break;
                            }
                        case DragEvent.ACTION_DRAG_ENTERED:
                            target.setBackgroundColor(Color.LTGRAY);
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            target.setBackgroundColor(Color.WHITE);
                            return true;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Caches a word row's three views so recycled rows skip the lookups.
     */
    public static class WordBankHolder {
        public TextView filledText;
        public TextView answerText;
        public ImageView image;

        public WordBankHolder(TextView filledText, TextView answerText, ImageView image) {
            this.filledText = filledText;
            this.answerText = answerText;
            this.image = image;
        }
    }

    public static class BlankAnswerHolder {
        public TextView sentenceText;
        public TextView answerText;

        public BlankAnswerHolder(TextView sentenceText, TextView answerText) {
            this.sentenceText = sentenceText;
            this.answerText = answerText;
        }
    }

    public static class ChoiceHolder {
        public TextView text;
        public ImageView icon;

        public ChoiceHolder(TextView text, ImageView icon) {
            this.text = text;
            this.icon = icon;
        }
    }

    public static class PictureHolder {
        public ImageView image;

        public PictureHolder(ImageView image) {
            this.image = image;
        }
    }

    public static class OptionHolder {
        public TextView text;
        public ImageView icon;

        public OptionHolder(TextView text, ImageView icon) {
            this.text = text;
            this.icon = icon;
        }
    }

    /**
     * Caches a lesson row's views, including the pay badge that getView shows or hides per row.
     */
    public static class LessonHolder {
        public TextView title;
        public TextView subtitle;
        public LinearLayout payLayout;

        public LessonHolder(TextView title, TextView subtitle, LinearLayout payLayout) {
            this.title = title;
            this.subtitle = subtitle;
            this.payLayout = payLayout;
        }
    }
}
