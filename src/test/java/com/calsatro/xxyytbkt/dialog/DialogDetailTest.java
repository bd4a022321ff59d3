/*
 * Drives DialogDetailActivity under Robolectric against the test server started before each test,
 * with the player's media given a 6 s length. open() builds the screen from the intent the unit
 * list would send, reads the private player and recorder fields by reflection, and waits until
 * playback starts. The helpers row, highlighted and stars rebuild a sentence's row from the
 * adapter on every call, so they show the current sentence beans rather than what the list last
 * drew. Clicks go through listview.getChildAt instead, because those are the views on screen. Time
 * moves forward with TestSupport.later and waits poll with TestSupport.until, so the highlight
 * checks depend on the order and length of those waits.
 */
package com.calsatro.xxyytbkt.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.Player;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.water.amraudiorecorder.AMRAudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A dialogue: it plays, a tapped sentence plays from its start, a recording of it gets stars. */
@RunWith(RobolectricTestRunner.class)
public class DialogDetailTest {

    /**
     * Kept so a test can run the lifecycle on to pause, stop and destroy after open().
     */
    private ActivityController<DialogDetailActivity> controller;
    private DialogDetailActivity activity;
    /**
     * The activity's private player1, read once in open(); tests read its mediaPlayer for playing
     * state and position.
     */
    private Player player;

    @Before
    public void setUp() throws Exception {
        // The server is started before every test, because opening the screen and the media
        // download checked in storedUserGetsTheMediaFromTheServer both go through it.
        TestSupport.startServer();
        // the dialogue's media lasts 6 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** Opens unit 101's dialogue as the unit list does, and waits until it plays. */
    private void open() throws Exception {
        Intent intent = TestSupport.openUnit(UnitDialogActivity.class, 0);
        // setup() runs create, start and resume, so the activity has already begun loading its
        // media when it returns.
        controller = Robolectric.buildActivity(DialogDetailActivity.class, intent).setup();
        activity = controller.get();
        // player1 is private, hence the reflective read; it has to come after setup so the field
        // is already set.
        player = (Player) field("player1");
        // The time steps in each test are counted from this point, when playback has just begun.
        TestSupport.until(() -> player.mediaPlayer.isPlaying());
    }

    private Object field(String name) throws Exception {
        // getDeclaredField only sees fields declared on DialogDetailActivity itself, not inherited
        // ones.
        Field field = DialogDetailActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /** The row of sentence i, as the list shows it now. */
    View row(int i) {
        // A null convertView makes the adapter inflate a fresh row, so the result reflects the
        // bean data at call time even if the list has not redrawn; this row is detached, so it is
        // read here but never clicked.
        return activity.listview.getAdapter().getView(i, null, activity.listview);
    }

    boolean highlighted(int i) {
        // A sentence counts as highlighted only when its tv1 colour equals #FE825A exactly; the
        // default or any other colour reads as not highlighted.
        return ((TextView) row(i).findViewById(R.id.tv1)).getCurrentTextColor() == Color.parseColor("#FE825A");
    }

    int stars(int i) {
        int n = 0;
        // Counts the three star views that are VISIBLE, so the result runs from 0 to 3; GONE and
        // INVISIBLE both count as hidden.
        for (int id : new int[]{R.id.iv_s4, R.id.iv_s5, R.id.iv_s6}) {
            n += row(i).findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void storedUserGetsTheMediaFromTheServer() throws Exception {
        // The user is flagged as stored before the screen opens, so the activity takes the path
        // that fetches the media file, which must then be non-empty in the files directory.
        MyApplication.m_User.m_olduser = true;
        open();
        assertTrue(new File(activity.getFilesDir(), "d_101_1.mp3").length() > 0);
    }

    @Test
    public void playTapRecordAndGetStars() throws Exception {
        open();
        assertEquals("Hi, Tom. I'm Lily.", ((TextView) row(1).findViewById(R.id.tv1)).getText().toString());
        // At 1 s the media is inside the first sentence, so row 0 is highlighted.
        TestSupport.later(1000);
        assertTrue(highlighted(0));

        // tap the second sentence: playback goes on from its start
        activity.listview.getChildAt(1).findViewById(R.id.ll1).performClick();
        // The second sentence starts at 2 s, so after the tap and the 500 ms wait the position
        // lands between 2000 and 2500 ms.
        TestSupport.later(500);
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));
        int position = player.mediaPlayer.getCurrentPosition();
        assertTrue(position >= 2000 && position <= 2500);

        // record it (the take's bytes stand for the microphone), stop, and the score shows as stars
        View record = activity.findViewById(R.id.record_ib);
        // The first tap starts a take, and the dialogue stops playing while it records.
        record.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        // The bytes go to the recorder's own file path between the two taps, so the second tap
        // finds a non-empty take to send for scoring.
        Files.write(Paths.get(((AMRAudioRecorder) field("mRecorder")).getAudioFilePath()), "take 9".getBytes());
        record.performClick();
        // Scoring arrives asynchronously; 85 is at least 80 and so shows three stars.
        TestSupport.until(() -> activity.dialogbean.getDatalist().get(1).getScore() != null);
        assertEquals(85, (int) activity.dialogbean.getDatalist().get(1).getScore());
        assertEquals(3, stars(1));
        // The take button hf_iv shows on the recorded row, while row 0, never recorded, keeps its
        // score area hidden.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.hf_iv).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.score_ll).getVisibility());

        // replay the take
        TestSupport.later(100);
        // ll2 on the recorded row replays the take, which sets that sentence's if_playing_record
        // flag.
        activity.listview.getChildAt(1).findViewById(R.id.ll2).performClick();
        TestSupport.later(100);
        assertTrue(activity.dialogbean.getDatalist().get(1).isIf_playing_record());
    }

    /** Records a take of the second sentence, which then plays back and is sent for scoring. */
    private View recordTakeOfSecondSentence() throws Exception {
        // Sentence 1 is tapped first so that the take belongs to it; the record button is returned
        // so a caller can start another take.
        activity.listview.getChildAt(1).findViewById(R.id.ll1).performClick();
        View record = activity.findViewById(R.id.record_ib);
        record.performClick();
        Files.write(Paths.get(((AMRAudioRecorder) field("mRecorder")).getAudioFilePath()), "take 9".getBytes());
        record.performClick();
        return record;
    }

    @Test
    public void aScoreGoesToTheSentenceRecorded() throws Exception {
        open();
        recordTakeOfSecondSentence();
        // the user cancels the wait and taps the first sentence before the score comes
        ShadowDialog.getLatestDialog().cancel();
        // This taps sentence 0 while the score request is still pending; the score must still land
        // on sentence 1.
        activity.listview.getChildAt(0).findViewById(R.id.ll1).performClick();
        // Waits for either sentence to get a score, so a score that went to sentence 0 would also
        // end the wait and break the asserts below.
        TestSupport.until(() -> activity.dialogbean.getDatalist().get(1).getScore() != null
                || activity.dialogbean.getDatalist().get(0).getScore() != null);
        assertEquals(Integer.valueOf(85), activity.dialogbean.getDatalist().get(1).getScore());
        assertNull(activity.dialogbean.getDatalist().get(0).getScore());
    }

    @Test
    public void aVideoDialogueThatAlsoHasAudioRecordsATappedSentence() throws Exception {
        // The dialog extra of this unit's first dialogue is parsed, given an mp3 name and written
        // back, so the screen opens a video dialogue that also has audio.
        Intent intent = TestSupport.openUnit(UnitDialogActivity.class, 1, 0);
        Dialogs.DatalistBeanX dialogue = JSON.parseObject(intent.getStringExtra("dialog"), Dialogs.DatalistBeanX.class);
        dialogue.setMp3("d_101_1.mp3");
        intent.putExtra("dialog", JSON.toJSONString(dialogue));
        activity = Robolectric.buildActivity(DialogDetailActivity.class, intent).setup().get();
        // In video mode the screen is ready once the video view has a path; player1 is not used
        // here.
        TestSupport.until(() -> shadowOf(activity.videoView).getVideoPath() != null);
        activity.listview.getChildAt(0).findViewById(R.id.ll1).performClick();
        activity.findViewById(R.id.record_ib).performClick();
        assertTrue(((AMRAudioRecorder) field("mRecorder")).isRecording());
    }

    @Test
    public void theSentenceOfATimeIsHighlighted() throws Exception {
        open();
        // sentences: 0.5-2 s, 2-4 s, 4.5-5.8 s
        TestSupport.later(1000);
        assertTrue(highlighted(0));
        TestSupport.later(1000);
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));
        // The waits add up from the start of playback: 1, 2, 4.2, 5 and finally 6.5 s, past the 6
        // s media length.
        TestSupport.later(2200);
        // 4.2 s lies between two sentences: the last one stays
        assertTrue(highlighted(1));
        TestSupport.later(800);
        // 5 s falls inside the third sentence, 4.5-5.8 s.
        assertTrue(highlighted(2));
        assertFalse(highlighted(1));
        TestSupport.later(1500);
        // played to the end: none
        assertFalse(highlighted(2));
    }

    @Test
    public void starsFollowTheScore() throws Exception {
        open();
        // Score and audiopath are set on the bean directly; because row() rebuilds the view, each
        // change shows without a redraw.
        Dialogs.DatalistBeanX.DatalistBean sentence = activity.dialogbean.getDatalist().get(0);
        sentence.setAudiopath("take.amr");
        // With an audiopath but no score yet, the score area stays GONE.
        assertEquals(View.GONE, row(0).findViewById(R.id.score_ll).getVisibility());
        // Pairs of score and expected stars at the bounds: 80 and above gives three, 60 to 79 two,
        // and below 60 one, down to 19.
        int[][] scoreStars = {{100, 3}, {80, 3}, {79, 2}, {60, 2}, {59, 1}, {21, 1}, {19, 1}};
        for (int[] s : scoreStars) {
            sentence.setScore(s[0]);
            assertEquals("score " + s[0], s[1], stars(0));
        }
    }

    @Test
    public void leavingTheDialogueStopsItsAudio() throws Exception {
        open();
        TestSupport.later(1000);
        // left_ll is the back control; the lifecycle then runs to destroy, and 2 s later the
        // dialogue must not be playing again.
        activity.findViewById(R.id.left_ll).performClick();
        controller.pause().stop().destroy();
        TestSupport.later(2000);
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingWhileRecordingEndsTheRecorderAndTheReplay() throws Exception {
        open();
        View record = recordTakeOfSecondSentence(); // the take plays back and is scored
        // The replay player of the take, read before leaving so its state can be checked after
        // destroy.
        MediaPlayer replay = (MediaPlayer) field("mPlayer");
        ShadowDialog.getLatestDialog().cancel();
        record.performClick(); // a second take begins
        AMRAudioRecorder recorder = (AMRAudioRecorder) field("mRecorder");
        activity.findViewById(R.id.left_ll).performClick();
        controller.pause().stop().destroy();
        // Destroying must stop the second take and release the replay player, which the shadow
        // reports as the END state.
        assertFalse(recorder.isRecording());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replay).getState());
        // the first take's score still comes, to a screen that is gone
        TestSupport.until(() -> activity.dialogbean.getDatalist().get(1).getScore() != null);
    }

    @Test
    public void aUnitOfTwoDialoguesOpensThePickedOne() throws Exception {
        // Only the intent's dialog extra is checked here; no screen is opened.
        Intent intent = TestSupport.openUnit(UnitDialogActivity.class, 1, 1);
        assertEquals("Unit 2 Colours: My favourite colour",
                JSON.parseObject(intent.getStringExtra("dialog"), Dialogs.DatalistBeanX.class).getName());
    }
}
