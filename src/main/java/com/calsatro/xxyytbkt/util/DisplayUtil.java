package com.calsatro.xxyytbkt.util;

import android.content.Context;

/** dp to px; the landscape lesson screen names it dip2px. */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
