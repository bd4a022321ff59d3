/*
 * Robolectric tests of PayDemoActivity against the local content server. Each test stores book 1
 * in SharedUtils and in MyApplication.m_User, opens the screen with or without a stored user, and
 * drives one way of paying. Each ends by asserting that the book status is not "1". Tests set the
 * static PayTask.resultStatus to choose the Alipay result, and tearDown puts it back to "6001".
 * Otherwise a test's "9000" would carry over to the next test. untilToast drives the main looper
 * until a toast with the exact text has been shown.
 */
package com.calsatro.xxyytbkt.alipay;

import static com.calsatro.xxyytbkt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.qrcode.ScanActivity;
import com.calsatro.xxyytbkt.util.SharedUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying the book, each way, as a user does it: every way ends with the book not bought. */
@RunWith(RobolectricTestRunner.class)
public class PayDemoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PayDemoActivity> controller;
    private PayDemoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        SharedUtils.putBookId(app, "1");
        SharedUtils.putBook(app, "{\"id\":\"1\",\"name\":\"英语 三年级上册\",\"grade\":\"三年级\",\"semester\":\"上册\"}");
        // The in-memory user is pointed at book 1 as well, matching the stored book id.
        MyApplication.m_User.m_CurBookid = 1;
    }

    @After
    public void tearDown() {
        // "6001" is the result the alipayCancelled test relies on, so every test starts from it.
        PayTask.resultStatus = "6001";
    }

    /** Opens the screen; a stored user (old flow) or only a book (new flow). */
    private void open(boolean storedUser) throws Exception {
        // The stored-user flow needs the user JSON, the user id and the m_olduser flag all set
        // together.
        if (storedUser) {
            SharedUtils.putUser(app, "{\"id\":\"7\"}");
            SharedUtils.putUserId(app, "7");
            MyApplication.m_User.m_olduser = true;
        }
        controller = Robolectric.buildActivity(PayDemoActivity.class).setup();
        activity = controller.get();
        // tv4 holds the sale price and is filled once the detail reply arrives, so non-empty text
        // marks the screen as loaded.
        until(() -> text(R.id.tv4).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void untilToast(String text) throws Exception {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertNotBought() {
        // Passes for any status other than "1", including null or an empty value.
        assertNotEquals("1", SharedUtils.getBookStatus(app));
    }

    @Test
    public void bookDetailIsReadByIndex() throws Exception {
        open(false);
        // In the new flow the list price appears with its label and currency sign, the sale price
        // is 29.00, and feature 4 and the has-code row stay hidden.
        assertEquals("英语 三年级上册 三年级 上册", text(R.id.tv1));
        assertEquals("定价：￥48.00", text(R.id.tv3));
        assertEquals("￥29.00", text(R.id.tv4));
        assertEquals("三年级上册", text(R.id.tv5).trim());
        assertEquals("全册单词", text(R.id.tvfeature1));
        assertEquals("课文动画", text(R.id.tvfeature3));
        assertEquals(View.GONE, activity.findViewById(R.id.llfeature4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llhascode).getVisibility());
        assertNotEquals("已激活", text(R.id.bt1));
        assertNotBought();
    }

    @Test
    public void storedUserSeesTheCentsOfThePrices() throws Exception {
        open(true);
        // For a stored user the same prices appear without the currency sign and with a different
        // label separator.
        assertEquals("定价:48.00", text(R.id.tv3));
        assertEquals("29.00", text(R.id.tv4));
    }

    @Test
    public void alipayCancelled() throws Exception {
        open(false);
        // bt1 starts Alipay; with resultStatus "6001" the screen must report a cancellation.
        click(R.id.bt1);
        untilToast("您取消了支付");
        assertNotBought();
    }

    @Test
    public void alipayAnsweredPaidIsCheckedWithTheServer() throws Exception {
        // "9000" makes PayTask report success. The screen then checks the order with the server,
        // which does not confirm it, so the book stays unbought and LoginActivity is started.
        PayTask.resultStatus = "9000";
        open(false);
        click(R.id.bt1);
        // ProgressDialog is a subclass of AlertDialog, so it is skipped; each round adds 500 ms of
        // looper time until the confirmation dialog itself shows.
        until(() -> {
            TestSupport.later(500);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilToast("支付出现问题，请稍后再试。");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotBought();
    }

    @Test
    public void wechatWithoutWeChatApp() throws Exception {
        open(false);
        // bt4 is WeChat pay; no WeChat app is installed under Robolectric, so only the toast is
        // expected.
        click(R.id.bt4);
        untilToast("您尚未安装微信，请安装微信后再试。");
        assertNotBought();
    }

    @Test
    public void wechatOrderOfStoredUserIsQueriedOnReturn() throws Exception {
        open(true);
        click(R.id.bt4);
        // Waits for the stored trade number; one without "ali" is a WeChat order.
        until(() -> SharedUtils.getOut_trade_no(app).length() > 0);
        assertFalse(SharedUtils.getOut_trade_no(app).contains("ali"));
        // Pausing and resuming stands for coming back from the WeChat app, which makes the screen
        // query the stored order.
        controller.pause().resume();
        untilToast("订单未支付");
        assertNotBought();
    }

    @Test
    public void payByQrCode() throws Exception {
        open(false);
        click(R.id.bt6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayByQrcodeActivity.class.getName(), intent.getComponent().getClassName());
        Activity qr = Robolectric.buildActivity(PayByQrcodeActivity.class, intent).setup().get();
        ImageView code = qr.findViewById(R.id.iv_qrcode);
        // The QR image is drawn only after the order reply, so the test waits for a drawable.
        until(() -> code.getDrawable() != null);
        assertEquals("￥29.00", ((TextView) qr.findViewById(R.id.tv_price)).getText().toString());
        qr.findViewById(R.id.bt_paid).performClick();
        untilToast("支付出现问题，请稍后再试。");
        // A failed check leaves the QR screen open, so the user can try again.
        assertFalse(qr.isFinishing());
        assertNotBought();
    }

    @Test
    public void activationCodeTyped() throws Exception {
        open(true);
        click(R.id.has_tv);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.has_ll).getVisibility());
        EditText code = activity.findViewById(R.id.et_tv);
        code.setText("abc");
        click(R.id.bt2);
        // "abc" fails the local format check before any request, so the toast can be read at once.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        code.setText("abc==");
        click(R.id.bt2);
        // "abc==" passes the local check, so the server has to answer before the rejection toast
        // appears.
        untilToast("激活码无效");
        assertNotBought();
    }

    @Test
    public void activationCodeScanned() throws Exception {
        open(true);
        // With the camera permission granted, bt3 opens the scanner directly instead of asking for
        // the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.bt3);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // no camera here: the scanner screen delivers no code and stays
        Activity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        assertFalse(scanner.isFinishing());
        // Feeds a result as if the scanner had returned. The code comes from the URL's code
        // parameter and then goes through the same checks as typing.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://x.example/a?code=abc"));
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://x.example/a?code=abc=="));
        untilToast("激活码无效");
        assertNotBought();
    }
}
