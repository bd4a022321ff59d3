/*
 * Runs a timed sentence-repeating drill. Sentences arrive as JSON and are shown one at a time;
 * each is recorded as an AMR file for the number of seconds the sentence carries, and the file is
 * posted with the sentence's English text for scoring. startRolePlay drives the drill: it starts a
 * recorder and a once-a-second countdown, and when time runs out the countdown's callback stops
 * the recorder, sends the file to stt, advances now_playing_index and calls startRolePlay again,
 * until the last sentence swaps the drill for a result list. Scores come back on the main thread
 * through sttHandler, which stores each one on its sentence and recomputes the average shown with
 * the list. A separate Timer checks every five seconds and, once three minutes have passed for a
 * user who has neither book status "1" nor the check flag, shows a payment prompt and then stops
 * checking.
 */
package com.calsatro.xxyytbkt.sentence;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.water.amraudiorecorder.AMRAudioRecorder;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.adpter.SimpleBaseAdapter;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog2;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.calsatro.xxyytbkt.word.EasyTimer;
import com.calsatro.xxyytbkt.word.Stt;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sentence_role)
public class SentenceRoleActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.left_ll)
    LinearLayout left_ll;
    @ViewInject(R.id.recordingTime)
    private TextView recordingTime;
    @ViewInject(R.id.ttv1)
    TextView index_tv;
    @ViewInject(R.id.bt1)
    private Button start_pause_bt;
    @ViewInject(R.id.bt2)
    private Button exit_bt;
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    @ViewInject(R.id.ttv2)
    TextView count_tv;
    @ViewInject(R.id.tv1)
    TextView en_tv;
    @ViewInject(R.id.tv2)
    TextView zh_tv;
    @ViewInject(R.id.tv3)
    TextView next_en_tv;
    @ViewInject(R.id.tv4)
    TextView next_zh_tv;
    @ViewInject(R.id.listview)
    private ListViewForScrollView listview;
    @ViewInject(R.id.role_ll)
    private LinearLayout role_ll;
    @ViewInject(R.id.role_result_ll)
    private LinearLayout role_result_ll;
    @ViewInject(R.id.role_result_tv)
    private TextView role_result_tv;
    /**
     * Book read from shared preferences in initData; only its sale price is used, to build the
     * payment prompt.
     */
    private Book classBook;
    /**
     * Recorder for the sentence in progress; null whenever nothing is recording, which is what
     * lets startRolePlay start a new one.
     */
    private AMRAudioRecorder mRecorder;
    /**
     * Folder under the app's external files directory where every AMR recording is written; built
     * and created in initData.
     */
    private String recordingDirectory;
    /**
     * Path of the last finished recording, copied onto its sentence as audio_path so the result
     * list can replay it.
     */
    private String audio_path;
    /**
     * Zero-based index of the sentence being drilled; the screen shows it plus one, and scoring
     * requests carry it so replies find their sentence.
     */
    private int now_playing_index = 0;
    private MediaPlayer mPlayer;
    private List<SentenceRole> sentenceRoles;
    /**
     * Sentence at now_playing_index; stays null if initData found no JSON, which keeps
     * startRolePlay from recording.
     */
    private SentenceRole nowSentenceRole;
    /**
     * Once-a-second countdown for the current recording; stopped and nulled by resetRecording.
     */
    private EasyTimer mAudioTimeLabelUpdater;
    /**
     * Seconds left for the current sentence, loaded from its time and decremented after each label
     * update; recording stops when it reaches -1.
     */
    private int mRecordTimeInterval;
    /**
     * Tracks only the start/pause button's state; it is not changed when the last sentence ends.
     */
    private Boolean if_recording = false;
    /**
     * Built only when the result list is shown; the score handlers touch it only while
     * role_result_ll is visible, so before then it may be null.
     */
    private ListViewAdapter listViewAdapter;

    @Override
    protected void initData() {
        // The extras must be present, and the string is expected to be a JSON array of
        // SentenceRole objects.
        String sentences = getIntent().getExtras().getString("sentences");
        if (sentences != null && !sentences.equals("")) {
            // The parsed list must hold at least one sentence, since the first is read below
            // without a size check.
            sentenceRoles = JSON.parseArray(sentences, SentenceRole.class);
            {
                index_tv.setText("1");
                count_tv.setText(sentenceRoles.size() + "");
                nowSentenceRole = sentenceRoles.get(now_playing_index);
                en_tv.setText(nowSentenceRole.getEn());
                zh_tv.setText(nowSentenceRole.getZh());
                // The preview of the following sentence is filled only when one exists; with a
                // single sentence the preview views keep what the layout gives them.
                if (now_playing_index < sentenceRoles.size() - 1) {
                    next_en_tv.setText(sentenceRoles.get(now_playing_index + 1).getEn());
                    next_zh_tv.setText(sentenceRoles.get(now_playing_index + 1).getZh());
                }

                // mkdirs creates the recording folder and any missing parent the first time the
                // screen opens.
                recordingDirectory = getApplicationContext().getExternalFilesDir("xxyytbkt").getAbsolutePath() + "/xxyyfdkrecorder/";
                File dir = new File(recordingDirectory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                verifyAudioPermissions(this);

                // Start of the three-minute trial window that timerTask measures against.
                firstTime = System.currentTimeMillis();

                classBook = JSON.parseObject(SharedUtils.getBook(this), Book.class);
                // The trial check runs only when the saved book status is not "1" and the user
                // lacks m_checkstatus; it first fires after one second and then every five.
                if(!SharedUtils.getBookStatus(this).equals("1")) {
                    if(!myuser.m_checkstatus) {
                        timer.schedule(timerTask, 1000, 5000);
                    }
                }
            }
        } else {
            // With no sentences nothing else is set up: nowSentenceRole stays null, so
            // startRolePlay plays its cue but never records.
            ToastMaker.showLongToast("数据错误！");
        }
    }

    /**
     * Records the current sentence: a cue sound plays, the calling thread sleeps one second, then
     * a recorder and countdown start. The countdown's callback ends the sentence, sends it for
     * scoring and calls this method again for the next one, so the whole drill is a chain of these
     * calls rather than a loop.
     */
    public void startRolePlay() {
        playRightAudioDing();
        try {
            // The one-second pause sits between the cue and the start of recording, and it blocks
            // whichever thread called this method.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The guard keeps a second recorder from starting while one is active, and any from starting
        // when the screen has no sentences.
        if (mRecorder == null && nowSentenceRole != null) {
            index_tv.setText((now_playing_index + 1) + "");
            // The sentence's time is in seconds; for example, 75 first shows as 01:15.
            mRecordTimeInterval = nowSentenceRole.getTime();
            // Clears any leftover timer and recorder and resets the label before the new recording
            // starts.
            resetRecording();
            // The file name is the current time in milliseconds, so a resumed sentence is written
            // to a new file instead of reusing the old name.
            nowSentenceRole.setRecord_path(new Date().getTime() + ".amr");
            mRecorder = new AMRAudioRecorder(this.recordingDirectory, nowSentenceRole.getRecord_path());
            mRecorder.start();
            // icon_play marks a recording in progress; role_record0 is the idle image put back
            // when it stops.
            record_ib.setImageResource(R.mipmap.icon_play);
            mAudioTimeLabelUpdater = new EasyTimer(1000L, new EasyTimer.CallBack() {
                @Override
                public void execute() {
                    // Formats the remaining seconds as mm:ss before counting down: 75 gives m=1
                    // and s=15, shown as 01:15. Minutes are not capped at 59.
                    int ival = mRecordTimeInterval;
                    int m = ival / 60;
                    int s = ival % 60;

                    String msg = (m < 10 ? "0" : "") + m
                            + ":" +
                            (s < 10 ? "0" : "") + s;
                    recordingTime.setText(msg);
                    // Because the decrement comes after display, 00:00 is shown: a time of 3 shows
                    // 00:03, 00:02, 00:01 and 00:00, then stops on that fourth call.
                    mRecordTimeInterval--;
                    // isRecording keeps a tick that arrives after the recorder has stopped from
                    // running the end-of-sentence steps again.
                    if (mRecordTimeInterval == -1 && mRecorder.isRecording()) {
                        record_ib.setImageResource(R.mipmap.role_record0);
                        mAudioTimeLabelUpdater.stop();
                        mRecorder.stop();
                        // The path is read only after stop, then stored on the sentence so the
                        // result list can replay it.
                        audio_path = mRecorder.getAudioFilePath();
                        nowSentenceRole.setAudio_path(audio_path);

                        File file = new File(audio_path);
                        // Scoring is requested before now_playing_index moves on, so the reply is
                        // tagged with this sentence's index.
                        stt(file, nowSentenceRole.getEn());

                        recordingTime.setText("00:00");
                        // Nulls mRecorder and the timer; without this, the recursive startRolePlay
                        // below would fail its guard and the drill would stall.
                        resetRecording();
                        if (now_playing_index < sentenceRoles.size() - 1) {
                            now_playing_index++;
                            nowSentenceRole = sentenceRoles.get(now_playing_index);
                            en_tv.setText(nowSentenceRole.getEn());
                            zh_tv.setText(nowSentenceRole.getZh());
                            // Clears the preview when the new sentence is the last one.
                            if (now_playing_index < sentenceRoles.size() - 1) {
                                next_en_tv.setText(sentenceRoles.get(now_playing_index + 1).getEn());
                                next_zh_tv.setText(sentenceRoles.get(now_playing_index + 1).getZh());
                            } else {
                                next_en_tv.setText("");
                                next_zh_tv.setText("");
                            }
                            startRolePlay();
                        } else {
                            // After the last sentence the drill view is hidden and the result list
                            // is built; scores that arrive later refresh it through sttHandler.
                            role_ll.setVisibility(View.GONE);
                            role_result_ll.setVisibility(View.VISIBLE);
                            listViewAdapter = new ListViewAdapter(SentenceRoleActivity.this, sentenceRoles);
                            listview.setAdapter(listViewAdapter);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        title_tv.setText("重点句型训练");
    }

    private long firstTime = 0;

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        start_pause_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press starts the drill, and a second press pauses it by stopping the
                // timer and recorder without scoring that sentence. Pressing again restarts the
                // same sentence at its full time, since now_playing_index only advances when a
                // countdown completes.
                if (!if_recording) {
                    start_pause_bt.setText("暂    停");
                    if_recording = true;
                    startRolePlay();
                } else {
                    start_pause_bt.setText("继    续");
                    if_recording = false;
                    resetRecording();
                }
            }
        });
        exit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Each step checks for null, so this may run when nothing is recording, as it does from
     * onDestroy, from the pause button and at the start of each sentence.
     */
    private void resetRecording() {
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.stop();
            mAudioTimeLabelUpdater = null;
        }
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }

        recordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    /**
     * A new MediaPlayer is created on every call and prepared synchronously; it is released when it
     * completes, and the last one when the screen goes. Any exception during setup or start is
     * printed, and nothing plays.
     */
    private void play(String path, ImageView iv) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    iv.setImageResource(R.mipmap.icon_play);
                }
            });
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the row's idle image comes back and this player is freed.
                    iv.setImageResource(R.mipmap.role_play0);
                    mp.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stt(File file, String text) {
        // m_olduser chooses between two scoring requests. sttHandler handles both reply codes,
        // 48 and 500.
        if (myuser.m_olduser) {
            RequestParams params = new RequestParams();
            params.setUri("http://stt.example/index.php/api/stt");
            params.addBodyParameter("audio", file);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            // The sentence index travels with the request so the reply can be matched to its
            // sentence even after the drill has moved on.
            AsyncHttpPost.getInstance(sttHandler).stt2(this, params, now_playing_index);
        } else {
            AsyncHttpPost.getInstance(sttHandler).audioscore2(file, text, now_playing_index);
        }
    }

    /**
     * Runs on the main looper, so replies can update views directly. Both branches turn a reply
     * into an integer score, store it on the indexed sentence, refresh the list if it is visible,
     * and recompute the average.
     */
    Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 48) {
                Stt stt = (Stt) msg.obj;
                // intValue truncates, so a rate of 87.9 becomes 87.
                int score = Double.valueOf(stt.getRate()).intValue();
                // A score of 0 is raised to 20 because the average below treats a rate of 0 as not
                // yet scored; a real zero would otherwise leave the result on the waiting text.
                if (score == 0) {
                    score = 20;
                }
                // The index comes from the reply, not from now_playing_index, which may have
                // advanced since the request.
                sentenceRoles.get(stt.getIndex_()).setRate(score);
                if (role_result_ll.isShown()) {
                    listViewAdapter.notifyDataSetChanged();
                }
                if (sentenceRoles.size() > 0) {
                    int rateSum = 0;
                    boolean hasizero = false;
                    // The loop stops at the first unscored sentence, so no average appears until
                    // every sentence has a nonzero rate.
                    for (int i = 0; i < sentenceRoles.size(); i++) {
                        if (sentenceRoles.get(i).getRate() == 0) {
                            hasizero = true;
                            break;
                        }
                        rateSum = rateSum + sentenceRoles.get(i).getRate();
                    }
                    if (hasizero) {
                        role_result_tv.setText("计算中...");
                    } else {
                        // The average uses integer division: rates 90, 70 and 50 sum to 210 and
                        // give 70, colored magenta, while 80 and 79 give 159/2 = 79, not 80.
                        if ((rateSum / sentenceRoles.size()) >= 80) {
                            role_result_tv.setTextColor(getResources().getColor(R.color.green));
                        } else if ((rateSum / sentenceRoles.size() >= 60) && (rateSum / sentenceRoles.size() < 80)) {
                            role_result_tv.setTextColor(Color.MAGENTA);
                        } else if (rateSum / sentenceRoles.size() < 60) {
                            role_result_tv.setTextColor(Color.RED);
                        }
                        role_result_tv.setText((rateSum / sentenceRoles.size()) + "");
                    }
                }

            } else if (msg.what == 500) {
                // arg1 is the sentence index, and values outside the list are ignored.
                int p = msg.arg1;
                if (p >= 0 && p < sentenceRoles.size()) {
                    SentenceRole sentence = sentenceRoles.get(p);
                    if (sentence != null) {
                        JSONArray jsonArray = (JSONArray) msg.obj;

                        // The first array element holds the score as text, so "85.7" floors to 85.
                        // A missing element defaults to "-1", which becomes 20 below.
                        Float t = Float.parseFloat(jsonArray.optString(0, "-1"));
                        int score = (int) Math.floor(t);
                        // Zero or negative scores become 20, for the same reason as in the 48
                        // branch.
                        if (score <= 0) {
                            score = 20;
                        }
                        sentence.setRate(score);
                        if (role_result_ll.isShown()) {
                            listViewAdapter.notifyDataSetChanged();
                        }

                        // Same averaging and coloring as the 48 branch.
                        if (sentenceRoles.size() > 0) {
                            int rateSum = 0;
                            boolean hasizero = false;
                            for (int i = 0; i < sentenceRoles.size(); i++) {
                                if (sentenceRoles.get(i).getRate() == 0) {
                                    hasizero = true;
                                    break;
                                }
                                rateSum = rateSum + sentenceRoles.get(i).getRate();
                            }
                            if (hasizero) {
                                role_result_tv.setText("计算中...");
                            } else {
                                if ((rateSum / sentenceRoles.size()) >= 80) {
                                    role_result_tv.setTextColor(getResources().getColor(R.color.green));
                                } else if ((rateSum / sentenceRoles.size() >= 60) && (rateSum / sentenceRoles.size() < 80)) {
                                    role_result_tv.setTextColor(Color.MAGENTA);
                                } else if (rateSum / sentenceRoles.size() < 60) {
                                    role_result_tv.setTextColor(Color.RED);
                                }
                                role_result_tv.setText((rateSum / sentenceRoles.size()) + "");
                            }

                        }
                    }
                }
            }
        }
    };

    /**
     * Row holder for the result list, stored as the row's tag so a recycled row skips the view
     * lookups; the adapter here never reads wordId.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView;

        public TextViewTag(TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
            this.imageView = imageView;
        }

        public String wordId;

        public String getWordId() {
            return wordId;
        }

        public void setWordId(String wordId) {
            this.wordId = wordId;
        }
    }

    /**
     * Each row shows a sentence's English text, its score and its Chinese text, and clicking a row
     * replays that sentence's recording through play.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<SentenceRole> {

        public ListViewAdapter(Context context, List<SentenceRole> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewTag holder = null;
            // A row is inflated and its views looked up only when no recycled view is offered.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sentence_list_item, parent,
                        false);
                TextView wordTv = convertView.findViewById(R.id.tv);
                TextView scoreTv = convertView.findViewById(R.id.tv2);
                TextView zhTv = convertView.findViewById(R.id.tv3);
                ImageView imageView = convertView.findViewById(R.id.play_iv);
                holder = new TextViewTag(wordTv, scoreTv, zhTv, imageView);
                convertView.setTag(holder);
            } else {
                holder = (TextViewTag) convertView.getTag();
            }
            final SentenceRole sr = datas.get(position);
            holder.textView.setText(sr.getEn());
            holder.textView2.setText("得分：" + sr.getRate());
            // Uses the same bands as the average, 80 and up green, 60 to 79 magenta and below 60
            // red, so an unscored row with rate 0 shows red.
            if ((sr.getRate()) >= 80) {
                holder.textView2.setTextColor(getResources().getColor(R.color.green));
            } else if ((sr.getRate() >= 60) && (sr.getRate() < 80)) {
                holder.textView2.setTextColor(Color.MAGENTA);
            } else if (sr.getRate() < 60) {
                holder.textView2.setTextColor(Color.RED);
            }
            holder.textView3.setText(sr.getZh());
            final TextViewTag finalHolder = holder;
            // The listener is set again on every bind so a recycled row plays its current
            // sentence's audio, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(sr.getAudio_path(), finalHolder.imageView);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void initImmersionBar() {
        // Lays the status bar out around the toolbar and lets the layout adjust for the soft
        // keyboard.
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    /**
     * Taken from MyApplication when the activity is constructed; its flags choose the scoring
     * request and whether the trial prompt runs.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    /**
     * Receives the timer's message on the main thread, since the dialog cannot be shown from the
     * Timer's own thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // sale_price is read as a whole number of hundredths and must parse as an int:
                // "1990" shows 19.90 and "5" shows 0.05.
                BaseDialog2 dialog = BaseDialog2.getDialog(
                        SentenceRoleActivity.this,
                        "", "您可以继续体验本免费单元", "或 使用本册书所有课程内容，只需支付", Integer.parseInt(classBook.getSale_price())/100+"."+String.format("%02d", Integer.parseInt(classBook.getSale_price())%100), null, "前往支付",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), PayDemoActivity.class);
                                startActivity(intent);
                            }
                        }, "继续体验",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                // Cancelling the timer here means the prompt appears once for each opening of the
                // screen.
                timer.cancel();
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Runs timerTask on its own background thread.
     */
    Timer timer = new Timer();

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // 3 * 60 * 1000 is three minutes in milliseconds, measured from firstTime; before then
            // each run does nothing.
            if (System.currentTimeMillis() - firstTime > 3 * 60 * 1000) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Ends the drill (label timer and recorder) and the replay with the screen.
        resetRecording();
        // Releases the last player created by play.
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
        // Cancels the trial timer so its task cannot post to the handler after the screen is gone.
        if(timer!=null){
            timer.cancel();
        }
    }
}
