package com.calsatro.xxyytbkt;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Plays one audio source with a MediaPlayer. While it plays, the seek bar, the time label and the
 * time updater follow its position on the main thread, every 500 ms.
 */
public class Player {

    public interface OnMediaPlayTimeUpdater {
        void timeUpdater(int currentTime, int totalTime);
    }

    public MediaPlayer mediaPlayer = new MediaPlayer();
    private SeekBar skbProgress;
    private TextView timeView;
    private OnMediaPlayTimeUpdater timeUpdater;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0 && skbProgress != null) {
                skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
            }
            if (timeView != null) {
                timeView.setText(time(position) + "/" + time(duration));
            }
            if (timeUpdater != null) {
                timeUpdater.timeUpdater(position, duration);
            }
        }
    };

    public void setSkbProgress(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    public void setOnMediaPlayTimeUpdater(OnMediaPlayTimeUpdater timeUpdater) {
        this.timeUpdater = timeUpdater;
    }

    /** Loads the file path or URL and starts it from the beginning. */
    public void playUrl(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(update);
        handler.postDelayed(update, 500);
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /** Stops playback and the updater; playUrl starts both again. */
    public void stop() {
        handler.removeCallbacks(update);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private static String time(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
