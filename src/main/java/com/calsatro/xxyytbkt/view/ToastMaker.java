/*
 * Shows short or long toasts through the application context held in MyApplication, so callers
 * pass no Context.
 */
package com.calsatro.xxyytbkt.view;

import android.widget.Toast;

import com.calsatro.xxyytbkt.application.MyApplication;

public class ToastMaker {

    public static void showShortToast(String msg) {
        Toast.makeText(MyApplication.applicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(MyApplication.applicationContext, msg, Toast.LENGTH_LONG).show();
    }
}
