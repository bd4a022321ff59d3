package com.calsatro.xxyytbkt.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The installed version code, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** False once the activity is finishing or destroyed. */
    public static boolean isAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A file path split into [folder, file name]. */
    public static String[] splitPath(String path) {
        int slash = path.lastIndexOf('/');
        return new String[]{path.substring(0, slash), path.substring(slash + 1)};
    }
}
