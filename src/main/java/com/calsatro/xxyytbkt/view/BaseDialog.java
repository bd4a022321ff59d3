/*
 * Builds AlertDialogs from a title, a message, an optional custom view and buttons, and returns
 * them unshown for the caller to show. The first form has one positive button and lets the caller
 * choose whether back and outside touches cancel it. The second has positive and negative buttons
 * and keeps the builder's default cancel behaviour.
 */
package com.calsatro.xxyytbkt.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** The app's message dialogs: a title, a message and one or two buttons. */
public class BaseDialog {

    public static AlertDialog getDialog(Context context, String title, String msg, String posText,
                                        DialogInterface.OnClickListener posListener, View view,
                                        boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view)
                .setPositiveButton(posText, posListener).setCancelable(cancelable).create();
        // Set on the built dialog because the builder offers no outside-touch option.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    public static AlertDialog getDialog(Context context, String title, String msg, View view, String posText,
                                        DialogInterface.OnClickListener posListener, String negText,
                                        DialogInterface.OnClickListener negListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view)
                .setPositiveButton(posText, posListener).setNegativeButton(negText, negListener).create();
    }
}
