/*
 * Builds an AlertDialog subclass whose message has two lines, the second ending in the price after
 * a ¥ sign. For example, msg2 "Full book" and price "9.90" give "Full book ¥9.90". The private
 * constructor means instances come only from getDialog, which returns the dialog unshown.
 */
package com.calsatro.xxyytbkt.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** The trial dialog: two lines of text, the book's price, and two buttons. */
public class BaseDialog2 extends AlertDialog {

    private BaseDialog2(Context context) {
        super(context);
    }

    public static BaseDialog2 getDialog(Context context, String title, String msg1, String msg2, String price,
                                        View view, String posText, DialogInterface.OnClickListener posListener,
                                        String negText, DialogInterface.OnClickListener negListener) {
        BaseDialog2 dialog = new BaseDialog2(context);
        dialog.setTitle(title);
        dialog.setMessage(msg1 + "\n" + msg2 + " ¥" + price);
        // A null view is skipped, leaving the standard message layout.
        if (view != null) {
            dialog.setView(view);
        }
        dialog.setButton(BUTTON_POSITIVE, posText, posListener);
        dialog.setButton(BUTTON_NEGATIVE, negText, negListener);
        return dialog;
    }
}
