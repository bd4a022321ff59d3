/*
 * Drives the song detail screen against the test server. `ShadowMediaPlayer` is told that every
 * source lasts 6 s, and the video is prepared by hand, as a device's `VideoView` would be once the
 * download is shown. The tests then check play, mute, full screen resuming at the same place, and
 * the sing-along countdown with its playback. They also check that leaving the screen or going
 * full screen ends a take, and that a second screen's mute waits for its own video. The `image`,
 * `text` and `field` helpers read the current `activity`, which each test sets.
 */
package com.calsatro.xxyytbkt.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.FilmPlayOnActivity;
import com.calsatro.xxyytbkt.Player;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.water.amraudiorecorder.AMRAudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;

/** A song video: it plays, mutes, goes full screen, and the singer records along with it. */
@RunWith(RobolectricTestRunner.class)
public class SongsDetailTest {

    /**
     * Set by each test, or by `openVideo`, before any helper is called; the helpers read their
     * views from it.
     */
    private SongsDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Without media info Robolectric's `MediaPlayer` cannot prepare a source. Every source
        // here lasts 6000 ms and prepares with no delay, which fixes the song length used by the
        // countdowns below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field of the current activity by reflection; used where the screen exposes
     * no view for the state checked.
     */
    private Object field(String name) throws Exception {
        Field field = SongsDetailActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /** Opens the video song of unit 101 and prepares its video as a device does. */
    private ActivityController<SongsDetailActivity> openVideo() throws Exception {
        Intent intent = TestSupport.openUnit(UnitSongActivity.class, 0);
        ActivityController<SongsDetailActivity> controller = Robolectric.buildActivity(SongsDetailActivity.class, intent).setup();
        activity = controller.get();
        ShadowVideoView video = shadowOf(activity.videoView);
        TestSupport.until(() -> video.getVideoPath() != null);
        activity.controller.setMediaPlayer(activity.videoView);
        video.setDuration(6000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        return controller;
    }

    @Test
    public void playMuteFullScreenAndSingAlong() throws Exception {
        Intent intent = TestSupport.openUnit(UnitSongActivity.class, 0);
        activity = Robolectric.buildActivity(SongsDetailActivity.class, intent).setup().get();
        assertEquals("Hello Song", text(R.id.title_tv));

        // the video is downloaded, then shown; Robolectric's VideoView prepares it when told (6 s)
        ShadowVideoView video = shadowOf(activity.videoView);
        TestSupport.until(() -> video.getVideoPath() != null);
        // The path names the unit's video file, so it shows the download finished before the path
        // was set.
        assertTrue(video.getVideoPath().endsWith("_g_101_1.mp4"));
        // as a device's VideoView does once it has opened the video
        activity.controller.setMediaPlayer(activity.videoView);
        video.setDuration(6000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());

        activity.findViewById(R.id.plays_iv).performClick();
        assertTrue(activity.videoView.isPlaying());
        // While the video plays, the play button shows the `icon_play` image.
        assertEquals(R.mipmap.icon_play, image(R.id.plays_iv));

        // Each tap flips the label between "视频有声" and "视频静音", starting from muted-off.
        activity.findViewById(R.id.btn_voice).performClick();
        assertEquals("视频有声", text(R.id.btn_voice));
        activity.findViewById(R.id.btn_voice).performClick();
        assertEquals("视频静音", text(R.id.btn_voice));

        // full screen goes on from the same place
        activity.videoView.seekTo(2000);
        activity.findViewById(R.id.btn_qp).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilmPlayOnActivity.class.getName(), full.getComponent().getClassName());
        FilmPlayOnActivity film = Robolectric.buildActivity(FilmPlayOnActivity.class, full).setup().get();
        VideoView filmView = film.findViewById(R.id.video_view);
        ShadowVideoView filmVideo = shadowOf(filmView);
        assertEquals(video.getVideoPath(), filmVideo.getVideoPath());
        filmVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(2000, filmView.getCurrentPosition());
        assertTrue(filmView.isPlaying());

        // sing along: the countdown runs for the song's length, then the take plays back
        activity.findViewById(R.id.record_ib).performClick();
        assertEquals("Recording", text(R.id.textView));
        // After 1 s the countdown shows the song's 6 s. Six seconds later it reaches 00:00 and the
        // take plays back (`icon_play`). One second after that, playback is over: the label hides
        // and the record button returns to `role_record0`. Later still, the play button appears
        // for replay.
        TestSupport.later(1000);
        assertEquals("00:06", text(R.id.recordingTime));
        TestSupport.later(6000);
        assertEquals("00:00", text(R.id.recordingTime));
        assertEquals(R.mipmap.icon_play, image(R.id.record_ib));
        TestSupport.later(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.textView).getVisibility());
        assertEquals(R.mipmap.role_record0, image(R.id.record_ib));
        TestSupport.later(6000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_ib).getVisibility());
        assertEquals(R.mipmap.role_hf0, image(R.id.play_ib));

        // replay the take
        activity.findViewById(R.id.play_ib).performClick();
        // Tapping the replay button plays the take again, shown by `icon_play`.
        assertEquals(R.mipmap.icon_play, image(R.id.play_ib));
    }

    @Test
    public void fullScreenWhileRecordingEndsTheTake() throws Exception {
        openVideo();
        activity.findViewById(R.id.record_ib).performClick();
        TestSupport.later(2000);
        // Going full screen 2 s into the take ends it. After 8 s, more than the 6 s song, the
        // timer is 00:00 and the record button is idle.
        activity.findViewById(R.id.btn_qp).performClick();
        TestSupport.later(8000); // past the song's length
        assertEquals("00:00", text(R.id.recordingTime));
        assertEquals(R.mipmap.role_record0, image(R.id.record_ib));
    }

    @Test
    public void aSecondSongsMuteWaitsForItsOwnVideo() throws Exception {
        ActivityController<SongsDetailActivity> first = openVideo();
        // The first screen is left and destroyed. The second, built from the same intent, has not
        // prepared its video, so its mute tap leaves the label at "视频静音".
        activity.findViewById(R.id.left_ll).performClick();
        first.pause().stop().destroy();
        activity = Robolectric.buildActivity(SongsDetailActivity.class, first.getIntent()).setup().get();
        activity.findViewById(R.id.btn_voice).performClick();
        assertEquals("视频静音", text(R.id.btn_voice));
    }

    @Test
    public void leavingTheSongEndsItsAudioAndTheTake() throws Exception {
        // Unit 1, song 0 is an audio song played by the screen's `Player`; the test waits for it
        // to play before recording starts.
        Intent intent = TestSupport.openUnit(UnitSongActivity.class, 1, 0);
        ActivityController<SongsDetailActivity> controller = Robolectric.buildActivity(SongsDetailActivity.class, intent).setup();
        activity = controller.get();
        assertEquals("Colour Song", text(R.id.title_tv));
        Player player = (Player) field("player1");
        TestSupport.until(() -> player.mediaPlayer.isPlaying());
        activity.findViewById(R.id.record_ib).performClick();
        AMRAudioRecorder recorder = (AMRAudioRecorder) field("mRecorder");
        TestSupport.later(1000);
        activity.findViewById(R.id.left_ll).performClick();
        controller.pause().stop().destroy();
        assertFalse(recorder.isRecording());
        assertFalse(player.mediaPlayer.isPlaying());
        TestSupport.later(1000);
        // nothing of the screen is left to run: neither the countdown nor the audio's updater
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aUnitOfTwoSongsOpensThePickedOne() throws Exception {
        // The third argument picks the song within the unit; index 1 is the unit's second song.
        Intent intent = TestSupport.openUnit(UnitSongActivity.class, 1, 1);
        assertEquals("Rainbow Song", JSON.parseObject(intent.getStringExtra("song"), Songs.SongsBean.class).getName());
    }
}
