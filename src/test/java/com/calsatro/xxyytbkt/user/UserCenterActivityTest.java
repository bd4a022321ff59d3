/*
 * Robolectric tests of the user centre screen and the pages its menu opens. setUp calls
 * TestSupport.startServer, stores a signed-in user through signIn and builds UserCenterActivity.
 * The tests click menu rows found by title with row(), read the intent each click records on the
 * activity's shadow, and build the target pages from those intents to check what they show once
 * loaded. State is shared through SharedUtils preferences and the static MyApplication.m_User, so
 * every test relies on setUp having written both first.
 */
package com.calsatro.xxyytbkt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.alipay.PayDemoActivity;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.set.ClearActivity;
import com.calsatro.xxyytbkt.util.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    private UserCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The JSON's id 1004 and book_id 2 match the ids signIn stores, and the name label is
        // expected to read "A1004-B2" from them.
        signIn("{\"id\":\"1004\",\"book_id\":\"2\",\"unionid\":\"standin_unionid_3\",\"nickname\":\"Amy\",\"headimgurl\":\"\"}");
        activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /**
     * Writes the given user JSON, but the user id "1004" and book id "2" are fixed whatever JSON
     * is passed. It must run before an activity is built, because the screen decides at setup
     * whether to show the menu, as noStoredUserNoMenu shows.
     */
    static void signIn(String user) {
        SharedUtils.putUser(RuntimeEnvironment.getApplication(), user);
        SharedUtils.putUserId(RuntimeEnvironment.getApplication(), "1004");
        SharedUtils.putBookId(RuntimeEnvironment.getApplication(), "2");
        MyApplication.m_User.m_olduser = true;
    }

    /**
     * Scans the adapter's UserCenterItem entries by title and returns a freshly inflated row view
     * for the first match.
     */
    private View row(String title) {
        ListAdapter adapter = activity.listview.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((UserCenterItem) adapter.getItem(i)).getTitle().equals(title)) {
                return adapter.getView(i, null, activity.listview);
            }
        }
        // An unknown title fails the test with that title as the message.
        throw new AssertionError(title);
    }

    @Test
    public void menuOpensEachPage() throws Exception {
        assertEquals("A1004-B2", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        // titles and pages are parallel arrays: clicking titles[i] must open pages[i]. opened
        // keeps the intents in the same order, so index 1 is orders, 3 the agreement, 4 the
        // privacy policy and 6 the cache page.
        String[] titles = {"APP激活", "我的订单", "重新登录", "用户服务协议", "用户隐私政策", "关于我们", "清除缓存"};
        Class<?>[] pages = {PayDemoActivity.class, UserOrderActivity.class, ReloginActivity.class,
                UserXieyiActivity.class, UserYinsiActivity.class, AboutUsActivity.class, ClearActivity.class};
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            row(titles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent only.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            opened.add(intent);
        }
        // The update row starts a view of a download URL rather than a page of the app, so only
        // the data string is checked.
        row("下载更新").performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://service.example/Ufiles/downloadmax?"));

        // the pages show what the server holds
        UserOrderActivity orders = Robolectric.buildActivity(UserOrderActivity.class, opened.get(1)).setup().get();
        ListView orderList = orders.findViewById(R.id.listview);
        // Polls until the order list gets an adapter, because the list is filled only after the
        // server answers.
        TestSupport.until(() -> orderList.getAdapter() != null);
        View order = orderList.getAdapter().getView(0, null, orderList);
        assertEquals("英语 七年级下册", ((TextView) order.findViewById(R.id.tv)).getText().toString());
        assertEquals("￥39.00", ((TextView) order.findViewById(R.id.tv2)).getText().toString());
        UserXieyiActivity xieyi = Robolectric.buildActivity(UserXieyiActivity.class, opened.get(3)).setup().get();
        TestSupport.until(() -> ((TextView) xieyi.findViewById(R.id.html_tv)).getText().toString().startsWith("用户服务协议"));
        UserYinsiActivity yinsi = Robolectric.buildActivity(UserYinsiActivity.class, opened.get(4)).setup().get();
        TestSupport.until(() -> ((TextView) yinsi.findViewById(R.id.html_tv)).getText().toString().startsWith("用户隐私政策"));

        // 2048 zero bytes in the cache folder make the cache page show 2048 / 1024 = "2.0KB".
        // Clearing must then toast that same size and delete the file.
        File media = new File(MyApplication.m_cachepath, "a.mp3");
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(new byte[2048]);
        }
        ClearActivity clear = Robolectric.buildActivity(ClearActivity.class, opened.get(6)).setup().get();
        assertEquals("2.0KB", ((TextView) clear.findViewById(R.id.size_tv)).getText().toString());
        clear.findViewById(R.id.clear_bt).performClick();
        assertEquals("清除缓存：2.0KB", ShadowToast.getTextOfLatestToast());
        assertTrue(!media.exists());

        // the share list from the server; sharing to WeChat sends nothing (no WeChat app)
        TestSupport.until(() -> activity.listview2.getAdapter() != null);
        row("推荐给朋友").performClick();
        assertTrue(MyApplication.m_User.m_WXstate.startsWith("Share"));

        // the service code
        row("客服微信公众号：sample_service").performClick();
        // After the click, the sixth row's second line must change to a service code beginning
        // "SC". It is polled because the code arrives asynchronously.
        TestSupport.until(() -> ((UserCenterItem) activity.listview.getAdapter().getItem(5)).getTitle2().startsWith("服务码：SC"));
    }

    @Test
    public void noStoredUserNoMenu() {
        // An empty stored user means no one is signed in: the menu gets no adapter and the
        // useroff_bt button is shown.
        SharedUtils.putUser(RuntimeEnvironment.getApplication(), "");
        UserCenterActivity none = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertNull(none.listview.getAdapter());
        assertEquals(View.VISIBLE, none.findViewById(R.id.useroff_bt).getVisibility());
    }

    @Test
    public void logOutAndDeregister() throws Exception {
        // Logging out asks for confirmation, and the activity finishes only after the positive
        // button is pressed.
        activity.findViewById(R.id.logout_bt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(activity::isFinishing);

        // A second screen is built after the logout. Confirming useroff_bt on it must finish the
        // screen, open LoginActivity, and empty the stored user, user id and book id, as well as
        // clear m_olduser.
        UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        again.findViewById(R.id.useroff_bt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(() -> again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", SharedUtils.getUser(again));
        assertEquals("", SharedUtils.getUserId(again));
        assertTrue(!MyApplication.m_User.m_olduser);
        assertEquals("", SharedUtils.getBookId(again));
    }
}
