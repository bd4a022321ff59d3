package com.calsatro.xxyytbkt.util;

import android.app.Activity;

/** The landscape lesson screen's name for AppUtils. */
public class AppUtil extends AppUtils {

    public static boolean isActivityAlive(Activity activity) {
        return isAlive(activity);
    }
}
