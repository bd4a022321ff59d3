/*
 * Checks the rules LessonVideoMainActivity and LessonVideoMainHPActivity share: both must read the
 * 158 row into equal Question objects, an exercise is current only from its start time until the
 * next one starts, and each of the six exercise types marks answers its own way. read joins the
 * fields compared across screens so one assert shows them all. tap and drop act on the word chips:
 * tap clicks a chip found by its text, while drop long-clicks a chip found by its tag and then
 * sends drag-started and drop events to a target view. Exercises are reached with playTo from
 * LessonVideoTest, which stops the video at the exercise due.
 */
package com.calsatro.xxyytbkt.lesson;

import static com.calsatro.xxyytbkt.lesson.LessonVideoTest.imageOf;
import static com.calsatro.xxyytbkt.lesson.LessonVideoTest.playTo;
import static com.calsatro.xxyytbkt.lesson.LessonVideoTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import quiz.Question;

/** The rules the lesson screens rest on: the 158 row read, when an exercise is due, the answer checks. */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

    /**
     * Putting the fields in one list means a single assertEquals shows every field that differs;
     * optionMediaUrls is compared separately.
     */
    static String read(Question q) {
        return Arrays.asList(q.getType(), q.getQuestion(), q.getAnswer(), q.getChoices(), q.getStartTime(),
                q.getMediaName(), q.getHint(), q.mediaUrl).toString();
    }

    @Test
    public void bothScreensReadThe158RowAlike() throws Exception {
        LessonVideoMainActivity main = LessonVideoTest.open();
        // The landscape screen is built from the main screen's parsed lesson, so both read the
        // same data.
        Intent intent = new Intent(main, LessonVideoMainHPActivity.class).putExtra("lesson", JSON.toJSONString(main.lesson));
        LessonVideoMainHPActivity hp = Robolectric.buildActivity(LessonVideoMainHPActivity.class, intent).setup().get();
        // timeStamps is filled asynchronously and stays null until loaded.
        TestSupport.until(() -> hp.timeStamps != null);
        assertEquals(6, hp.timeStamps.size());
        for (int i = 0; i < 6; i++) {
            Question a = (Question) main.questions.get(i);
            Question b = (Question) hp.timeStamps.get(i);
            assertEquals(read(a), read(b));
            assertEquals(a.optionMediaUrls, b.optionMediaUrls);
        }
        Question choice = (Question) hp.timeStamps.get(3);
        // The question holds text and translation joined by ^; the answer is an option index and
        // the start time is in seconds, both as strings.
        assertEquals("How are you?^你好吗？", choice.getQuestion());
        assertEquals("2", choice.getAnswer());
        assertEquals("8", choice.getStartTime());
        assertEquals("l_fine.wav", choice.getMediaName());
        assertEquals("Look at the apple.", ((Question) hp.timeStamps.get(0)).getHint());
        // Choices for the blank type hold one sentence^word pair per line, separated by CRLF.
        assertEquals("The apple is ___.^apple\r\nThe sky is ___.^sky", ((Question) hp.timeStamps.get(4)).getChoices());
    }

    @Test
    public void anExerciseIsDueFromItsTimeUntilTheNextOne() throws Exception {
        LessonVideoMainActivity activity = LessonVideoTest.open();
        activity.videoPlayer.seekTo(1500);
        TestSupport.until(() -> activity.lastPosition == 1500);
        // At 1.5 s no exercise is current, shown as -1, and the video keeps playing.
        assertEquals(-1, activity.currentIndex);
        assertTrue(activity.videoPlayer.isPlaying());

        playTo(activity.videoPlayer, 6500);
        // At 6.5 s the third exercise, index 2, is current and its sentence panel shows.
        assertEquals(2, activity.currentIndex);
        assertEquals(View.VISIBLE, activity.sentencePanel.getVisibility());
        activity.continueButton.performClick();
        // passed over, the exercises at 8 s and 10 s stay back; the last one has no end
        playTo(activity.videoPlayer, 12500);
        assertEquals(5, activity.currentIndex);
        // Rewinding clears the current exercise to -1 and puts the video at 10500 ms, 2000 before
        // the 12500 it stood at.
        activity.rewindButton.performClick();
        assertEquals(-1, activity.currentIndex);
        assertEquals(10500, activity.videoPlayer.getCurrentPosition());
    }

    static int color(View view, int id) {
        // Resolves a colour resource through the view's resources so it can be compared with
        // getCurrentTextColor.
        return view.getResources().getColor(id);
    }

    static void tap(ViewGroup flow, String word) {
        // Clicks every chip whose text equals word, so a word that appears twice is tapped twice.
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (((TextView) flow.getChildAt(i)).getText().toString().equals(word)) {
                flow.getChildAt(i).performClick();
            }
        }
    }

    /** Drags the chip of word from flow and drops it on target. */
    static void drop(ViewGroup flow, String word, View target) throws Exception {
        // Chips are matched by tag, not text; the long click starts the drag on the chip.
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (word.equals(flow.getChildAt(i).getTag())) {
                flow.getChildAt(i).performLongClick();
            }
        }
        ClipData data = ClipData.newPlainText("", word);
        // The 12-argument obtain is found by reflection; if no method matches, no event is sent
        // and the drop has no effect.
        for (Method m : DragEvent.class.getMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() == 12) {
                // Drag-started comes first, since a view only receives the drop if it accepted the
                // start; only the drop event carries the ClipData with the word.
                for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
                    target.dispatchDragEvent((DragEvent) m.invoke(null, action, 1f, 1f, 0f, 0f, 0, null,
                            data.getDescription(), action == DragEvent.ACTION_DROP ? data : null, null, null, false));
                }
            }
        }
    }

    @Test
    public void eachTypeChecksTheAnswer() throws Exception {
        LessonVideoMainActivity a = LessonVideoTest.open();
        // Expected text colours come from the app's resources rather than fixed values.
        int right = color(a.optionList, R.color.lesson_right);
        int wrong = color(a.optionList, R.color.lesson_wrong);

        // 1: one choice, by index
        playTo(a.videoPlayer, 2500);
        row(a.optionList, 1).findViewById(R.id.text).performClick();
        assertEquals(R.drawable.lesson_right, imageOf(row(a.optionList, 1).findViewById(R.id.icon)));
        // After a right pick, the other options' icons stay INVISIBLE.
        assertEquals(View.INVISIBLE, row(a.optionList, 0).findViewById(R.id.icon).getVisibility());
        a.continueButton.performClick();

        // 2: one picture, by index; the right one shows green, a wrong pick red
        playTo(a.videoPlayer, 4500);
        row(a.pictureGrid, 1).performClick();
        assertEquals(0xFFD83B36, ((ColorDrawable) row(a.pictureGrid, 1).getBackground()).getColor());
        assertEquals(0xFF008000, ((ColorDrawable) row(a.pictureGrid, 0).getBackground()).getColor());
        a.continueButton.performClick();

        // 3: words into the blanks in order
        playTo(a.videoPlayer, 6500);
        // In the order I, Tom, am the first blank is right and the second wrong; reset then
        // empties the blanks for the right order.
        for (String w : new String[]{"I", "Tom", "am"}) {
            tap(a.sentenceWordFlow, w);
        }
        assertEquals(right, ((TextView) a.sentenceBlankFlow.getChildAt(0)).getCurrentTextColor());
        assertEquals(wrong, ((TextView) a.sentenceBlankFlow.getChildAt(1)).getCurrentTextColor());
        a.sentenceResetButton.performClick();
        for (String w : new String[]{"I", "am", "Tom"}) {
            tap(a.sentenceWordFlow, w);
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(right, ((TextView) a.sentenceBlankFlow.getChildAt(i)).getCurrentTextColor());
        }
        a.continueButton.performClick();

        // 4: one choice, by index: a wrong pick also marks the right one
        playTo(a.videoPlayer, 8500);
        row(a.choiceList, 0).findViewById(R.id.text).performClick();
        assertEquals(R.drawable.lesson_wrong, imageOf(row(a.choiceList, 0).findViewById(R.id.icon)));
        assertEquals(R.drawable.lesson_right, imageOf(row(a.choiceList, 2).findViewById(R.id.icon)));
        a.continueButton.performClick();

        // 5: a word into each sentence; submit shows the answer under a wrong one
        playTo(a.videoPlayer, 10500);
        // Blue on sentence 0 and red on sentence 1 is the wrong way round, so submit shows the
        // answer under row 0.
        drop(a.blankWordFlow, "blue", row(a.blankList, 0));
        drop(a.blankWordFlow, "red", row(a.blankList, 1));
        a.blankSubmitButton.performClick();
        assertEquals(View.VISIBLE, row(a.blankList, 0).findViewById(R.id.answer).getVisibility());
        a.blankResetButton.performClick();
        drop(a.blankWordFlow, "red", row(a.blankList, 0));
        drop(a.blankWordFlow, "blue", row(a.blankList, 1));
        a.blankSubmitButton.performClick();
        assertEquals(View.GONE, row(a.blankList, 0).findViewById(R.id.answer).getVisibility());
        assertEquals(View.GONE, row(a.blankList, 1).findViewById(R.id.answer).getVisibility());
        a.continueButton.performClick();

        // 6: a word onto each picture; submit colours each word
        playTo(a.videoPlayer, 12500);
        // Dog on picture 0 is wrong and is coloured with the wrong colour after submit; after
        // reset the swapped order colours both words right.
        drop(a.wordFlow, "dog", row(a.wordGrid, 0));
        drop(a.wordFlow, "cat", row(a.wordGrid, 1));
        a.wordSubmitButton.performClick();
        assertEquals(wrong, ((TextView) row(a.wordGrid, 0).findViewById(R.id.text)).getCurrentTextColor());
        a.wordResetButton.performClick();
        drop(a.wordFlow, "cat", row(a.wordGrid, 0));
        drop(a.wordFlow, "dog", row(a.wordGrid, 1));
        a.wordSubmitButton.performClick();
        assertEquals(right, ((TextView) row(a.wordGrid, 0).findViewById(R.id.text)).getCurrentTextColor());
        assertEquals(right, ((TextView) row(a.wordGrid, 1).findViewById(R.id.text)).getCurrentTextColor());
    }
}
