/*
 * Robolectric tests of the start flow against the local content server. LoginActivity either sends
 * a user with no stored book to BookDetailActivity, or it loads the stored book, may offer an
 * update and then opens MainActivity, whose module rows and buy row the tests check. Each test
 * seeds SharedUtils and calls app.onCreate() before it builds LoginActivity, so the application
 * reads the seeded values. next() reads the intents recorded by the shadow, while until() and
 * later() drive the main looper, because the server's replies arrive there.
 */
package com.calsatro.xxyytbkt;

import static com.calsatro.xxyytbkt.TestSupport.later;
import static com.calsatro.xxyytbkt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.book.BookDetailActivity;
import com.calsatro.xxyytbkt.kewen.UnitKewenActivity;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.word.UnitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, book choice, home and the unit lists. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the Python server only on the first call in the JVM and points
        // AsyncHttpPost.baseUrl at it. Later calls just reset the media provider.
        TestSupport.startServer();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the intent
        // started after it, or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int visible(Activity activity, int id) {
        // Throws NullPointerException if the id is not in the activity's layout.
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startWithoutBookOpensBookChoice() {
        // With no book stored, the first screen the launcher starts must be the book choice.
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        assertEquals(BookDetailActivity.class.getName(), next(login));
    }

    @Test
    public void chosenBookIsShownOnStartThenHomeShowsItsModules() throws Exception {
        // The gradetype extra picks which grade's books are listed; the server is expected to
        // return exactly one.
        BookDetailActivity choice = buildActivity(BookDetailActivity.class,
                new Intent().putExtra("gradetype", "初中")).setup().get();
        ListView list = choice.findViewById(R.id.listview);
        // The list fills only after the HTTP reply is handled on the looper; checking the count
        // earlier would see zero.
        until(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(LoginActivity.class.getName(), next(choice));

        app.onCreate(); // the app starts again with the chosen book stored
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        TextView name = login.findViewById(R.id.book_tv);
        // The name is filled asynchronously once the book reply arrives.
        until(() -> name.getText().length() > 0);
        assertEquals("英语 七年级下册", name.getText().toString());
        assertEquals("七年级 下册", ((TextView) login.findViewById(R.id.book_tv2)).getText().toString());
        // Status "0" means not bought, which is why buy_ll is expected to be visible further down.
        assertEquals("0", SharedUtils.getBookStatus(app));
        // the server has a newer version (2): it is offered; cancel goes on to Home
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets posted work of up to 2 s run; without it, next() would still be null when the move
        // to Home is delayed.
        later(2000);
        assertEquals(MainActivity.class.getName(), next(login));

        MainActivity main = buildActivity(MainActivity.class).setup().get();
        assertEquals("英语 七年级下册", ((TextView) main.findViewById(R.id.book_tv)).getText().toString());
        // For this book only the word and sentence rows are expected; the other module rows are
        // gone and the buy row stays.
        assertEquals(View.VISIBLE, visible(main, R.id.word_ll));
        assertEquals(View.VISIBLE, visible(main, R.id.sentence_ll));
        for (int id : new int[]{R.id.lesson_ll, R.id.kewen_ll, R.id.langdu_ll, R.id.song_ll, R.id.dialog_ll, R.id.test_ll}) {
            assertEquals(View.GONE, visible(main, id));
        }
        assertEquals(View.VISIBLE, visible(main, R.id.buy_ll));
    }

    @Test
    public void startWithNoNewerVersionGoesOnToHome() throws Exception {
        // Pretends the installed version is 2, the same as the server's, so no update dialog
        // should appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SharedUtils.putBookId(app, "1");
        app.onCreate();
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        until(() -> SharedUtils.getBook(app).length() > 0);
        later(2000);
        // Null means no alert dialog was shown at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), next(login));
    }

    @Test
    public void homeRowsOpenUnitListsAndDoubleBackExits() throws Exception {
        SharedUtils.putBookId(app, "1");
        app.onCreate();
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        until(() -> SharedUtils.getBook(app).length() > 0);
        MainActivity main = buildActivity(MainActivity.class).setup().get();
        // For book 1 all eight module rows are visible, unlike the book chosen in the second test.
        for (int id : new int[]{R.id.lesson_ll, R.id.kewen_ll, R.id.langdu_ll, R.id.word_ll, R.id.sentence_ll,
                R.id.song_ll, R.id.dialog_ll, R.id.test_ll}) {
            assertEquals(View.VISIBLE, visible(main, id));
        }
        main.findViewById(R.id.word_ll).performClick();
        // next() is called right after each click, so each assertion reads the intent of that
        // click.
        assertEquals(UnitActivity.class.getName(), next(main));
        main.findViewById(R.id.kewen_ll).performClick();
        assertEquals(UnitKewenActivity.class.getName(), next(main));

        UnitKewenActivity units = buildActivity(UnitKewenActivity.class).setup().get();
        ListView list = units.findViewById(R.id.listview);
        // Book 1 is expected to have exactly two units, and the list items are the unit titles as
        // plain strings.
        until(() -> list.getCount() == 2);
        assertEquals("Unit 1 Hello", list.getItemAtPosition(0));

        // The first back press only shows the toast and keeps Home open; the second must finish
        // Home and also the login screen built above.
        main.onBackPressed();
        assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing() && login.isFinishing());
    }

    @Test
    public void homeAdsStopRotatingOnceHomeIsDestroyed() throws Exception {
        SharedUtils.putBookId(app, "1");
        app.onCreate();
        buildActivity(LoginActivity.class).setup();
        until(() -> SharedUtils.getBook(app).length() > 0);
        SharedUtils.putBookStatus(app, "1");
        // Three ads, so the pager has pages to rotate through.
        SharedUtils.putAppAds(app, "[[\"a.png\",\"\",100,0,\"\"],[\"b.png\",\"\",100,0,\"\"],[\"c.png\",\"\",100,0,\"\"]]");
        ActivityController<MainActivity> home = buildActivity(MainActivity.class).setup();
        ViewPager ads = home.get().findViewById(R.id.viewPager);
        // 600 ms of looper time lets the home screen show the pager.
        later(600);
        assertEquals(View.VISIBLE, ads.getVisibility());

        // After destroy, 10 s of looper time must leave the page unchanged; a rotation still
        // posted to the main looper would advance it.
        home.pause().stop().destroy();
        int shown = ads.getCurrentItem();
        later(10000);
        assertEquals(shown, ads.getCurrentItem());
    }

    @Test
    public void storedUserGetsBookFromClassroomThenStatusAndVersion() throws Exception {
        // The stored book carries only an id, so the grade and term shown below must come from the
        // server's reply.
        SharedUtils.putUser(app, "{\"id\":\"7\"}");
        SharedUtils.putBook(app, "{\"id\":\"1\"}");
        app.onCreate();
        LoginActivity login = buildActivity(LoginActivity.class).setup().get();
        TextView grade = login.findViewById(R.id.book_tv);
        until(() -> grade.getText().length() > 0);
        assertEquals("三年级 上册", grade.getText().toString());
        assertEquals("7", SharedUtils.getUserId(app));
        // 3 s of looper time, more than the 2 s used in the other start tests, before Home is
        // expected.
        later(3000);
        assertEquals(MainActivity.class.getName(), next(login));

        MainActivity main = buildActivity(MainActivity.class).setup().get();
        // In this flow the update dialog is expected on Home, not on the start screen.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("0", SharedUtils.getBookStatus(app));
        assertEquals(View.VISIBLE, visible(main, R.id.buy_ll));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update.getButton(AlertDialog.BUTTON_POSITIVE));
        // the book's modules come from its tongbu_modules list: "word|kewen|text|sentence|song|dialog|quiz"
        assertEquals(View.VISIBLE, visible(main, R.id.test_ll));

        // a bought book (the server here never answers so) hides the buy row
        main.bookStatus.sendEmptyMessage(14);
        // Message 14 on the bookStatus handler is expected to store status "1", after which the
        // buy row must be hidden.
        until(() -> "1".equals(SharedUtils.getBookStatus(app)));
        assertEquals(View.GONE, visible(main, R.id.buy_ll));
    }
}
