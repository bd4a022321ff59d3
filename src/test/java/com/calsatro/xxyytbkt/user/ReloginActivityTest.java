/*
 * Checks signing in again on `ReloginActivity` against the test server, through the WeChat app, a
 * WeChat QR code and Alipay. `open` builds the screen with a "logintype" extra and checks a
 * sign-in way. `choose` picks a row in the account dialog. `assertSignedIn` checks that
 * `LoginActivity` was started, with the chosen user stored and marked as an old user. Alipay
 * replies are also fed to the private `aliHandler`, to check which answers are refused. The last
 * test checks that `LoginActivity` then shows the chosen account's book.
 */
package com.calsatro.xxyytbkt.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.util.SharedUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Signing in again: WeChat app, WeChat QR code, Alipay; and choosing the account to restore. */
@RunWith(RobolectricTestRunner.class)
public class ReloginActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Each test starts with a stored book that carries a WeChat app id.
        SharedUtils.putBook(app, "{\"id\":\"1\",\"wx_appid\":\"wx_standin\"}");
    }

    /**
     * A null "logintype" is a re-login. The test waits for tvInfo to be filled, which shows the
     * screen has its data, before choosing the radio button for the way.
     */
    private ReloginActivity open(String logintype, int way) throws Exception {
        Intent intent = new Intent(app, ReloginActivity.class).putExtra("logintype", logintype);
        ReloginActivity activity = Robolectric.buildActivity(ReloginActivity.class, intent).setup().get();
        TestSupport.until(() -> ((TextView) activity.findViewById(R.id.tvInfo)).length() > 0);
        ((RadioButton) activity.findViewById(way)).setChecked(true);
        return activity;
    }

    /** Waits for the account list and chooses the row; answers the started activity. */
    private Intent choose(ReloginActivity activity, int row) throws Exception {
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lvUser) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvUser);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Matches on `"id":"<id>"` in the stored user JSON, so an id that only appears inside another
     * field does not pass.
     */
    private void assertSignedIn(Intent started, String id) {
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(SharedUtils.getUser(app).contains("\"id\":\"" + id + "\""));
        assertEquals(id, SharedUtils.getUserId(app));
        assertTrue(MyApplication.m_User.m_olduser);
    }

    @Test
    public void wechatAppIsMissing() throws Exception {
        // The test device has no WeChat app, so signing in only toasts and starts nothing.
        ReloginActivity activity = open(null, R.id.rbWX);
        activity.findViewById(R.id.btLogin).performClick();
        assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatQrCodeSignIn() throws Exception {
        ReloginActivity activity = open(null, R.id.rbWX);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCodeLogin).getVisibility());
        activity.findViewById(R.id.tvCodeLogin).performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ivQRCode) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        // The dialog's title changes to "扫码完成前请勿退出此页面" once the code is shown. Two seconds later
        // the scan has completed and the dialog is closed, so the account list can follow.
        TestSupport.until(() -> "扫码完成前请勿退出此页面".equals(((TextView) code.findViewById(R.id.tvTitle)).getText().toString()));
        TestSupport.later(2000);
        assertTrue(!code.isShowing());
        // the stand-in identity has two accounts (books 1 and 2): choose the second
        assertSignedIn(choose(activity, 1), "1002");
    }

    @Test
    public void alipayReLogin() throws Exception {
        // The first row of the Alipay account list is user 1003.
        ReloginActivity activity = open(null, R.id.rbALI);
        activity.findViewById(R.id.btLogin).performClick();
        assertSignedIn(choose(activity, 0), "1003");
    }

    @Test
    public void alipayFirstSignIn() throws Exception {
        // `m_User` is static and is set true by other sign-ins, so it is cleared first to make
        // this a first sign-in.
        MyApplication.m_User.m_olduser = false;
        ReloginActivity activity = open("1", R.id.rbALI);
        activity.findViewById(R.id.btLogin).performClick();
        TestSupport.until(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2088000000000001", SharedUtils.getAliUserId(app));
        // A first sign-in stores only the Alipay user id; no user record is stored yet.
        assertEquals("", SharedUtils.getUser(app));
    }

    @Test
    public void alipayAuthNeeds9000And200() throws Exception {
        ReloginActivity activity = open(null, R.id.rbALI);
        Field field = ReloginActivity.class.getDeclaredField("aliHandler");
        field.setAccessible(true);
        Handler aliHandler = (Handler) field.get(activity);
        // An answer is refused unless the status is 9000 and the result holds result_code=200;
        // each case here breaks one of these. Resetting the toasts lets the next wait see only the
        // next refusal. No account dialog ever opens.
        String[][] refused = {{"6001", "result_code=200&user_id=2088000000000001"},
                {"9000", "result_code=202&user_id=2088000000000001"}};
        for (String[] answer : refused) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", answer[0]);
            result.put("result", answer[1]);
            aliHandler.sendMessage(Message.obtain(aliHandler, 2, result));
            TestSupport.until(() -> "支付宝未能正常授权！".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chosenAccountAndItsBookAreWhatLoginActivityReads() throws Exception {
        ReloginActivity activity = open(null, R.id.rbALI);
        // Opens the account dialog directly with one account on book 2, so the flow doesn't depend
        // on a sign-in reply.
        new SelectUserDialog(activity, new JSONArray("[{\"id\":\"1003\",\"book_id\":\"2\",\"unionid\":\"u\",\"nickname\":\"Tom\",\"headimgurl\":\"\"}]")).Show();
        assertSignedIn(choose(activity, 0), "1003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the stored-user flow: the stored book of the stored user (classroom_books), then its card
        TestSupport.until(() -> login.findViewById(R.id.book_ll).getVisibility() == View.VISIBLE);
        assertEquals("1003", SharedUtils.getUserId(app));
        assertEquals("七年级 下册", ((TextView) login.findViewById(R.id.book_tv)).getText().toString());
    }
}
