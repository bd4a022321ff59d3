package com.calsatro.xxyytbkt.util;

import android.content.Context;

import com.calsatro.xxyytbkt.lesson.Lesson;

/**
 * The lesson screens' stored values: the purchase status and the current book, both kept by
 * SharedUtils, and the last play position of each lesson video. The landscape screen names the
 * first two getBuyBook and getBook.
 */
public class PrefsUtil {

    /** "1" when the current book is bought. */
    public static String getPayStatus(Context context) {
        return SharedUtils.getBookStatus(context);
    }

    public static String getBuyBook(Context context) {
        return getPayStatus(context);
    }

    /** The current book as JSON. */
    public static String getBookJson(Context context) {
        return SharedUtils.getBook(context);
    }

    public static String getBook(Context context) {
        return getBookJson(context);
    }

    /** The play position in ms of the lesson. */
    public static void savePlayPosition(Context context, Lesson lesson, String position) {
        context.getSharedPreferences("xxyytbkt", Context.MODE_PRIVATE).edit()
                .putString("play_position" + (lesson == null ? "" : lesson.getId()), position)
                .apply();
    }

    public static String getPlayPosition(Context context, Lesson lesson) {
        return context.getSharedPreferences("xxyytbkt", Context.MODE_PRIVATE)
                .getString("play_position" + (lesson == null ? "" : lesson.getId()), "");
    }
}
