/*
 * Drives LessonVideoMainActivity from the intent the unit list builds, against the test server,
 * and holds the static helpers the other lesson tests import. open() stores its controller in
 * screen so a test can run the lifecycle later, and playTo seeks, waits until the player stops at
 * the exercise due, then gives the screen 1.5 s to show it. row measures and lays a list out at a
 * fixed 720 by 2000 size so its children exist without a window, and imageOf turns an icon into
 * the drawable resource it came from. The tests cover the cached video, the exercise panels,
 * lesson navigation, restoring a paused screen, streaming a video the server cannot hand over,
 * seek bar scaling, the trial price dialog and a refused lessons call.
 */
package com.calsatro.xxyytbkt.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.entity.Err;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.BaseDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** A lesson of unit 101 opened as the unit list opens it: it plays, stops at exercises, resumes. */
@RunWith(RobolectricTestRunner.class)
public class LessonVideoTest {

    /** The screen open() opened last. */
    static ActivityController<LessonVideoMainActivity> screen;

    /** Opens the first lesson of unit 101 from the unit list and waits until its video plays. */
    static LessonVideoMainActivity open() throws Exception {
        // Started here because tests in the other lesson classes call open() without any setup of
        // their own.
        TestSupport.startServer();
        Intent intent = TestSupport.openUnit(UnitLessonActivity.class, 0);
        LessonVideoMainActivity activity = (screen = Robolectric.buildActivity(LessonVideoMainActivity.class, intent).setup()).get();
        TestSupport.until(() -> activity.videoPlayer.isPlaying());
        // A 20 s duration goes past the 12.5 s, the furthest point the first lesson's tests seek
        // to.
        shadowOf(activity.videoPlayer).setDuration(20000);
        return activity;
    }

    /** Plays to ms and lets the exercise due there come up. */
    static void playTo(MyVideoPlayer player, int ms) throws Exception {
        player.seekTo(ms);
        // The player stops once the seek reaches a due exercise; the extra 1.5 s lets the screen
        // bring up its panel.
        TestSupport.until(() -> !player.isPlaying());
        TestSupport.later(1500);
    }

    static View row(AbsListView list, int position) {
        // A list creates child views only during layout; getChildAt counts from the first visible
        // row, which is row 0 at this size.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(position);
    }

    static int imageOf(ImageView view) {
        // Gives the resource id the drawable was created from, so icons compare as R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lessonPlaysStopsAtExercisesAndResumes() throws Exception {
        LessonVideoMainActivity activity = open();
        assertEquals("Lesson 1 Hello", activity.titleText.getText().toString());
        ShadowVideoView video = shadowOf(activity.videoPlayer);
        // The cached path is the cache directory, the current book id and the lesson's file name.
        String cached = MyApplication.m_cachepath + MyApplication.m_User.m_CurBookid + "_l_lesson1.mp4";
        assertEquals(cached, video.getVideoPath());
        assertTrue(new File(cached).exists());
        assertEquals(3, activity.lessonListView.getAdapter().getCount());

        // the first exercise (type 1, at 2 s): the apple is red, the user picks blue
        playTo(activity.videoPlayer, 2500);
        assertEquals(View.VISIBLE, activity.questionContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.optionPanel.getVisibility());
        assertEquals("What colour is the apple?", activity.optionTitle.getText().toString());
        row(activity.optionList, 0).findViewById(R.id.text).performClick();
        View picked = row(activity.optionList, 0);
        // A wrong pick marks its own icon lesson_wrong and also marks the right option with
        // lesson_right.
        assertEquals(R.drawable.lesson_wrong, imageOf(picked.findViewById(R.id.icon)));
        assertEquals(R.drawable.lesson_right, imageOf(row(activity.optionList, 1).findViewById(R.id.icon)));
        assertEquals(View.VISIBLE, activity.optionTranslation.getVisibility());

        // continue: the video goes on from where it stopped
        activity.continueButton.performClick();
        assertTrue(activity.videoPlayer.isPlaying());
        assertEquals(View.GONE, activity.questionContainer.getVisibility());
        // The video resumes from the stopped position; 150 ms allows for playback since continue.
        assertEquals(2500, activity.videoPlayer.getCurrentPosition(), 150);

        // the second exercise (type 2, at 4 s): the user taps the cat, which is right
        playTo(activity.videoPlayer, 4500);
        assertEquals(View.VISIBLE, activity.picturePanel.getVisibility());
        assertEquals(View.GONE, activity.optionPanel.getVisibility());
        row(activity.pictureGrid, 0).performClick();
        assertEquals("This is a cat.", activity.pictureTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.pictureAudioLayout.getVisibility());
        activity.continueButton.performClick();
        assertTrue(activity.videoPlayer.isPlaying());
        assertFalse(activity.picturePanel.getVisibility() == View.VISIBLE);

        // the lessons tab: the third lesson needs the book bought, the second one opens
        row(activity.lessonListView, 2).performClick();
        assertEquals(PayDemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening another lesson finishes this screen instead of leaving it below the new one.
        row(activity.lessonListView, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1012", JSON.parseObject(next.getStringExtra("lesson"), Lesson.class).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLessonComesBackToItsOwnTimeStaysAtAnOpenExerciseAndEndsItsTimer() throws Exception {
        LessonVideoMainActivity first = open();
        // Saved locally because screen only holds whichever screen open() built last.
        ActivityController<LessonVideoMainActivity> firstScreen = screen;
        playTo(first.videoPlayer, 2500);
        firstScreen.pause();
        // meanwhile another lesson plays to 2 s and is left
        Intent intent = TestSupport.openUnit(UnitLessonActivity.class, 1);
        ActivityController<LessonVideoMainActivity> secondScreen = Robolectric.buildActivity(LessonVideoMainActivity.class, intent).setup();
        TestSupport.until(() -> secondScreen.get().videoPlayer.isPlaying());
        // The second lesson's seek and pause must not move the first one's time.
        secondScreen.get().videoPlayer.seekTo(2000);
        secondScreen.pause();

        firstScreen.resume();
        // On resume the first screen is back at its own 2500 ms, still stopped with its exercise
        // open.
        assertEquals(2500, first.videoPlayer.getCurrentPosition());
        assertFalse(first.videoPlayer.isPlaying());
        assertEquals(View.VISIBLE, first.optionPanel.getVisibility());

        // left for good, the player's timer ticks no more
        firstScreen.pause().stop().destroy();
        // The scheduled time of the last run stays the same over 300 ms only if the task has
        // stopped running after destroy.
        long lastTick = first.videoPlayer.progressTask.scheduledExecutionTime();
        Thread.sleep(300);
        assertEquals(lastTick, first.videoPlayer.progressTask.scheduledExecutionTime());
    }

    @Test
    public void aSecondChoiceKeepsItsTranslationForTheTap() throws Exception {
        TestSupport.startServer();
        Intent intent = TestSupport.openUnit(UnitLessonActivity.class, 1);
        LessonVideoMainActivity activity = Robolectric.buildActivity(LessonVideoMainActivity.class, intent).setup().get();
        TestSupport.until(() -> activity.videoPlayer.isPlaying());
        shadowOf(activity.videoPlayer).setDuration(20000);
        // the choice at 6 s answered, the one at 9 s keeps its translation for the tap
        playTo(activity.videoPlayer, 6500);
        // Answers the choice at 6 s so that the next check is on the choice after it.
        row(activity.choiceList, 1).findViewById(R.id.text).performClick();
        activity.continueButton.performClick();
        playTo(activity.videoPlayer, 9500);
        assertEquals(View.GONE, activity.choiceTranslation.getVisibility());
    }

    @Test
    public void aVideoTheServerCannotHandOverIsStreamedOnBothScreens() throws Exception {
        TestSupport.startServer();
        Intent intent = TestSupport.openUnit(UnitLessonActivity.class, 0);
        Lesson lesson = JSON.parseObject(intent.getStringExtra("lesson"), Lesson.class);
        // Both the file name and the url point to a file the server cannot hand over.
        lesson.setAudio("l_none.mp4");
        lesson.audiourl = lesson.audiourl.replace("l_lesson1.mp4", "l_none.mp4");
        intent.putExtra("lesson", JSON.toJSONString(lesson));
        LessonVideoMainActivity activity = Robolectric.buildActivity(LessonVideoMainActivity.class, intent).setup().get();
        TestSupport.until(() -> activity.videoPlayer.isPlaying());
        // No dialog stays up, and the player streams from the lesson url with the file name added
        // as a filename parameter.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(lesson.audiourl + "&filename=l_none.mp4", shadowOf(activity.videoPlayer).getVideoPath());

        activity.detailLink.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        LessonVideoMainHPActivity hp = Robolectric.buildActivity(LessonVideoMainHPActivity.class, detail).setup().get();
        TestSupport.until(() -> hp.videoPlayer.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The landscape screen streams the same url the same way.
        assertEquals(lesson.audiourl + "&filename=l_none.mp4", shadowOf(hp.videoPlayer).getVideoPath());
    }

    @Test
    public void aLongVideoShowsAndSeeksItsProgress() throws Exception {
        // The stored book's sale price is 2905, which the trial test shows as ¥29.05.
        SharedUtils.putBook(RuntimeEnvironment.getApplication(), "{\"id\":\"1\",\"sale_price\":\"2905\"}");
        LessonVideoMainActivity activity = open();
        shadowOf(activity.videoPlayer).setDuration(3000000);
        activity.videoPlayer.seekTo(2400000);
        TestSupport.until(() -> activity.lastPosition == 2400000);
        // Progress is position over duration on a 1000-step scale: 2,400,000 / 3,000,000 = 0.8, so
        // 800.
        assertEquals(800, activity.seekBar.getProgress());

        // a tap at nine tenths of the bar seeks to 45 minutes
        SeekBar bar = activity.seekBar;
        // The track is 1000 px wide inside the padding, so x = paddingLeft + 900 is nine tenths:
        // 0.9 × 3,000,000 = 2,700,000 ms.
        bar.layout(0, 0, 1000 + bar.getPaddingLeft() + bar.getPaddingRight(), 40);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getPaddingLeft() + 900, 20, 0));
        }
        assertEquals(2700000, activity.videoPlayer.getCurrentPosition());
    }

    @Test
    public void trialOfferShowsTheCentsOfThePrice() throws Exception {
        SharedUtils.putBook(RuntimeEnvironment.getApplication(), "{\"id\":\"1\",\"sale_price\":\"2905\"}");
        LessonVideoMainActivity activity = open();
        shadowOf(activity.videoPlayer).setDuration(200000);
        // Seeking to 181 s of a 200 s video brings up the trial dialog, whose message ends with
        // the price in yuan and cents.
        activity.videoPlayer.seekTo(181000);
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog2);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("¥29.05"));
    }

    @Test
    public void aRefusedLessonsCallOpensNothing() throws Exception {
        TestSupport.startServer();
        UnitLessonActivity units = Robolectric.buildActivity(UnitLessonActivity.class).setup().get();
        // A message with what -172 and an Err as its object goes straight to the lessons handler,
        // with no server call.
        units.lessonHandler.sendMessage(units.lessonHandler.obtainMessage(-172, new Err()));
        // The short wait lets the handler run before checking that no activity started.
        TestSupport.later(10);
        assertNull(shadowOf(units).getNextStartedActivity());
    }
}
