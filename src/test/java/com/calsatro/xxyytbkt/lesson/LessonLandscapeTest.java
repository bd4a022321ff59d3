/*
 * Covers the hand-off from LessonVideoMainActivity to its landscape screen
 * LessonVideoMainHPActivity, reusing open, playTo, row and imageOf from LessonVideoTest. The first
 * test follows one play position through both screens: it goes out as the intent's nowstime extra,
 * the landscape player resumes from it, and leaving the landscape screen stores the new time
 * through PrefsUtil. The second test opens the second lesson in landscape, answers its choices in
 * order and checks that each choice's subtitle belongs to that choice and shows only after the
 * answer tap. Both tests move the shadowed players by seeking and waiting rather than by real
 * playback.
 */
package com.calsatro.xxyytbkt.lesson;

import static com.calsatro.xxyytbkt.lesson.LessonVideoTest.imageOf;
import static com.calsatro.xxyytbkt.lesson.LessonVideoTest.playTo;
import static com.calsatro.xxyytbkt.lesson.LessonVideoTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detail link opens the lesson in landscape, which plays on from the same time. */
@RunWith(RobolectricTestRunner.class)
public class LessonLandscapeTest {

    @Test
    public void detailLinkOpensTheLessonInLandscapeAtTheSameTime() throws Exception {
        LessonVideoMainActivity lesson = LessonVideoTest.open();
        lesson.videoPlayer.seekTo(1000);
        // lastPosition is updated by the screen's own progress tracking, so waiting on it makes
        // sure the screen has seen the seek before the link is used.
        TestSupport.until(() -> lesson.lastPosition == 1000);
        lesson.detailLink.performClick();
        // Opening the landscape screen pauses this screen's video.
        assertFalse(lesson.videoPlayer.isPlaying());
        Intent intent = shadowOf(lesson).getNextStartedActivity();
        assertEquals(LessonVideoMainHPActivity.class.getName(), intent.getComponent().getClassName());
        // A default of -1 means a missing nowstime extra shows up as a mismatch.
        assertEquals(1000, intent.getIntExtra("nowstime", -1));

        LessonVideoMainHPActivity hp = Robolectric.buildActivity(LessonVideoMainHPActivity.class, intent).setup().get();
        TestSupport.until(() -> hp.videoPlayer.isPlaying());
        assertEquals(shadowOf(lesson.videoPlayer).getVideoPath(), shadowOf(hp.videoPlayer).getVideoPath());
        // The 150 ms tolerance allows for playback between the start and this check.
        assertEquals(1000, hp.videoPlayer.getCurrentPosition(), 150);
        // Gives the landscape video a 20 s duration, long enough for the seek targets below.
        shadowOf(hp.videoPlayer).setDuration(20000);

        // the type 4 exercise at 8 s: the user picks the right answer and sees the translation
        playTo(hp.videoPlayer, 8500);
        assertEquals(View.VISIBLE, hp.controlLayout.getVisibility());
        assertEquals(View.VISIBLE, hp.choiceLayout.getVisibility());
        assertEquals("How are you?", hp.choiceQuestionView.getText().toString());
        assertEquals(View.VISIBLE, hp.audioButton.getVisibility());
        // Option 2 is the right answer here, so its own icon shows lesson_right.
        row(hp.choiceOptionList, 2).findViewById(R.id.text).performClick();
        assertEquals(R.drawable.lesson_right, imageOf(row(hp.choiceOptionList, 2).findViewById(R.id.icon)));
        assertEquals(View.VISIBLE, hp.choiceSecondView.getVisibility());
        assertEquals("你好吗？", hp.choiceSecondView.getText().toString());

        // Resume restarts the video and hides the control layout.
        hp.resumeButton.performClick();
        assertTrue(hp.videoPlayer.isPlaying());
        assertEquals(View.GONE, hp.controlLayout.getVisibility());

        // back: the lesson screen gets the landscape screen's time
        hp.videoPlayer.seekTo(9000);
        // Back finishes the screen and saves the time under this lesson as the string "9000".
        hp.backView.performClick();
        assertTrue(hp.isFinishing());
        assertEquals("9000", PrefsUtil.getPlayPosition(hp, hp.lesson));
    }

    @Test
    public void eachChoiceShowsOnlyItsOwnSubtitleAndOnlyAfterTheTap() throws Exception {
        TestSupport.startServer();
        // Index 1 opens the second lesson, whose exercises fall at 3, 6, 9, 12 and 15 s.
        Intent intent = TestSupport.openUnit(UnitLessonActivity.class, 1);
        LessonVideoMainActivity lesson = Robolectric.buildActivity(LessonVideoMainActivity.class, intent).setup().get();
        TestSupport.until(() -> lesson.videoPlayer.isPlaying());
        lesson.detailLink.performClick();
        Intent detail = shadowOf(lesson).getNextStartedActivity();
        LessonVideoMainHPActivity hp = Robolectric.buildActivity(LessonVideoMainHPActivity.class, detail).setup().get();
        TestSupport.until(() -> hp.videoPlayer.isPlaying());
        shadowOf(hp.videoPlayer).setDuration(20000);

        // the choices at 3 s and 6 s, with subtitles, answered
        playTo(hp.videoPlayer, 3500);
        // The 3 s exercise uses the sort list; the tap puts its subtitle in answerHintView.
        row(hp.sortOptionList, 0).findViewById(R.id.text).performClick();
        assertEquals("哪个是红色的？", hp.answerHintView.getText().toString());
        hp.resumeButton.performClick();
        playTo(hp.videoPlayer, 6500);
        row(hp.choiceOptionList, 1).findViewById(R.id.text).performClick();
        hp.resumeButton.performClick();

        // 9 s: the subtitle waits for the tap
        playTo(hp.videoPlayer, 9500);
        // Before the tap the choice subtitle is GONE, even though the earlier choices were
        // answered.
        assertEquals(View.GONE, hp.choiceSecondView.getVisibility());
        row(hp.choiceOptionList, 0).findViewById(R.id.text).performClick();
        assertEquals(View.VISIBLE, hp.choiceSecondView.getVisibility());
        assertEquals("天空是蓝色的吗？", hp.choiceSecondView.getText().toString());
        hp.resumeButton.performClick();

        // 12 s and 15 s have no subtitle, and none shows after the tap
        playTo(hp.videoPlayer, 12500);
        row(hp.choiceOptionList, 1).findViewById(R.id.text).performClick();
        // A choice without a subtitle leaves the text empty after the tap.
        assertEquals("", hp.choiceSecondView.getText().toString());
        hp.resumeButton.performClick();
        playTo(hp.videoPlayer, 15500);
        assertEquals(View.GONE, hp.answerHintView.getVisibility());
        row(hp.sortOptionList, 1).findViewById(R.id.text).performClick();
        assertEquals("", hp.answerHintView.getText().toString());
    }
}
