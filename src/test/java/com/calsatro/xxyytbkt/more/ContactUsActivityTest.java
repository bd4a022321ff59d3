/*
 * Checks the contact screen against the test server. The activity fetches the service account,
 * draws its QR code and saves it as "service_qr.jpg" in its files directory. Decoding the shown
 * bitmap with ZXing confirms the code points at the server's "service" page. It then checks that
 * the third list row copies the service code to the clipboard with a toast, and that tapping the
 * service-code layout shows and hides the help text.
 */
package com.calsatro.xxyytbkt.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.user.ContactUsActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    /** The service QR is drawn and kept, the service code is copied, the help text expands and folds. */
    @Test
    public void qrCodeServiceCodeAndHelp() throws Exception {
        // The account name and QR image come from the server, so it must be up before `setup()`
        // runs `onCreate`.
        TestSupport.startServer();
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();

        // The drawable is set only after the image has been fetched off the main thread, so the
        // test waits for it.
        TestSupport.until(() -> a.qrCodeImage.getDrawable() != null);
        assertEquals("xxyytbkt", a.wechatNameText.getText().toString());
        assertTrue(new File(a.getFilesDir(), "service_qr.jpg").length() > 0);
        Bitmap qr = ((BitmapDrawable) a.qrCodeImage.getDrawable()).getBitmap();
        // ZXing needs ARGB pixels in row order, so the whole bitmap is copied out with its width
        // as the stride. The pixels are then binarized and read as a QR code.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals(AsyncHttpPost.baseUrl + "service", text);

        // the rows: about us, the WeChat account, the service code
        shadowOf(a.listView).populateItems();
        // Only three rows exist, so after populating, child 2 is the service-code row.
        assertEquals(3, a.listView.getChildCount());
        a.listView.getChildAt(2).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy may land after the click returns, so the test waits for a clip before reading
        // it.
        TestSupport.until(() -> cm.getPrimaryClip() != null);
        assertEquals("SC20261217", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("客服码已复制到剪贴板。", ShadowToast.getTextOfLatestToast());

        // The help text starts hidden. The first tap shows it, possibly later, hence the wait; the
        // second tap hides it again at once.
        assertEquals(View.GONE, a.serviceCode.getVisibility());
        a.serviceCodeLayout.performClick();
        TestSupport.until(() -> a.serviceCode.getVisibility() == View.VISIBLE);
        assertEquals("点击并复制服务码", a.serviceCode.getText().toString().trim());
        a.serviceCodeLayout.performClick();
        assertEquals(View.GONE, a.serviceCode.getVisibility());
    }
}
