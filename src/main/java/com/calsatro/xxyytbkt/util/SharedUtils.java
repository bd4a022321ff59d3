/*
 * Wraps one private SharedPreferences file with a getter and setter per key, all routed through
 * get and put so the file name and the "" default sit in one place. Writes use apply: they are
 * visible to later reads in this process at once and reach disk in the background. PrefsUtil and
 * SettingUtil open the same file name, so clearAll also wipes their play positions and privacy
 * state.
 */
package com.calsatro.xxyytbkt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state, in one preferences file. Every String getter answers "" when nothing
 * is stored.
 */
public class SharedUtils {

    /**
     * Changing this name would leave everything already stored behind and split this state from
     * PrefsUtil and SettingUtil, which hard-code the same name.
     */
    private static final String FILE = "xxyytbkt";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUser(Context context) { return get(context, "user"); }
    public static void putUser(Context context, String value) { put(context, "user", value); }

    public static String getUserId(Context context) { return get(context, "user_id"); }
    public static void putUserId(Context context, String value) { put(context, "user_id", value); }

    public static String getBook(Context context) { return get(context, "book"); }
    public static void putBook(Context context, String value) { put(context, "book", value); }

    public static String getBookId(Context context) { return get(context, "book_id"); }
    public static void putBookId(Context context, String value) { put(context, "book_id", value); }

    /**
     * data_book_id and app_shares are written here but have no getter in this class.
     */
    public static void putDataBookId(Context context, String value) { put(context, "data_book_id", value); }

    public static String getBookStatus(Context context) { return get(context, "book_status"); }
    public static void putBookStatus(Context context, String value) { put(context, "book_status", value); }

    public static String getAppAds(Context context) { return get(context, "app_ads"); }
    public static void putAppAds(Context context, String value) { put(context, "app_ads", value); }

    public static void putAppShares(Context context, String value) { put(context, "app_shares", value); }

    public static String getOut_trade_no(Context context) { return get(context, "out_trade_no"); }
    public static void putOut_trade_no(Context context, String value) { put(context, "out_trade_no", value); }

    public static String getAliUserId(Context context) { return get(context, "ali_user_id"); }
    public static void putAliUserId(Context context, String value) { put(context, "ali_user_id", value); }

    /**
     * home_ad is the only int key, and it reads 0 when never set, unlike the "" of the String
     * getters.
     */
    public static int getHomeAd(Context context) { return prefs(context).getInt("home_ad", 0); }
    public static void putHomeAd(Context context, int value) { prefs(context).edit().putInt("home_ad", value).apply(); }

    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
