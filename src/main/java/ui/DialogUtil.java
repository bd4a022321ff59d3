/*
 * Builds the lesson screens' trial dialog by forwarding every argument, in the same order, to
 * BaseDialog2.getDialog. createDialog only calls create, so both names return the same kind of
 * dialog.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.calsatro.xxyytbkt.view.BaseDialog2;

/** The lesson screens' trial dialog, which is BaseDialog2; the landscape screen names it createDialog. */
public class DialogUtil {

    public static BaseDialog2 create(Context context, String title, String msg1, String msg2, String price, View view,
                                     String posText, DialogInterface.OnClickListener posListener,
                                     String negText, DialogInterface.OnClickListener negListener) {
        // The two listeners are passed on untouched, so what the buttons do depends entirely on
        // getDialog.
        return BaseDialog2.getDialog(context, title, msg1, msg2, price, view, posText, posListener, negText, negListener);
    }

    public static BaseDialog2 createDialog(Context context, String title, String msg1, String msg2, String price,
                                           View view, String posText, DialogInterface.OnClickListener posListener,
                                           String negText, DialogInterface.OnClickListener negListener) {
        return create(context, title, msg1, msg2, price, view, posText, posListener, negText, negListener);
    }
}
