/*
 * Plays a video in a VideoView that fills its measured space, and keeps a seek bar and a time
 * label in step with playback. playVideo starts a Timer that runs progressTask every 100 ms on the
 * Timer's own thread. While the video plays and the seek bar is not pressed, the task posts to
 * progressHandler. On the main thread, progressHandler reads position and duration, notifies
 * timeUpdater, and updates the label and bar. setSkbProgress and setTimeView must be called before
 * playVideo because every tick uses both, and the timer is cancelled when the view is detached.
 */
package com.calsatro.xxyytbkt.lesson;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器
 */
public class MyVideoPlayer extends VideoView implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    public Context context;
    public SeekBar progressBar;
    public TextView timeView;
    public Timer timer;
    public boolean isTimerStart = false;
    public MediaPlayTimeUpdater timeUpdater;

    /**
     * Receives the current and total time in milliseconds on every handled tick, even before the
     * duration is known.
     */
    public interface MediaPlayTimeUpdater {
        void onTimeUpdate(int pCurrentTime, int pTotalTime);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffered share from 0 to 100 and is used as-is as the secondary progress.
        progressBar.setSecondaryProgress(percent);
        Log.e(progressBar.getMax() * getCurrentPosition()
                / getDuration() + "% play", percent + "% buffer");
    }

    public void setOnMediaPlayTimeUpdater(MediaPlayTimeUpdater updater) {
        timeUpdater = updater;
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    public void setSkbProgress(SeekBar skbProgress) {
        this.progressBar = skbProgress;
    }

    public MyVideoPlayer(Context context) {
        super(context);
        this.context = context;
        initTimer();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTimer();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initTimer();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        initTimer();
    }

    /**
     * Each instance gets its own Timer thread. It only ticks once playVideo schedules the task, and
     * ends when the view leaves its window.
     */
    public final void initTimer() {
        try {
            timer = new Timer();
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Resumes playback once a seek lands, so seeking while paused also starts the video.
        start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a default of 0, getDefaultSize returns the spec's size under EXACTLY or AT_MOST and
        // 0 under UNSPECIFIED, so the view fills the given space instead of keeping the video's
        // aspect ratio.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void playVideo(String pVideoPath) {
        // A TimerTask can be scheduled only once, so the flag stops a second playVideo call from
        // scheduling it again.
        if (!isTimerStart) {
            timer.schedule(progressTask, 0, 100);
            isTimerStart = true;
        }
        try {
            setVideoPath(pVideoPath);
            start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread; the bar is left alone while pressed so a drag is not
            // overwritten.
            if (isPlaying() && !progressBar.isPressed()) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    };

    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int position = getCurrentPosition();
            int totalDuration = getDuration();
            if (timeUpdater != null) timeUpdater.onTimeUpdate(position, totalDuration);
            // A duration of zero or less leaves the label and bar unchanged and avoids dividing by
            // zero.
            if (totalDuration > 0) {
                timeView.setText(formatTime(position/1000) + "/"
                        + formatTime(totalDuration/1000));
                // Multiplied as long because max times position can exceed an int, as with 1000
                // times a one-hour position of 3,600,000 ms. With max 1000, position 30,000 and
                // duration 120,000, the progress is 250.
                long pos = (long) progressBar.getMax() * position / totalDuration;
                progressBar.setProgress((int) pos);
            }
        }
    };

    /**
     * time is in seconds, so 75 gives 01:15. For 3725, minute is 62, which gives hour 1, minute 2
     * and second 3725 - 3600 - 120 = 5, so the result is 01:02:05. Zero or less gives 00:00, and
     * 100 hours or more is capped at 99:59:59.
     */
    public static String formatTime(int time) {
        String timeStr = "";
        if (time <= 0) {
            timeStr = "00:00";
        } else {
            int minute = time / 60;
            if (minute < 60) {
                int second = time % 60;
                timeStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                int hour = minute / 60;
                if (hour > 99) return "99:59:59";
                minute = minute % 60;
                int second = time - hour * 3600 - minute * 60;
                timeStr = padTwoDigits(hour) + ":"
                        + padTwoDigits(minute) + ":"
                        + padTwoDigits(second);
            }
        }
        return timeStr;
    }

    /**
     * Adds a leading zero only to 0 through 9; negatives and values of 10 or more pass through
     * unchanged.
     */
    public static String padTwoDigits(int digits) {
        if (digits >= 0 && digits < 10)
            return "0" + Integer.toString(digits);
        else return "" + digits;
    }
}
