package com.calsatro.xxyytbkt.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** A lesson of unit 101 opened as the unit list opens it: it plays, stops at exercises, resumes. */
@RunWith(RobolectricTestRunner.class)
public class LessonVideoTest {

    /** Opens the first lesson of unit 101 from the unit list and waits until its video plays. */
    static LessonVideoMainActivity open() throws Exception {
        TestSupport.startServer();
        Intent intent = TestSupport.openUnit(UnitLessonActivity.class, 0);
        LessonVideoMainActivity activity = Robolectric.buildActivity(LessonVideoMainActivity.class, intent).setup().get();
        TestSupport.until(() -> activity.videoPlayer.isPlaying());
        shadowOf(activity.videoPlayer).setDuration(20000);
        return activity;
    }

    /** Plays to ms and lets the exercise due there come up. */
    static void playTo(MyVideoPlayer player, int ms) throws Exception {
        player.seekTo(ms);
        TestSupport.until(() -> !player.isPlaying());
        TestSupport.later(1500);
    }

    static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.getChildAt(position);
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lessonPlaysStopsAtExercisesAndResumes() throws Exception {
        LessonVideoMainActivity activity = open();
        assertEquals("Lesson 1 Hello", activity.titleText.getText().toString());
        ShadowVideoView video = shadowOf(activity.videoPlayer);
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
        assertEquals(R.drawable.lesson_wrong, imageOf(picked.findViewById(R.id.icon)));
        assertEquals(R.drawable.lesson_right, imageOf(row(activity.optionList, 1).findViewById(R.id.icon)));
        assertEquals(View.VISIBLE, activity.optionTranslation.getVisibility());

        // continue: the video goes on from where it stopped
        activity.continueButton.performClick();
        assertTrue(activity.videoPlayer.isPlaying());
        assertEquals(View.GONE, activity.questionContainer.getVisibility());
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
        row(activity.lessonListView, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("1012", JSON.parseObject(next.getStringExtra("lesson"), Lesson.class).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trialOfferShowsTheCentsOfThePrice() throws Exception {
        SharedUtils.putBook(RuntimeEnvironment.getApplication(), "{\"id\":\"1\",\"sale_price\":\"2905\"}");
        LessonVideoMainActivity activity = open();
        shadowOf(activity.videoPlayer).setDuration(200000);
        activity.videoPlayer.seekTo(181000);
        TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog2);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("¥29.05"));
    }

    @Test
    public void aRefusedLessonsCallOpensNothing() throws Exception {
        TestSupport.startServer();
        UnitLessonActivity units = Robolectric.buildActivity(UnitLessonActivity.class).setup().get();
        units.lessonHandler.sendMessage(units.lessonHandler.obtainMessage(-172, new Err()));
        TestSupport.later(10);
        assertNull(shadowOf(units).getNextStartedActivity());
    }
}
