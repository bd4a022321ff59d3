/*
 * Shared screen data kept as static strings and counters, plus an HTML-to-Spanned helper. Because
 * the fields are static, every activity in the process sees the same values, and they are lost
 * when the process ends.
 */
package com.calsatro.xxyytbkt;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class DataSave {

    /**
     * 所有主题列表
     */
    public static String page_main_info = "";
    /**
     * 单个主题的详细信息
     */
    public static String group_info = "";
    /**
     * 单个成员所有记录
     */
    public static String member_info = "";
    /**
     * 所有成员最新记录的记录信息
     */
    public static String members_info = "";

    /**
     * 单个成员作业应答
     */
    public static String exercise_info = "";

    /**
     * 单词信息
     */
    public static String word_info = "";

    public static String off_content = "";


    public static String wcome = "";

    /**
     * TeamActivity打开索引
     */
    public static int first_pages ;

    /**
     *  page_main_info 翻页信息
     */
    public static int  page_index ;

    /**
     * 新团队状态
     */
    public static String  group_state = "";

    /**
     * 按系统版本解析 HTML 文本
     */
    public static Spanned fromHtml(String result) {

        Spanned spanned;
        // API 24 and later use the overload with flags, in legacy mode, which matches how the
        // older one-argument call parses; earlier versions only have the one-argument method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY);
        }else{

            spanned = Html.fromHtml(result);
        }

        return spanned;

    }


}
