/*
 * Shows one song lesson passed in as JSON, either as a video in a VideoView or as audio with a
 * script through Player. It also lets the user record their own voice against the lesson and hear
 * it back. initData parses the intent extra and picks a source: an existing local file, a download
 * into a local folder whose result is then handed to the player, or a remote URL. setListener then
 * wires the play, record, mute and full-screen buttons, while duration, set when the media is
 * prepared, sets the recording countdown. A Timer started in initData posts to a main-thread
 * Handler that shows a payment dialog once three minutes have passed.
 */
package com.calsatro.xxyytbkt.song;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.book.Book;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog2;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.calsatro.xxyytbkt.word.EasyTimer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_song_detail)
public class SongsDetailActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @ViewInject(R.id.video_view)
    VideoView videoView;

    @ViewInject(R.id.mp3_ll)
    private LinearLayout mp3_ll;

    @ViewInject(R.id.play_time)
    private TextView play_time;

    @ViewInject(R.id.seekbar)
    private SeekBar seekBar;

    @ViewInject(R.id.play_ib)
    private ImageView play_ib;

    @ViewInject(R.id.mp3_script)
    TextView mp3_script;

    @ViewInject(R.id.video_ll)
    private LinearLayout video_ll;

    @ViewInject(R.id.plays_iv)
    private ImageView plays_iv;

    @ViewInject(R.id.play_iv)
    private ImageView play_iv;

    @ViewInject(R.id.play_iv_ll)
    private LinearLayout play_iv_ll;

    @ViewInject(R.id.left_ll)
    LinearLayout left_ll;

    @ViewInject(R.id.recordingTime)
    private TextView mRecordingTime;

    @ViewInject(R.id.record_ib)
    private ImageView record_ib;

    @ViewInject(R.id.textView)
    private TextView mRecordingLabel;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.btn_voice)
    private Button btn_voice;

    @ViewInject(R.id.btn_qp)
    private Button btn_qp;

    @ViewInject(R.id.bt_ll)
    private LinearLayout bt_ll;

    /**
     * Non-null only while a recording session exists. The record button uses null to choose
     * between starting a new recording and stopping the current one, and resetRecording sets it
     * back to null.
     */
    private AMRAudioRecorder mRecorder;
    /**
     * Plays back the user's last recording; play() replaces it on each call and onDestroy releases
     * it.
     */
    private MediaPlayer mPlayer;
    /**
     * Runs the recording countdown; resetRecording stops it and sets it to null.
     */
    private EasyTimer mAudioTimeLabelUpdater;
    /**
     * Seconds left in the recording countdown, decremented once by each run of the EasyTimer
     * callback.
     */
    private int mRecordTimeInterval;

    /**
     * Audio-mode player; it is created only when the song has an mp3 and no mp4, so it stays null
     * in video mode.
     */
    private Player player1;

    /**
     * File path of the latest finished recording, replayed by play_ib when its player is at
     * position 0.
     */
    private String audio_path;
    private String record_filename;

    /**
     * The lesson parsed from the song intent extra; the listeners below read its mp4, mp3, name
     * and mediaurl.
     */
    Songs.SongsBean songsBean;
    ImageOptions imageOptions;

    MediaController controller;
    /**
     * Media length in milliseconds, set when the video or audio is prepared; it stays 0 until
     * then.
     */
    private int duration = 0;

    /**
     * The VideoView's prepared MediaPlayer, kept so btn_voice can set its volume.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True while the video is muted; only btn_voice toggles it.
     */
    private boolean silent = false;

    /**
     * Book read from SharedUtils in initData; its sale_price feeds the payment dialog.
     */
    private Book classBook;

    @Override
    protected void initImmersionBar() {
        // Makes the toolbar the title bar for the immersive status bar and lets the layout adjust
        // when the keyboard opens.
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Rounded, centered image options that show the launcher icon while loading and on
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(5))
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                //设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                //设置加载失败后的图片
                .setFailureDrawableId(R.mipmap.ic_launcher).build();

        // The lesson arrives as a JSON string under the song extra; a null or empty value skips
        // all setup and only shows an error toast.
        String song = getIntent().getExtras().getString("song");
        if (song != null && !song.equals("")) {
            songsBean = JSON.parseObject(song, Songs.SongsBean.class);
            title_tv.setText(songsBean.getName());
            // An mp4 takes precedence, so audio mode is used only when mp4 is null or empty. If
            // both are empty, neither player is set up, but the permission check and payment timer
            // below still run.
            if (songsBean.getMp4() != null && !songsBean.getMp4().equals("")) {
                controller = new MediaController(this);
                controller.setAnchorView(videoView);//设置创建内容的锚点视图
                videoView.setMediaController(controller);//设置视频控制器
                videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                // Source choice, the same in both branches: an existing local file plays directly.
                // Otherwise, if the local path resolves inside its folder, the file is downloaded
                // there and downloadFile sets the video path; otherwise the video streams. Users
                // with m_olduser keep files in the app's files directory under the plain name and
                // stream from the upload/ path.
                if (myuser.m_olduser) {
                    File f = new File(getApplicationContext().getFilesDir() + "/" + songsBean.getMp4());
                    if (f.exists()) {
                        videoView.setVideoPath(f.getPath());
                    } else if (isInsideFolder(getApplicationContext().getFilesDir().getPath(), getApplicationContext().getFilesDir() + "/" + songsBean.getMp4())) {
                        downloadFile(AsyncHttpPost.url("upload/") + songsBean.getMp4(), getApplicationContext().getFilesDir() + "/" + songsBean.getMp4());
                    } else {
                        videoView.setVideoPath(AsyncHttpPost.url("upload/") + songsBean.getMp4());
                    }
                } else {
                    // Other users cache files under m_cachepath, prefixed with the current book id
                    // and an underscore. For example, book 12 and clip a.mp4 give m_cachepath +
                    // 12_a.mp4. These users stream from the song's mediaurl.
                    File f = new File(MyApplication.m_cachepath+myuser.m_CurBookid+"_" + songsBean.getMp4());
                    if (f.exists()) {
                        videoView.setVideoPath(f.getPath());
                    } else if (isInsideFolder(String.valueOf(MyApplication.m_cachepath), MyApplication.m_cachepath+myuser.m_CurBookid+"_" + songsBean.getMp4())) {
                        downloadFile(songsBean.mediaurl, MyApplication.m_cachepath+myuser.m_CurBookid+"_" + songsBean.getMp4());
                    } else {
                        videoView.setVideoPath(songsBean.mediaurl);
                    }
                }
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The prepared player is kept in this screen's field so that btn_voice can
                        // change its volume; until a video is prepared that field stays null and
                        // the mute button does nothing.
                        SongsDetailActivity.this.mediaPlayer = mp;
                        // Starts and immediately pauses, so the clip waits at its beginning for
                        // the user, reading its length in between; the controller is then shown
                        // and the page scrolled back to the top.
                        videoView.start();
                        videoView.requestFocus();
                        duration = videoView.getDuration();
                        videoView.pause();

                        controller.show();
                        scrollView.scrollTo(0, 0);
                    }
                });
                // Replaces the empty listener set above, since VideoView holds one completion
                // listener. At the end of the clip the play icon returns to its idle image and the
                // controller reappears.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        plays_iv.setImageResource(R.mipmap.role_play0);
                        controller.show();
                    }
                });

            } else if (songsBean.getMp3() != null && !songsBean.getMp3().equals("")) {
                // Audio mode shows the audio panel and script, and hides the video panel, its
                // button row and the video play button.
                mp3_ll.setVisibility(View.VISIBLE);
                mp3_script.setVisibility(View.VISIBLE);
                // An alpha of 100 out of 255 makes the script background partly transparent.
                mp3_script.getBackground().setAlpha(100);
                video_ll.setVisibility(View.GONE);
                bt_ll.setVisibility(View.GONE);
                plays_iv.setVisibility(View.GONE);
                player1 = new Player();
                // The seek bar's listener seeks player1; the bar and the time label are also
                // handed to player1.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                player1.setSkbProgress(seekBar);
                player1.setTimeView(play_time);

                // In audio mode duration comes from the audio track, which sets the length of the
                // recording countdown.
                player1.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        duration = player1.mediaPlayer.getDuration();
                    }
                });
                player1.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Resets the play icon to its idle image when the audio ends.
                        play_iv.setImageResource(R.mipmap.role_play0);
                    }
                });
                player1.setOnMediaPlayTimeUpdater(new Player.OnMediaPlayTimeUpdater() {
                    @Override
                    public void timeUpdater(int cur, int total) {

                    }
                });
                // Same local, download or stream choice as for video. The play icon switches to
                // its playing image wherever playback starts here, while a download sets it from
                // downloadFile's callback. Old users stream from AsyncHttpPost.url("") rather than
                // the upload/ path.
                if (myuser.m_olduser) {
                    File f = new File(getApplicationContext().getFilesDir() + "/" + songsBean.getMp3());
                    if (f.exists()) {
                        player1.playUrl(f.getPath());
                        play_iv.setImageResource(R.mipmap.icon_play);
                    } else if (isInsideFolder(getApplicationContext().getFilesDir().getPath(), getApplicationContext().getFilesDir() + "/" + songsBean.getMp3())) {
                        downloadFile(AsyncHttpPost.url("") + songsBean.getMp3(), getApplicationContext().getFilesDir() + "/" + songsBean.getMp3());
                    } else {
                        player1.playUrl(AsyncHttpPost.url("") + songsBean.getMp3());
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                } else {
                    File f = new File(MyApplication.m_cachepath+myuser.m_CurBookid+"_" + songsBean.getMp3());
                    if (f.exists()) {
                        player1.playUrl(f.getPath());
                        play_iv.setImageResource(R.mipmap.icon_play);
                    } else if (isInsideFolder(String.valueOf(MyApplication.m_cachepath), MyApplication.m_cachepath+myuser.m_CurBookid+"_" + songsBean.getMp3())) {
                        downloadFile(songsBean.mediaurl, MyApplication.m_cachepath+myuser.m_CurBookid+"_" + songsBean.getMp3());
                    } else {
                        player1.playUrl(songsBean.mediaurl);
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                }
                // The script text is replaced only when the song has one; otherwise the view keeps
                // its layout text.
                if (songsBean.getScript() != null && !songsBean.getScript().equals("")) {
                    mp3_script.setText(songsBean.getScript());
                }

            }
            verifyAudioPermissions(this);
            // Marks the start of the free-trial window that timerTask measures.
            firstTime = System.currentTimeMillis();
            classBook = JSON.parseObject(SharedUtils.getBook(this), Book.class);
            // The payment prompt timer runs only when the stored book status is not "1" and the
            // user's m_checkstatus is false. timerTask first runs after 1 s and then every 5 s.
            if (!SharedUtils.getBookStatus(this).equals("1") && !myuser.m_checkstatus) {
                timer.schedule(timerTask, 1000, 5000);
            }
        } else {
            ToastMaker.showLongToast("数据错误！");
        }
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Audio play/pause. When paused past position 1 ms, the audio resumes where it stopped. At
        // position 0 or 1, the source is loaded again from the local file if it exists, or
        // otherwise from a remote URL. New users go through MyApplication.getProxy().getProxyUrl
        // with the mp3 name appended, e.g. mediaurl + &filename=a.mp3.
        play_iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!player1.mediaPlayer.isPlaying()) {
                    if (player1.mediaPlayer.getCurrentPosition() > 1) {
                        player1.mediaPlayer.start();
                        play_iv.setImageResource(R.mipmap.icon_play);
                    } else {
                        if (myuser.m_olduser) {
                            File f = new File(getApplicationContext().getFilesDir() + "/" + songsBean.getMp3());
                            if (f.exists()) {
                                player1.playUrl(f.getPath());
                            } else {
                                player1.playUrl(AsyncHttpPost.url("") + songsBean.getMp3());
                            }
                        } else {
                            File f = new File(MyApplication.m_cachepath + myuser.m_CurBookid+"_" + songsBean.getMp3());
                            if (f.exists()) {
                                player1.playUrl(f.getPath());
                            } else {
                                player1.playUrl(MyApplication.getProxy().getProxyUrl(songsBean.mediaurl + "&filename=" + songsBean.getMp3()));
                            }
                        }
                        play_iv.setImageResource(R.mipmap.icon_play);
                    }
                } else {
                    player1.mediaPlayer.pause();
                    play_iv.setImageResource(R.mipmap.role_play0);
                }
            }
        });
        // Video play/pause toggle, keeping the icon in step with the VideoView state.
        plays_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    plays_iv.setImageResource(R.mipmap.role_play0);
                } else {
                    videoView.start();
                    plays_iv.setImageResource(R.mipmap.icon_play);
                }
            }
        });
        record_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any playback of an earlier recording is paused before a recording starts or
                // stops.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
                // With no session yet, the click starts one; otherwise it stops the running
                // recording.
                if (mRecorder == null) {
                    play_ib.setVisibility(View.GONE);
                    mRecordingLabel.setVisibility(View.VISIBLE);
                    mRecordingLabel.setText("Recording");
                    mRecordingTime.setVisibility(View.VISIBLE);
                    // The file name is the current epoch milliseconds plus .amr, so each recording
                    // gets a new file.
                    record_filename = new Date().getTime() + ".amr";
                    // Clears any leftover countdown and recorder and resets the time label to
                    // 00:00 before the new session starts.
                    resetRecording();
                    // The recording countdown starts at the media length in whole seconds, e.g.
                    // duration 95000 ms gives 95, shown as 01:35. If no media has been prepared,
                    // duration is 0 and the countdown starts at zero.
                    mRecordTimeInterval = duration / 1000;

                    //设置文件保存路径
                    String recordfilePath = getApplicationContext().
                            getExternalFilesDir("xxyytbkt").getAbsolutePath() + "/tbkt_song/";
                    //创建文件夹
                    File file = new File(recordfilePath);
                    // Creates the tbkt_song folder under the app's external files directory on
                    // first use.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mRecorder = new AMRAudioRecorder(recordfilePath, record_filename);
                    mRecorder.start();
                    // The record button shows the playing image while recording; resetRecording
                    // puts back the idle image.
                    record_ib.setImageResource(R.mipmap.icon_play);

                    // 录音时长按媒体时长倒计时，计到-1时自动停止并回放
                    mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                        @Override
                        public void execute() {
                            // Shows the value before decrementing, so with mRecordTimeInterval at
                            // 95 the first run shows 01:35 and the next 01:34. Minutes and seconds
                            // are each padded to two digits, e.g. 125 seconds gives 02:05.
                            int remaining = mRecordTimeInterval;
                            int min = remaining / 60;
                            int sec = remaining % 60;
                            String minStr = (min < 10) ? "0" + min : min + "";
                            String secStr = (sec < 10) ? "0" + sec : sec + "";
                            mRecordingTime.setText(minStr + ":" + secStr);
                            mRecordTimeInterval--;
                            // The stop happens on the run that sees -1, one run after the label
                            // reached 00:00; with 95 seconds that is the 97th run, and with
                            // duration 0 the second run. The same stop sequence as a manual stop
                            // follows.
                            if (remaining == -1) {
                                if (mRecorder.isRecording()) {
                                    mRecordingLabel.setText("Stop");
                                    mRecordingLabel.setVisibility(View.GONE);
                                    mRecordingTime.setVisibility(View.GONE);
                                    record_ib.setImageResource(R.mipmap.role_record0);
                                    mAudioTimeLabelUpdater.stop();
                                    mRecorder.stop();
                                    // The finished file is played back at once, then
                                    // resetRecording drops the recorder so the next click starts a
                                    // fresh session.
                                    audio_path = mRecorder.getAudioFilePath();
                                    play(audio_path);
                                    resetRecording();
                                }
                            }
                        }
                    });
                } else {
                    // A manual stop matches the automatic stop at the end of the countdown. If the
                    // recorder reports it is not recording, the click does nothing and the session
                    // stays.
                    if (mRecorder.isRecording()) {
                        mRecordingLabel.setText("Stop");
                        mRecordingLabel.setVisibility(View.GONE);
                        mRecordingTime.setVisibility(View.GONE);
                        record_ib.setImageResource(R.mipmap.role_record0);
                        mAudioTimeLabelUpdater.stop();
                        mRecorder.stop();
                        audio_path = mRecorder.getAudioFilePath();
                        play(audio_path);
                        resetRecording();
                    }
                }
            }
        });
        play_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay of the recording: pauses while playing and resumes when paused part way.
                // At position 0 it rebuilds the player from audio_path with play().
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    play_ib.setImageResource(R.mipmap.role_hf0);
                } else {
                    if (mPlayer.getCurrentPosition() > 0) {
                        mPlayer.start();
                        play_ib.setImageResource(R.mipmap.icon_play);
                    } else {
                        play(audio_path);
                    }
                }
            }
        });

        btn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume 0 silences both channels and 1 restores full volume; the label is then
                // switched between its two texts according to silent.
                if (mediaPlayer != null) {
                    if (!silent) {
                        mediaPlayer.setVolume(0, 0);
                    } else {
                        mediaPlayer.setVolume(1, 1);
                    }
                    silent = !silent;
                    btn_voice.setText(silent ? "视频有声" : "视频静音");
                }
            }
        });
        btn_qp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen is offered only for video lessons. Playback of the recording is
                // paused and any recording session is discarded. FilmPlayOnActivity is then
                // started with the source, the title and, as time, the current video position in
                // milliseconds.
                if (songsBean.getMp4() != null && !songsBean.getMp4().equals("")) {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                    }
                    if (mRecorder != null) {
                        resetRecording();
                    }
                    // Source choice: the local file when present. Otherwise old users get the
                    // upload/ URL, and other users get the proxy URL built from mediaurl with the
                    // mp4 name appended as filename.
                    if (myuser.m_olduser) {
                        File f = new File(getApplicationContext().getFilesDir() + "/" + songsBean.getMp4());
                        if (f.exists()) {
                            Intent intent = new Intent(SongsDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", f.getPath());
                            bundle.putString("title", songsBean.getName());
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SongsDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", AsyncHttpPost.url("upload/") + songsBean.getMp4());
                            bundle.putString("title", songsBean.getName());
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        File f = new File(MyApplication.m_cachepath + myuser.m_CurBookid+"_" + songsBean.getMp4());
                        if (f.exists()) {

                            Intent intent = new Intent(SongsDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", f.getPath());
                            bundle.putString("title", songsBean.getName());
                            bundle.putInt("time", videoView.getCurrentPosition());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            String proxyUrl =  MyApplication.getProxy().getProxyUrl(songsBean.mediaurl + "&filename=" + songsBean.getMp4());
                            Intent intent = new Intent(SongsDetailActivity.this, FilmPlayOnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", proxyUrl);
                            bundle.putString("title", songsBean.getName());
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
     * Resolves both paths with getCanonicalPath, which removes . and .. parts, then compares
     * prefixes. A trailing separator is added to the base, so /data/files2/a.mp4 does not match
     * base /data/files. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Ends the countdown and the recorder if present and sets both to null, so it can be called
     * when nothing is recording. The time label and record icon return to their idle state.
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
        mRecordingTime.setText("00:00");
        record_ib.setImageResource(R.mipmap.role_record0);
    }

    /**
     * A new MediaPlayer is created on every call, after the previous one is released, and prepared
     * synchronously. Any exception is only printed, which leaves that player unstarted.
     */
    private void play(String path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.icon_play);
                }
            });
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When playback ends, the replay button becomes visible with its idle image so
                    // the recording can be played again.
                    play_ib.setVisibility(View.VISIBLE);
                    play_ib.setImageResource(R.mipmap.role_hf0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty completion listener; initData installs it on the VideoView and then replaces it with
     * its own listener.
     */
    static class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

    }

    /**
     * Maps the seek bar position to milliseconds while dragging and seeks only when the touch
     * ends.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any progress change starts the audio if it is paused.
            if (!player1.mediaPlayer.isPlaying()) {
                player1.mediaPlayer.start();
            }
            // Scales the bar position to the track, e.g. progress 25 of max 100 on a 200000 ms
            // track gives 50000 ms. The multiplication comes first so integer division does not
            // round the fraction to zero.
            this.progress = progress * player1.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last computed position and shows the playing icon, since
            // onProgressChanged has already started playback.
            player1.mediaPlayer.seekTo(progress);
            play_iv.setImageResource(R.mipmap.icon_play);
        }

    }

    /**
     * Downloads url to path with xUtils behind a wait dialog, then plays the saved file. If the
     * download fails or is cancelled, the lesson streams from its remote URL instead. Video takes
     * precedence over audio, as in initData.
     */
    private void downloadFile(String url, String path) {
        dialog = showWaitDialog("数据加载中...", false, null);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        Log.e("setSaveFilePath", "onSuccess==" + path);
        //设置是否为取消快速的
        params.setCancelFast(true);
        // 是否根据头信息自动命名文件
        params.setAutoRename(false);
        //是否断点续传
        params.setAutoResume(true);
        params.setExecutor(new PriorityExecutor(2, true));

        // 下载的回调
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File result) {
                // The wait dialog is dismissed on success, on error and on cancel alike.
                dialog.dismiss();
                Log.e("TAG", "onSuccess==" + result.toString());
                if (songsBean.getMp4() != null && !songsBean.getMp4().equals("")) {
                    videoView.setVideoPath(result.getPath());
                } else if (songsBean.getMp3() != null && !songsBean.getMp3().equals("")) {
                    player1.playUrl(result.getPath());
                    play_iv.setImageResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Log.e("TAG", "onError==" + ex.getMessage());
                // Fallback on error: old users stream from the upload/ path, others from mediaurl.
                if (songsBean.getMp4() != null && !songsBean.getMp4().equals("")) {
                    if (myuser.m_olduser) {
                        videoView.setVideoPath(AsyncHttpPost.url("upload/") + songsBean.getMp4());
                    } else {
                        videoView.setVideoPath(songsBean.mediaurl);
                    }
                } else if (songsBean.getMp3() != null && !songsBean.getMp3().equals("")) {
                    if (myuser.m_olduser) {
                        player1.playUrl(AsyncHttpPost.url("upload/") + songsBean.getMp3());
                    } else {
                        player1.playUrl(songsBean.mediaurl);
                    }
                    play_iv.setImageResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
                // Cancellation falls back exactly as onError does.
                if (songsBean.getMp4() != null && !songsBean.getMp4().equals("")) {
                    if (myuser.m_olduser) {
                        videoView.setVideoPath(AsyncHttpPost.url("upload/") + songsBean.getMp4());
                    } else {
                        videoView.setVideoPath(songsBean.mediaurl);
                    }
                } else if (songsBean.getMp3() != null && !songsBean.getMp3().equals("")) {
                    if (myuser.m_olduser) {
                        player1.playUrl(AsyncHttpPost.url("upload/") + songsBean.getMp3());
                    } else {
                        player1.playUrl(songsBean.mediaurl);
                    }
                    play_iv.setImageResource(R.mipmap.icon_play);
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
     * Stops the audio and its updater, pauses the video, releases the recording's player, ends a
     * recording and its countdown, and cancels the timer so the Timer thread stops posting payment
     * messages once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player1 != null) {
            player1.stop();
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
        resetRecording();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Current user from MyApplication, read once when this activity is created; m_olduser chooses
     * the file locations and URLs used throughout.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    /**
     * Time initData ran, in epoch milliseconds; 0 until then.
     */
    private long firstTime = 0;
    /**
     * Runs on the main looper so the dialog is built on the UI thread, while timerTask runs on the
     * Timer's own thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A what of 1 is the only message handled: it shows the payment dialog and then
            // cancels the timer.
            if (msg.what == 1) {
                // sale_price is parsed as an integer and split by 100 into a whole part and a
                // two-digit fraction, e.g. 1990 gives 19.90 and 5 gives 0.05.
                BaseDialog2.getDialog(SongsDetailActivity.this, "", "您可以继续体验本免费单元", "或 使用本册书所有课程内容，只需支付", Integer.parseInt(classBook.getSale_price()) / 100 + "." + String.format(Locale.US, "%02d", Integer.parseInt(classBook.getSale_price()) % 100), null, "前往支付", new DialogInterface.OnClickListener() {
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
                // Cancelling here stops later 5-second runs of timerTask from posting more
                // dialogs.
                timer.cancel();

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Scheduled in initData only for unpaid books; it is cancelled by the handler after the first
     * prompt or by onDestroy.
     */
    Timer timer = new Timer();
    // 体验超过3分钟后弹出支付提示
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // 1000 * 60 * 3 is 180000 ms, and earlier runs do nothing. With the 1 s delay and 5 s
            // period, the first prompt is posted on the run at about 181 s.
            if (System.currentTimeMillis() - firstTime > 1000 * 60 * 3) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    };
}
