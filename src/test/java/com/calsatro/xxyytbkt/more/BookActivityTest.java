/*
 * Exercises the book-category screen against the local test server: `open` builds `BookActivity`
 * and waits until its first category list has arrived. `reply` then feeds category-list messages
 * straight to the activity's handler, so each assertion sees the screen as rebuilt by that
 * message. `rows` reads the grade types currently listed. The first test follows a grade type
 * through to the book-choice screen. The second checks how rows group into categories, which
 * category is chosen by default, and the error toast.
 */
package com.calsatro.xxyytbkt.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.book.BookActivity;
import com.calsatro.xxyytbkt.book.BookDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

    /**
     * Starts the test server before the activity, because `setup()` runs `onCreate`, which asks it
     * for categories. The adapter is only set once that answer is handled, so waiting for it means
     * the default category's grade types are listed.
     */
    private static BookActivity open() throws Exception {
        TestSupport.startServer();
        BookActivity a = Robolectric.buildActivity(BookActivity.class).setup().get();
        TestSupport.until(() -> a.listView.getAdapter() != null);
        return a;
    }

    /**
     * Joins the adapter's items with single spaces. An empty adapter yields "", and `trim` drops
     * the trailing space, so two items read as "a b".
     */
    private static String rows(BookActivity a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.listView.getAdapter().getCount(); i++) {
            s.append(a.listView.getAdapter().getItem(i)).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Calls `handleMessage` directly instead of sending the message, so the screen is rebuilt
     * before `reply` returns and no looper needs to run.
     */
    private static void reply(BookActivity a, int what, Object obj) {
        a.messageHandler.handleMessage(Message.obtain(a.messageHandler, what, obj));
    }

    /** The categories from book_type, the default one's grade types, a grade type opens book choice for it. */
    @Test
    public void gradeTypeOpensBookChoice() throws Exception {
        BookActivity a = open();
        assertEquals("请选择类别", a.titleView.getText().toString());
        // Each category adds two children, its header and a divider, so two categories give 4.
        assertEquals(4, a.categoryLayout.getChildCount()); // 初中, 小学, each with a divider
        assertEquals("小学", rows(a));

        // Robolectric lays out no list rows by itself; populating them is what makes
        // `getChildAt(0)` a real row that can be clicked.
        shadowOf(a.listView).populateItems();
        a.listView.getChildAt(0).findViewById(R.id.item_text).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小学", next.getStringExtra("gradetype"));

        // Builds the next screen from the intent the click started, so it gets the same
        // "gradetype" extra the activity would.
        BookDetailActivity choice = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
        ListView books = choice.findViewById(R.id.listview);
        TestSupport.until(() -> books.getAdapter() != null);
        assertEquals(1, books.getAdapter().getCount());
    }

    /** Rows group into one header per run of a category; the default is the last one holding 小学, else the first. */
    @Test
    public void categoriesGroupedWithDefault() throws Exception {
        BookActivity a = open();
        // The rows form four runs of a category (人教版 ×3, 小学英语, 初中英语, 小学拓展), giving 4 headers plus
        // 4 dividers = 8 children. 小学拓展 is the last category holding 小学, so it is the default and
        // lists 六年级. Its header is child 6, since headers sit at 0, 2, 4 and 6.
        reply(a, 104, new JSONArray("[[\"人教版\",\"三年级\"],[\"人教版\",\"四年级\"],[\"人教版\",\"三年级\"],"
                + "[\"小学英语\",\"五年级\"],[\"初中英语\",\"七年级\"],[\"小学拓展\",\"六年级\"]]"));
        assertEquals(8, a.categoryLayout.getChildCount());
        assertEquals("六年级", rows(a));
        TextView chosen = (TextView) a.categoryLayout.getChildAt(6);
        assertEquals("小学拓展", chosen.getText().toString());
        assertEquals(a.getResources().getColor(R.color.text_selected), chosen.getCurrentTextColor());

        // The first header is 人教版. Its repeated 三年级 row is listed once, giving "三年级 四年级". The
        // earlier default header drops back to the normal colour.
        a.categoryLayout.getChildAt(0).performClick();
        assertEquals("三年级 四年级", rows(a));
        assertEquals(a.getResources().getColor(R.color.text_normal), chosen.getCurrentTextColor());

        // Neither A nor B holds 小学, so the first category, A, is the default.
        reply(a, 104, new JSONArray("[[\"A\",\"x\"],[\"B\",\"y\"]]"));
        assertEquals("x", rows(a));

        // a category may open with the grade type that closed the one before it
        reply(a, 104, new JSONArray("[[\"A\",\"x\"],[\"A\",\"y\"],[\"B\",\"y\"]]"));
        // Child 2 is B's header, and B lists only its own grade type, y, even though A's last row
        // was also y.
        a.categoryLayout.getChildAt(2).performClick();
        assertEquals("y", rows(a));

        // The negated message code is the failure reply; it shows a toast and carries no data.
        reply(a, -104, null);
        assertEquals("获取书本分类信息出错！", ShadowToast.getTextOfLatestToast());
    }
}
