/*
 * Shows one lesson dialogue, parsed from the "dialog" intent extra, as a list of timed sentences
 * next to its video or, when no mp4 name is set, its audio. Media plays from a local file when one
 * exists; otherwise it is downloaded, and playback falls back to streaming if the download fails.
 * A 1 s poll of the video, or the audio player's time callback, highlights the sentence whose
 * window holds the position. now_playing_index is shared by the poll, row taps, recording and
 * scoring. A timer can offer payment after three minutes.
 */
package com.calsatro.xxyytbkt.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.water.amraudiorecorder.AMRAudioRecorder;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.FilmPlayOnActivity;
import com.calsatro.xxyytbkt.Player;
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
import com.calsatro.xxyytbkt.word.Stt;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 课程对话详情
 */

@ContentView(R.layout.activity_dialog_detail)
public class DialogDetailActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    ImageOptions imageOptions;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    /**
     * Created in initData after the media setup; the poll, the time callback, the completion
     * listeners, the score handler and play2 all redraw the rows through it.
     */
    private ListViewAdapter listViewAdapter;

    /**
     * Parsed lesson holding the sentence list. A non-empty mp4 name selects video mode and
     * otherwise a non-empty mp3 name selects audio mode; every handler repeats this check with mp4
     * first.
     */
    Dialogs.DatalistBeanX dialogbean;
    @ViewInject(R.id.video_view)
    VideoView videoView;
    MediaController controller;

    @ViewInject(R.id.mp3_ll)
    LinearLayout mp3_ll;
    /**
     * Created only in audio mode, that is when the lesson has an mp3 name and no mp4 name.
     */
    private Player player1;
    @ViewInject(R.id.play_time)
    private TextView play_time;
    @ViewInject(R.id.seekbar)
    private SeekBar seekBar;
    @ViewInject(R.id.video_ll)
    LinearLayout video_ll;
    @ViewInject(R.id.play_iv_ll)
    private LinearLayout play_iv_ll;
    @ViewInject(R.id.play_iv)
    private ImageView play_iv;
    @ViewInject(R.id.plays_all_iv)
    private ImageView plays_all_iv;
    @ViewInject(R.id.record_ib)
    private ImageView record_ib;
    /**
     * Plays the user's own recordings, separate from the lesson media; it is created on first use
     * in play or play2 and released in onDestroy.
     */
    private MediaPlayer mPlayer;
    /**
     * Non-null only while a take is in progress; a null value tells the record button that its
     * next tap starts a new take.
     */
    private AMRAudioRecorder mRecorder;

    /**
     * record_filename is the epoch-millisecond time plus ".amr"; audio_path is the file of the
     * last finished take, which stt attaches to the scored sentence.
     */
    private String record_filename, audio_path;

    @ViewInject(R.id.btn_qp)
    private Button btn_qp;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Index into the sentence list of the selected or currently playing sentence, or -1 when none
     * is selected; recording refuses to start while it is -1.
     */
    private int now_playing_index = -1;

    @Override
    protected void initData() {
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        // An empty or missing extra skips all setup and only shows an error toast.
        String data = getIntent().getExtras().getString("dialog");
        if (data != null && !data.equals("")) {
            dialogbean = JSON.parseObject(data, Dialogs.DatalistBeanX.class);
            title_tv.setText(dialogbean.getName());
            // Video takes priority, so a lesson with both names is handled as video only.
            if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                controller = new MediaController(this);
                controller.setAnchorView(videoView);
                videoView.setMediaController(controller);
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                // Old users keep media in the app's files directory under the bare file name and
                // download it from the server's upload path; other users use the cache directory
                // and the lesson's mediaurl.
                if (myuser.m_olduser) {
                    File file = new File(getApplicationContext().getFilesDir() + "/" + dialogbean.getMp4());
                    if (file.exists()) {

                        videoView.setVideoPath(file.getPath());

                    } else {
                        downloadFile(AsyncHttpPost.url("upload/") + dialogbean.getMp4(), getApplicationContext().getFilesDir() + "/" + dialogbean.getMp4());
                    }
                } else {
                    // The cache name is prefixed with the current book id, so book 12 with "a.mp4"
                    // becomes m_cachepath + "12_a.mp4", and the same file name in two books does
                    // not collide.
                    String cachepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + dialogbean.getMp4();
                    File file = new File(cachepath);
                    if (file.exists()) {
                        videoView.setVideoPath(file.getPath());
                    } else {
                        // downloadFile sets the video path itself when the download succeeds, and
                        // the prepared listener below then runs.
                        downloadFile(dialogbean.mediaurl, cachepath);
                    }
                }
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer arg0) {
                        // Starting and then pausing at once leaves the prepared video paused at
                        // its start with the controller shown. The scroll view returns to the top
                        // and the 1 s sentence poll begins only now, after the video is ready.
                        videoView.start();
                        videoView.requestFocus();
                        videoView.pause();
                        controller.show();
                        scrollView.scrollTo(0, 0);
                        handler.post(run);
                    }
                });
                // At the end of the video, clears the highlighted row, resets the selection to -1
                // and shows the idle icon on the play-all button.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        controller.show();
                        if (now_playing_index != -1) {
                            dialogbean.getDatalist().get(now_playing_index).setClicks(false);
                        }
                        now_playing_index = -1;
                        listViewAdapter.notifyDataSetChanged();
                        plays_all_iv.setImageResource(R.mipmap.role_play0);
                    }
                });
            } else if (dialogbean.getMp3() != null && !dialogbean.getMp3().equals("")) {
                // Audio mode shows the audio strip and hides the video area.
                mp3_ll.setVisibility(View.VISIBLE);
                video_ll.setVisibility(View.GONE);
                player1 = new Player();
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                // The player is given the seek bar and the time label, which it updates as
                // playback moves.
                player1.setSkbProgress(seekBar);
                player1.setTimeView(play_time);
                player1.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (now_playing_index != -1) {
                            dialogbean.getDatalist().get(now_playing_index).setClicks(false);
                        }
                        now_playing_index = -1;
                        listViewAdapter.notifyDataSetChanged();
                        plays_all_iv.setImageResource(R.mipmap.role_play0);
                    }
                });
                // Audio counterpart of the video poll: the player reports positions in
                // milliseconds, and the matching sentence becomes the selected, highlighted row.
                player1.setOnMediaPlayTimeUpdater(new Player.OnMediaPlayTimeUpdater() {
                    @Override
                    public void timeUpdater(int currentTime, int totalTime) {
                        // A position of 0 is ignored, so the previous highlight stays until
                        // playback has moved.
                        if (dialogbean.getDatalist() == null || currentTime == 0) {
                            return;
                        }
                        for (int i = 0; i < dialogbean.getDatalist().size(); i++) {
                            Dialogs.DatalistBeanX.DatalistBean dialog = dialogbean.getDatalist().get(i);
                            // Sentence times are seconds held as strings and are scaled to
                            // milliseconds. With start "3.5" and end "7.2" the window is [3500,
                            // 7200), so 5000 matches and 7200 belongs to the next sentence.
                            if (currentTime >= Double.parseDouble(dialog.getTime_start()) * 1000 && currentTime < (Double.parseDouble(dialog.getTime_end())) * 1000) {
                                now_playing_index = i;
                                dialogbean.getDatalist().get(now_playing_index).setClicks(true);
                                for (int j = 0; j < dialogbean.getDatalist().size(); j++) {
                                    if (j != now_playing_index) {
                                        dialogbean.getDatalist().get(j).setClicks(false);
                                    }
                                }
                                listViewAdapter.notifyDataSetChanged();
                                // The first matching sentence wins; when no window holds the
                                // position, the earlier highlight and index are kept.
                                break;
                            }
                        }
                    }
                });
                // Same source choice as the video branch, except that a local file starts playing
                // immediately and both play icons switch to the playing state.
                if (myuser.m_olduser) {
                    File file = new File(getApplicationContext().getFilesDir() + "/" + dialogbean.getMp3());
                    if (file.exists()) {
                        player1.playUrl(file.getPath());
                        play_iv.setImageResource(R.mipmap.icon_play);
                        plays_all_iv.setImageResource(R.mipmap.icon_play);
                    } else {
                        downloadFile(AsyncHttpPost.url("upload/") + dialogbean.getMp3(), getApplicationContext().getFilesDir() + "/" + dialogbean.getMp3());
                    }
                } else {
                    String cachepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + dialogbean.getMp3();
                    File file = new File(cachepath);
                    if (file.exists()) {
                        player1.playUrl(file.getPath());
                        play_iv.setImageResource(R.mipmap.icon_play);
                        plays_all_iv.setImageResource(R.mipmap.icon_play);
                    } else {
                        downloadFile(dialogbean.mediaurl, cachepath);
                    }
                }
            }
            // The adapter is built in either mode and also when the lesson has neither media name.
            listViewAdapter = new ListViewAdapter(this, dialogbean.getDatalist());
            listview.setAdapter(listViewAdapter);

            // Called here, before the first record tap can need audio access.
            verifyAudioPermissions(this);
            // Start of the three-minute trial window that the timer task measures against.
            firstTime = System.currentTimeMillis();
            // The stored book supplies the sale price shown in the payment dialog.
            classBook = JSON.parseObject(SharedUtils.getBook(this), Book.class);
            // The trial timer runs only when the stored book status is not "1" and the user's
            // check flag is false.
            if (!SharedUtils.getBookStatus(this).equals("1")&&!myuser.m_checkstatus){
                // First check after 1 s, then every 5 s on the Timer's background thread.
                timer.schedule(timerTask, 1000, 5000);
            }
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    @Override
    protected void initView() {

    }

    private final Handler handler = new Handler();
    /**
     * Video poll that runs every second on the main thread once the video is prepared; onDestroy
     * removes it.
     */
    private final Runnable run = new Runnable() {
        int currentPosition;
        int buffer;
        int duration;

        @Override
        public void run() {
            currentPosition = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            // It re-posts itself even while the position is 0, so polling keeps going until
            // playback moves.
            if (dialogbean.getDatalist() == null || currentPosition == 0) {
                handler.postDelayed(run, 1000);
                return;
            }
            for (int i = 0; i < dialogbean.getDatalist().size(); i++) {
                Dialogs.DatalistBeanX.DatalistBean dialog = dialogbean.getDatalist().get(i);
                if (currentPosition >= Double.parseDouble(dialog.getTime_start()) * 1000 && currentPosition < (Double.parseDouble(dialog.getTime_end())) * 1000) {
                    now_playing_index = i;
                    dialogbean.getDatalist().get(now_playing_index).setClicks(true);
                    for (int j = 0; j < dialogbean.getDatalist().size(); j++) {
                        if (j != now_playing_index) {
                            dialogbean.getDatalist().get(j).setClicks(false);
                        }
                    }
                    listViewAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Re-posting at the end keeps the 1 s cycle alive after each pass.
            handler.postDelayed(run, 1000);
        }
    };


    @Override
    protected void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Audio play and pause toggle, which assumes audio mode because it uses player1 directly.
        play_iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!player1.mediaPlayer.isPlaying()) {
                    // A position above 1 ms counts as paused midway and resumes. Otherwise
                    // playback starts from the source, which is the local file, or else the server
                    // upload URL for old users and the proxy URL for others.
                    if (player1.mediaPlayer.getCurrentPosition() > 1) {
                        player1.mediaPlayer.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                        plays_all_iv.setImageResource(R.mipmap.icon_play);
                    } else {
                        if (myuser.m_olduser) {
                            File file = new File(getApplicationContext().getFilesDir() + "/" + dialogbean.getMp3());
                            if (file.exists()) {
                                player1.playUrl(file.getPath());
                            } else {
                                player1.playUrl(AsyncHttpPost.url("upload/") + dialogbean.getMp3());
                            }
                        } else {
                            String cachepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + dialogbean.getMp3();
                            File file = new File(cachepath);
                            if (file.exists()) {
                                player1.playUrl(file.getPath());
                            } else {
                                // Other users stream through the application's proxy, with the
                                // file name appended to mediaurl as a query parameter.
                                player1.playUrl(MyApplication.getProxy().getProxyUrl(dialogbean.mediaurl + "&filename=" + dialogbean.getMp3()));
                            }
                        }

                        play_iv.setImageResource(R.mipmap.icon_play);
                        plays_all_iv.setImageResource(R.mipmap.icon_play);
                    }
                } else {
                    player1.pause();
                    play_iv.setImageResource(R.mipmap.role_play0);
                    plays_all_iv.setImageResource(R.mipmap.role_play0);
                }
            }
        });
        // In video mode this toggles the VideoView; otherwise it repeats the audio toggle of the
        // play button so both icons stay in step.
        plays_all_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                    if (videoView.isPlaying()) {

                        videoView.pause();
                        plays_all_iv.setImageResource(R.mipmap.role_play0);
                    } else {

                        videoView.start();
                        plays_all_iv.setImageResource(R.mipmap.icon_play);
                    }
                } else {
                    if (!player1.mediaPlayer.isPlaying()) {
                        if (player1.mediaPlayer.getCurrentPosition() > 1) {
                            player1.mediaPlayer.start();

                            play_iv.setImageResource(R.mipmap.icon_play);
                            plays_all_iv.setImageResource(R.mipmap.icon_play);
                        } else {
                            if (myuser.m_olduser) {
                                File file = new File(getApplicationContext().getFilesDir() + "/" + dialogbean.getMp3());
                                if (file.exists()) {
                                    player1.playUrl(file.getPath());
                                } else {
                                    player1.playUrl(AsyncHttpPost.url("upload/") + dialogbean.getMp3());
                                }
                            } else {
                                String cachepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + dialogbean.getMp3();
                                File file = new File(cachepath);
                                if (file.exists()) {
                                    player1.playUrl(file.getPath());
                                } else {
                                    player1.playUrl(MyApplication.getProxy().getProxyUrl(dialogbean.mediaurl + "&filename=" + dialogbean.getMp3()));
                                }
                            }

                            play_iv.setImageResource(R.mipmap.icon_play);
                            plays_all_iv.setImageResource(R.mipmap.icon_play);
                        }
                    } else {
                        player1.pause();
                        play_iv.setImageResource(R.mipmap.role_play0);
                        plays_all_iv.setImageResource(R.mipmap.role_play0);
                    }
                }
            }
        });
        //录音
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sentence must be selected by a tap, the poll or the time callback, because
                // both the recording and its score are tied to that sentence.
                if (now_playing_index == -1 || dialogbean.getDatalist().get(now_playing_index) == null) {
                    ToastMaker.showShortToast("请选择要复读的句子！");
                    return;
                }
                // Lesson playback and any playing take are paused before the recorder is started
                // or stopped.
                if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        plays_all_iv.setImageResource(R.mipmap.role_play0);
                    }
                } else if (dialogbean.getMp3() != null && !dialogbean.getMp3().equals("")) {
                    if (player1.mediaPlayer.isPlaying()) {
                        player1.mediaPlayer.pause();
                        play_iv.setImageResource(R.mipmap.role_play0);
                        plays_all_iv.setImageResource(R.mipmap.role_play0);
                    }
                }
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                // The button works as a toggle. With no recorder, a take starts; with one
                // recording, it stops, plays back and is scored. A recorder that exists but is not
                // recording is left alone.
                if (mRecorder == null) {
                    // The name is the epoch milliseconds, so each take gets its own file.
                    record_filename = (new Date().getTime()) + ".amr";
                    // With mRecorder still null this only resets the icon, which is then switched
                    // to the recording icon below.
                    resetRecording();

                    // Takes go under the app's external files directory in xxyytbkt/fdx_dialog/,
                    // which is created on first use.
                    String path = getApplicationContext().getExternalFilesDir("xxyytbkt")
                            .getAbsolutePath()
                            + "/fdx_dialog/";
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    mRecorder = new AMRAudioRecorder(path, record_filename);
                    mRecorder.start();
                    record_ib.setImageResource(R.mipmap.icon_play);
                } else if (mRecorder.isRecording()) {
                    record_ib.setImageResource(R.mipmap.role_record0);
                    mRecorder.stop();

                    // The path is read after stop, once the recorder has finished the file.
                    audio_path = mRecorder.getAudioFilePath();

                    // The take is played back at once through mPlayer.
                    play(audio_path);

                    if (now_playing_index != -1) {
                        // Scoring uses the sentence's subtitle as the expected text.
                        stt(new File(audio_path), dialogbean.getDatalist().get(now_playing_index).getSubtitle());
                    }
                    // Clearing the recorder means the next tap starts a fresh take.
                    resetRecording();
                }
            }
        });
        // Full-screen button, active only in video mode. It hands the current video to
        // FilmPlayOnActivity.
        btn_qp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    // A take in progress is stopped and dropped, and so it is never scored.
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder = null;
                    }
                    if (myuser.m_olduser) {
                        File file = new File(getApplicationContext().getFilesDir() + "/" + dialogbean.getMp4());
                        if (file.exists()) {
                            Intent intent = new Intent(DialogDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", file.getPath());
                            bundle.putString("title", dialogbean.getName());
                            // The current video position in milliseconds is passed as "time", for
                            // the full-screen player to start from.
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(DialogDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", AsyncHttpPost.url("upload/") + dialogbean.getMp4());
                            bundle.putString("title", dialogbean.getName());
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        String cachepath = MyApplication.m_cachepath + myuser.m_CurBookid + "_" + dialogbean.getMp4();
                        File file = new File(cachepath);
                        if (file.exists()) {
                            Intent intent = new Intent(DialogDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", file.getPath());
                            bundle.putString("title", dialogbean.getName());
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // Not yet cached, so the full-screen player receives the proxy URL
                            // built the same way as for audio.
                            String url = MyApplication.getProxy().getProxyUrl(dialogbean.mediaurl + "&filename=" + dialogbean.getMp4());
                            Intent intent = new Intent(DialogDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", url);
                            bundle.putString("title", dialogbean.getName());
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    /**
     * Stops and drops any recorder and restores the idle record icon; used between takes and in
     * onDestroy.
     */
    private void resetRecording() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    /**
     * The first call creates mPlayer and prepares it synchronously. Later calls reuse it: reset,
     * set the new source and prepare asynchronously, with the prepared listener calling start. A
     * failing source is only logged.
     */
    private void play(String mFileName) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(mFileName);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPlayer.reset();
            try {
                mPlayer.setDataSource(mFileName);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        }
    }

    /**
     * Plays a sentence's earlier take and marks that row as playing until completion. Every flag
     * is cleared first, so at most one row shows the playing icon.
     */
    private void play2(String mFileName, final Dialogs.DatalistBeanX.DatalistBean datalistBean) {
        for (int i = 0; i < dialogbean.getDatalist().size(); i++) {
            dialogbean.getDatalist().get(i).setIf_playing_record(false);
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(mFileName);
                mPlayer.prepare();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        datalistBean.setIf_playing_record(true);
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        datalistBean.setIf_playing_record(false);
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mPlayer.reset();
            try {
                mPlayer.setDataSource(mFileName);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    datalistBean.setIf_playing_record(true);
                    listViewAdapter.notifyDataSetChanged();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    datalistBean.setIf_playing_record(false);
                    listViewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Receives scoring replies on the main thread. arg1 carries the sentence index sent with the
     * request, and the score stored there appears as stars when the list is redrawn.
     */
    Handler sttHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The wait dialog opened by stt is closed on every reply.
            dialog.dismiss();

            if (msg.what == 26) {
                Stt stt = (Stt) msg.obj;
                // The rate is floored, so 73.9 becomes 73. Any result under 20, including 19.5,
                // which floors to 19, is stored as 21.
                int score = (int) Math.floor(stt.getRate());
                if (score >= 20) {
                    dialogbean.getDatalist().get(msg.arg1).setScore(score);
                } else {
                    dialogbean.getDatalist().get(msg.arg1).setScore(21);
                }

            } else if (msg.what == 500) {
                JSONArray array = (JSONArray) msg.obj;
                // The first array entry is the score; an empty array gives "-1", which floors to
                // -1 and is stored as 21.
                int score = (int) Math.floor(Float.parseFloat(array.optString(0, "-1")));
                if (score >= 20) {
                    dialogbean.getDatalist().get(msg.arg1).setScore(score);
                } else {
                    dialogbean.getDatalist().get(msg.arg1).setScore(21);
                }
            } else {
                // Any other reply code stores 19, which still draws the lowest star set in the
                // list.
                dialogbean.getDatalist().get(msg.arg1).setScore(19);
            }
            listViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sends the recording and the expected text for scoring. Old users post to the stt endpoint
     * and the rest go through audioscore; the reply is handled in sttHandler, which files the
     * score under the sentence index sent here, not the one selected when the reply arrives.
     */
    public void stt(File audio, String text) {
        // The wait dialog goes into the shared dialog field; sttHandler dismisses it when the
        // reply arrives.
        dialog = showWaitDialog("评分中...", true, null);
        if (myuser.m_olduser) {
            RequestParams params = new RequestParams();
            params.setUri("http://media.example/index.php/api/stt");
            params.addBodyParameter("audio", audio);
            params.addBodyParameter("text", text);
            params.addBodyParameter("format", "amr");
            // now_playing_index is passed along and comes back as arg1, so the score lands on the
            // sentence that was recorded.
            AsyncHttpPost.getInstance(sttHandler).stt3(this, params, now_playing_index);
        } else {
            AsyncHttpPost.getInstance(sttHandler).audioscore2(audio, text, now_playing_index);
        }
        // The path is set at once, but the row shows stars and replay only after a score arrives
        // as well.
        dialogbean.getDatalist().get(now_playing_index).setAudiopath(audio_path);
    }

    @Override
    protected void initImmersionBar() {
        // The toolbar is used as the immersive title bar, and keyboardEnable keeps input fields
        // clear of the soft keyboard.
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }


    static class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }
    }

    /**
     * Seek bar handler for audio mode. It converts the bar position to a time in milliseconds and
     * seeks only when the thumb is released.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Any progress change starts paused audio.
            if (!player1.mediaPlayer.isPlaying()) {
                player1.mediaPlayer.start();
            }
            // 先乘后除，避免整数除法把比例截断为0
            if (seekBar.getMax() > 0) {
                // With progress 50, max 100 and a duration of 200000 ms, the target is 50 * 200000
                // / 100 = 100000 ms.
                this.progress = progress * player1.mediaPlayer.getDuration()
                        / seekBar.getMax();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // The seek uses the last value computed in onProgressChanged.
            player1.mediaPlayer.seekTo(progress);
            play_iv.setImageResource(R.mipmap.icon_play);
        }
    }

    /**
     * Row view holder stored as the row's tag, so recycled rows skip findViewById.
     */
    public static class TextViewTag {
        private final TextView subtitle_tv;
        private final TextView subtitlecn_tv;
        private final ImageView iv_s1, iv_s2;
        private final ImageView iv_s4, iv_s5, iv_s6;
        private final ImageView hf_iv;
        private final ImageView plays_iv;
        private final LinearLayout sentence_ll, replay_ll;
        private final LinearLayout score_ll;
        public String wordId;

        public TextViewTag(TextView subtitle_tv, TextView subtitlecn_tv, ImageView iv_s1, ImageView iv_s2, ImageView iv_s4, ImageView iv_s5, ImageView iv_s6, ImageView hf_iv, LinearLayout sentence_ll, LinearLayout replay_ll, LinearLayout score_ll, ImageView plays_iv) {
            this.subtitle_tv = subtitle_tv;
            this.subtitlecn_tv = subtitlecn_tv;
            this.iv_s1 = iv_s1;
            this.iv_s2 = iv_s2;
            this.iv_s4 = iv_s4;
            this.iv_s5 = iv_s5;
            this.iv_s6 = iv_s6;
            this.hf_iv = hf_iv;
            this.sentence_ll = sentence_ll;
            this.replay_ll = replay_ll;
            this.score_ll = score_ll;
            this.plays_iv = plays_iv;
        }

        public String getWordId() {
            return wordId;
        }

        public void setWordId(String wordId) {
            this.wordId = wordId;
        }

    }

    /**
     * Draws each sentence with its subtitle and translation, the playing highlight, and, once
     * scored, stars and a replay control.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<Dialogs.DatalistBeanX.DatalistBean> {

        public ListViewAdapter(Context context, List<Dialogs.DatalistBeanX.DatalistBean> datas) {
            super(context, datas);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            TextViewTag tag = null;
            // Listeners are attached on every bind because a recycled row can show another
            // position.
            final Dialogs.DatalistBeanX.DatalistBean datalistBean = datas.get(position);
            if (view == null) {
                view = layoutInflater.inflate(R.layout.dialog_item, parent, false);

                TextView subtitle_tv = view.findViewById(R.id.tv1);
                TextView subtitlecn_tv = view.findViewById(R.id.tv2);
                ImageView iv_s1 = view.findViewById(R.id.iv_s1);
                ImageView iv_s2 = view.findViewById(R.id.iv_s2);
                ImageView iv_s4 = view.findViewById(R.id.iv_s4);
                ImageView iv_s5 = view.findViewById(R.id.iv_s5);
                ImageView iv_s6 = view.findViewById(R.id.iv_s6);
                ImageView hf_iv = view.findViewById(R.id.hf_iv);
                LinearLayout sentence_ll = view.findViewById(R.id.ll1);
                LinearLayout replay_ll = view.findViewById(R.id.ll2);
                LinearLayout score_ll = view.findViewById(R.id.score_ll);
                ImageView plays_iv = view.findViewById(R.id.plays_iv);

                tag = new TextViewTag(subtitle_tv, subtitlecn_tv, iv_s1, iv_s2, iv_s4, iv_s5, iv_s6, hf_iv, sentence_ll, replay_ll, score_ll, plays_iv);
                view.setTag(tag);
            } else {
                tag = (TextViewTag) view.getTag();
            }
            tag.subtitle_tv.setText(datalistBean.getSubtitle());
            tag.subtitlecn_tv.setText(datalistBean.getSubtitlecn());
            // The selected row gets an orange subtitle and the playing icon; all others show black
            // text and the idle icon.
            if (datalistBean.isClicks()) {
                tag.plays_iv.setImageResource(R.mipmap.icon_play);
                tag.subtitle_tv.setTextColor(Color.parseColor("#FE825A"));
            } else {
                tag.plays_iv.setImageResource(R.mipmap.role_play0);
                tag.subtitle_tv.setTextColor(Color.BLACK);
            }
            // Stars and replay appear only when the sentence has both a recorded path and a score.
            if (datalistBean.getAudiopath() != null && datalistBean.getScore() != null) {
                tag.iv_s1.setVisibility(View.GONE);
                tag.iv_s2.setVisibility(View.GONE);
                tag.iv_s4.setVisibility(View.GONE);
                tag.iv_s5.setVisibility(View.GONE);
                tag.iv_s6.setVisibility(View.GONE);
                // Three star sets: 80 and up shows s4, s5 and s6; 60 to 79 shows s4, s5 and s1;
                // below 60 shows s4, s1 and s2. So 85 gets the first set, 70 the second, and 21 or
                // 19 the third.
                if (datalistBean.getScore() >= 80) {
                    tag.iv_s4.setVisibility(View.VISIBLE);
                    tag.iv_s5.setVisibility(View.VISIBLE);
                    tag.iv_s6.setVisibility(View.VISIBLE);
                } else if (datalistBean.getScore() >= 60 && datalistBean.getScore() < 80) {
                    tag.iv_s4.setVisibility(View.VISIBLE);
                    tag.iv_s5.setVisibility(View.VISIBLE);
                    tag.iv_s1.setVisibility(View.VISIBLE);
                } else if (datalistBean.getScore() < 60) {
                    tag.iv_s4.setVisibility(View.VISIBLE);
                    tag.iv_s1.setVisibility(View.VISIBLE);
                    tag.iv_s2.setVisibility(View.VISIBLE);
                } else {
                    tag.iv_s4.setVisibility(View.VISIBLE);
                    tag.iv_s1.setVisibility(View.VISIBLE);
                    tag.iv_s2.setVisibility(View.VISIBLE);
                }
                tag.score_ll.setVisibility(View.VISIBLE);
                tag.hf_iv.setVisibility(View.VISIBLE);
                if (datalistBean.isIf_playing_record()) {
                    tag.hf_iv.setImageResource(R.mipmap.icon_play);
                } else {
                    tag.hf_iv.setImageResource(R.mipmap.role_hf0);
                }
                // Replay plays this sentence's own take through play2.
                tag.replay_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play2(datalistBean.getAudiopath(), datalistBean);
                    }
                });
            } else {
                // INVISIBLE keeps the star space in the layout, while the score area and replay
                // icon are removed.
                tag.iv_s1.setVisibility(View.INVISIBLE);
                tag.iv_s2.setVisibility(View.INVISIBLE);
                tag.iv_s4.setVisibility(View.INVISIBLE);
                tag.iv_s5.setVisibility(View.INVISIBLE);
                tag.iv_s6.setVisibility(View.INVISIBLE);
                tag.score_ll.setVisibility(View.GONE);
                tag.hf_iv.setVisibility(View.GONE);
            }

            // Tapping a sentence selects it and plays the lesson from its start; a start of
            // "12.25" seeks to 12250 ms.
            tag.sentence_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    now_playing_index = position;
                    if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                        videoView.seekTo(Double.valueOf(Double.parseDouble(datalistBean.getTime_start()) * 1000).intValue());
                        videoView.start();
                    } else if (dialogbean.getMp3() != null && !dialogbean.getMp3().equals("")) {
                        player1.mediaPlayer.seekTo(Double.valueOf(Double.parseDouble(datalistBean.getTime_start()) * 1000).intValue());
                        player1.mediaPlayer.start();
                    }
                    // Only this row is flagged here; other rows are cleared when the next poll or
                    // time update falls inside a sentence.
                    datalistBean.setClicks(true);
                    listViewAdapter.notifyDataSetChanged();
                    plays_all_iv.setImageResource(R.mipmap.icon_play);
                }
            });
            return view;
        }
    }

    /**
     * Downloads media to the path given, then plays it. On error or cancel it streams instead:
     * from the upload URL for old users, from mediaurl for others.
     */
    private void downloadFile(String url, String path) {
        // The shared dialog field now holds the loading dialog, which every outcome callback
        // dismisses.
        dialog = showWaitDialog("数据加载中...", false, null);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        Log.e("setSaveFilePath", "onSuccess==" + path);
        params.setCancelFast(true);
        // With auto-rename off, the file lands exactly at the path that the exists() checks look
        // for. Auto-resume lets a partial file continue on a later attempt.
        params.setAutoRename(false);
        params.setAutoResume(true);
        params.setExecutor(new PriorityExecutor(2, true));
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                dialog.dismiss();
                Log.e("TAG", "onSuccess==" + result.toString());
                // Video mode sets the path, which triggers the prepared listener set in initData;
                // audio mode starts playing and shows the playing icons.
                if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                    videoView.setVideoPath(result.getPath());
                } else if (dialogbean.getMp3() != null && !dialogbean.getMp3().equals("")) {
                    player1.playUrl(result.getPath());
                    play_iv.setImageResource(R.mipmap.icon_play);
                    plays_all_iv.setImageResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Log.e("TAG", "onError==" + ex.getMessage());
                if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                    if (myuser.m_olduser) {
                        videoView.setVideoPath(AsyncHttpPost.url("upload/") + dialogbean.getMp4());
                    } else {
                        videoView.setVideoPath(dialogbean.mediaurl);
                    }
                } else if (dialogbean.getMp3() != null && !dialogbean.getMp3().equals("")) {
                    if (myuser.m_olduser) {
                        player1.playUrl(AsyncHttpPost.url("upload/") + dialogbean.getMp3());
                    } else {
                        player1.playUrl(dialogbean.mediaurl);
                    }
                    play_iv.setImageResource(R.mipmap.icon_play);
                    plays_all_iv.setImageResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
                if (dialogbean.getMp4() != null && !dialogbean.getMp4().equals("")) {
                    if (myuser.m_olduser) {
                        videoView.setVideoPath(AsyncHttpPost.url("upload/") + dialogbean.getMp4());
                    } else {
                        videoView.setVideoPath(dialogbean.mediaurl);
                    }
                } else if (dialogbean.getMp3() != null && !dialogbean.getMp3().equals("")) {
                    if (myuser.m_olduser) {
                        player1.playUrl(AsyncHttpPost.url("upload/") + dialogbean.getMp3());
                    } else {
                        player1.playUrl(dialogbean.mediaurl);
                    }
                    play_iv.setImageResource(R.mipmap.icon_play);
                    plays_all_iv.setImageResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    /**
     * Set in initData; the timer task measures elapsed time from it.
     */
    private long firstTime = 0;
    /**
     * Read once when the activity is created. Its m_olduser flag selects between the
     * files-directory and server paths and the cache-directory and mediaurl paths.
     */
    private final NewUserInfo myuser = MyApplication.m_User;
    private Book classBook;
    /**
     * Main-thread side of the trial timer; the payment dialog is built here, not on the Timer
     * thread.
     */
    Handler handler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The sale price is treated as hundredths: "1905" gives 19, then "0" padding for a
                // remainder under 10, then 5, which shows as "19.05", and "2050" shows as "20.50".
                BaseDialog2.getDialog(DialogDetailActivity.this, "", "您可以继续体验本免费单元", "或 使用本册书所有课程内容，只需支付", Integer.parseInt(classBook.getSale_price()) / 100 + "." + (Integer.parseInt(classBook.getSale_price()) % 100 < 10 ? "0" : "") + Integer.parseInt(classBook.getSale_price()) % 100, null, "前往支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), PayDemoActivity.class);
                        startActivity(intent);
                    }
                }, "继续体验", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                // Cancelling the timer after the first dialog keeps it from being offered again.
                timer.cancel();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Carries only the trial check; onDestroy cancels it.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Three minutes is 180000 ms, so with checks every 5 s the message goes out on the
            // first check after that mark.
            if ((System.currentTimeMillis() - firstTime) > 3 * 60 * 1000) {
                Message msg = new Message();
                msg.what = 1;
                handler2.sendMessage(msg);
            }

        }
    };


    @Override
    protected void onDestroy() {
        // Stops the 1 s sentence poll, the players, the recorder and the trial timer so none goes on
        // after the activity is gone, and closes a scoring wait so a late reply finds it closed.
        handler.removeCallbacks(run);
        dismissDialog();
        if (player1 != null) {
            player1.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        resetRecording();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
