/*
 * Stand-in for com.gyf.barlibrary.OSUtils (the ImmersionBar library, built for the old support
 * library and not served for androidx): tells whether the system is Huawei's EMUI 3.x.
 */
package com.gyf.barlibrary;

import android.os.Build;

public class OSUtils {

    public static boolean isEMUI3_x() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        return display.startsWith("EMUI3") || display.contains("EmotionUI_3");
    }
}
