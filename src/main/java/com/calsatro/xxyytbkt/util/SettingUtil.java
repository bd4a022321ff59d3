package com.calsatro.xxyytbkt.util;

import android.content.Context;

/** Stored settings, in the app's preferences file. */
public class SettingUtil {

    /** The privacy switch: "1" on, anything else off ("" when never set). */
    public static String getPrivacyState(Context context) {
        return context.getSharedPreferences("xxyytbkt", Context.MODE_PRIVATE).getString("privacy_state", "");
    }

    public static void setPrivacyState(Context context, String state) {
        context.getSharedPreferences("xxyytbkt", Context.MODE_PRIVATE).edit().putString("privacy_state", state).apply();
    }
}
