/*
 * Creates and immediately shows a ProgressDialog as a wait indicator. Its cancel event is
 * forwarded, with the caller's tag, to DialogCallBack.onCancelDialog; onButtonClicked is not
 * called here.
 */
package com.calsatro.xxyytbkt.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogMaker {

    public interface DialogCallBack {
        void onCancelDialog(Dialog dialog, Object tag);

        void onButtonClicked(Dialog dialog, int which, Object tag);
    }

    /** Shows a wait dialog with the message; cancelling it is reported to the callback. */
    public static Dialog showCommonWaitDialog(Context context, String msg, DialogCallBack callBack,
                                              boolean cancelable, Object tag) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        // callBack must not be null when the dialog can be cancelled, since the listener calls it
        // without a check.
        dialog.setOnCancelListener(d -> callBack.onCancelDialog(dialog, tag));
        dialog.show();
        return dialog;
    }
}
