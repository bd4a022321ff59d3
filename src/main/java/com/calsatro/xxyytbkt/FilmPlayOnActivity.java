/*
 * initData reads the intent extras once and hooks a MediaController anchored to the VideoView.
 * Seeking and starting wait for the prepared callback, and the back row finishes the screen.
 */
package com.calsatro.xxyytbkt;

import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Full-screen video: plays extra "url" from extra "time" (ms), with "title" above it.
 */
@ContentView(R.layout.activity_film_play_on)
public class FilmPlayOnActivity extends BaseActivity {

    @ViewInject(R.id.video_view)
    VideoView videoView;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;

    @Override
    protected void initData() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getExtras returns null when the intent carries no extras, and this line then throws.
        // getInt gives 0 when only "time" is missing, so playback starts at the beginning.
        final int time = getIntent().getExtras().getInt("time");
        title_tv.setText(getIntent().getExtras().getString("title"));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // The listener is set before setVideoPath so that it is in place when preparing ends.
        // Seeking before the video is prepared would have no position to act on.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(time);
                videoView.start();
            }
        });
        // Setting the path starts the prepare that fires onPrepared above.
        videoView.setVideoPath(getIntent().getExtras().getString("url"));
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
