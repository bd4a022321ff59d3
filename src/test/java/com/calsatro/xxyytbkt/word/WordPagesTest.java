/*
 * Robolectric tests of the pager that shows a unit's words, each word's pages and its exercises.
 * setUp starts the test server, grants RECORD_AUDIO and stores book 1. openUnit builds
 * WordActivity from the intent TestSupport.openUnit returns for the unit list's first entry, and
 * page() moves the pager and waits for the visible fragment, keeping it in shown. The tests walk
 * through the detail, read, spell and exercise pages, check the page order, rebuild the activity
 * as a rotation would, and check WordSpellFragment's static spelling check.
 */
package com.calsatro.xxyytbkt.word;

import static com.calsatro.xxyytbkt.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.view.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** A unit's words, each word's pages and its exercises. */
@RunWith(RobolectricTestRunner.class)
public class WordPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so that pagesComeBackAfterARotation can recreate the activity.
     */
    private ActivityController<WordActivity> controller;
    private WordActivity activity;
    private CustomViewPager pager;
    /**
     * Set by page(). The recording check casts it to WordReadFragment, so it must hold the read
     * page at that point.
     */
    private Fragment shown;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Granted so that the record button on the read page is not stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SharedUtils.putBookId(app, "1");
        SharedUtils.putBook(app, "{\"id\":\"1\",\"sale_price\":\"2900\"}");
    }

    /** Opens the words of unit 101 of book 1 from the unit list. */
    private void openUnit() throws Exception {
        Intent intent = TestSupport.openUnit(UnitActivity.class, 0);
        // setup() drives the activity through create, start and resume before the pager is looked
        // up.
        controller = buildActivity(WordActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
    }

    /** The view of the page shown now. */
    private View page(int position) throws Exception {
        // Without smooth scrolling, so the page is selected at once.
        pager.setCurrentItem(position, false);
        // Cleared so that a fragment found by an earlier call is never taken as the current page.
        shown = null;
        // Waits for a fragment that has a view and a user-visible hint. This relies on only the
        // current page having that hint; if several match, the last one listed wins.
        until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getUserVisibleHint()) {
                    shown = f;
                }
            }
            return shown != null;
        });
        return shown.getView();
    }

    private static String text(View page, int id) {
        // Fails with a ClassCastException or NullPointerException if the id is missing or does not
        // name a TextView.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void wordPagesAndAnExerciseAnsweredWrongThenRight() throws Exception {
        openUnit();
        View detail = page(0);
        assertEquals("hello", text(detail, R.id.en_tv));
        assertEquals("你好", text(detail, R.id.zh_tv));
        detail.findViewById(R.id.next_bt).performClick();
        assertEquals(1, pager.getCurrentItem());

        View read = page(1);
        assertEquals("hello", text(read, R.id.en_tv));
        // Two clicks on the record button must leave a recording path on the fragment's first
        // word.
        read.findViewById(R.id.record_iv).performClick();
        read.findViewById(R.id.record_iv).performClick();
        assertNotNull(((WordReadFragment) shown).words.get(0).record_path);
        read.findViewById(R.id.replay_iv).performClick();

        View spell = page(2);
        ((EditText) spell.findViewById(R.id.spell_et)).setText("helo");
        spell.findViewById(R.id.check_bt).performClick();
        // The local variable shadows the shown field from here on.
        Spanned shown = (Spanned) ((TextView) spell.findViewById(R.id.result_tv)).getText();
        assertEquals("hello", shown.toString());
        // letters("hello", "helo") gives true, true, true, false, false: h, e and l match, then l
        // is set against o. The result therefore paints index 3, the second l, red.
        assertEquals(Color.RED, shown.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());

        // type 1: the word's picture; choose the word among the first type 1 exercise's options
        LinearLayout options = page(3).findViewById(R.id.options_ll);
        // The first type 1 exercise has three options; the first is the wrong word "goodbye" and
        // the second is the right one.
        assertEquals(3, options.getChildCount());
        View wrong = options.getChildAt(0);
        View right = options.getChildAt(1);
        assertEquals("goodbye", ((TextView) wrong).getText().toString());
        wrong.performClick();
        // A wrong choice turns the option's background to a red ColorDrawable, and the right one
        // then turns green.
        assertEquals(Color.RED, ((ColorDrawable) wrong.getBackground()).getColor());
        right.performClick();
        assertEquals(Color.GREEN, ((ColorDrawable) right.getBackground()).getColor());

        // type 5: the word with its letter left out
        assertEquals("h_llo", text(page(7), R.id.prompt_tv));
    }

    @Test
    public void firstExerciseOfEachTypeIsKept() throws Exception {
        openUnit();
        // hello: 3 pages + types 1 to 6 (its second type 1 left out); goodbye 3 + 3; name 3 + 2
        PagerAdapter adapter = pager.getAdapter();
        // 20 = hello 3 + 6 = 9, goodbye 3 + 3 = 6, name 3 + 2 = 5.
        assertEquals(20, adapter.getCount());
        // Hello's nine pages, followed by goodbye's detail page at index 9.
        Class<?>[] hello = {WordDetailFragment.class, WordReadFragment.class, WordSpellFragment.class,
                WordExerciseType1Fragment.class, WordExerciseType2Fragment.class, WordExerciseType3Fragment.class,
                WordExerciseType4Fragment.class, WordExerciseType5Fragment.class, WordExerciseType6Fragment.class,
                WordDetailFragment.class};
        Class<?>[] pages = new Class<?>[hello.length];
        for (int i = 0; i < hello.length; i++) {
            // Only the class of each adapter item is compared, not its content.
            pages[i] = ((WordActivity.MyFragmentAdapter) adapter).getItem(i).getClass();
        }
        assertArrayEquals(hello, pages);
    }

    @Test
    public void pagesComeBackAfterARotation() throws Exception {
        openUnit();
        page(3);
        // recreate() builds a new activity, so the pager must be looked up again before pages are
        // read.
        activity = controller.recreate().get();
        pager = activity.findViewById(R.id.viewPager);
        // After the rebuild, the type 1 options, the type 5 prompt and the next button must still
        // work as before.
        assertEquals(3, ((LinearLayout) page(3).findViewById(R.id.options_ll)).getChildCount());
        assertEquals("h_llo", text(page(7), R.id.prompt_tv));
        page(0).findViewById(R.id.next_bt).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void spellingIsCheckedLetterByLetter() {
        boolean[] letters = WordSpellFragment.letters("hello", "helo");
        assertArrayEquals(new boolean[]{true, true, true, false, false}, letters);
        // Surrounding spaces and letter case are ignored, but an extra letter or empty input is
        // not a correct spelling.
        assertTrue(WordSpellFragment.spelled("hello", " Hello "));
        assertFalse(WordSpellFragment.spelled("hello", "hellos"));
        assertFalse(WordSpellFragment.spelled("hello", ""));
    }
}
