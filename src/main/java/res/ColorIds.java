package res;

import com.calsatro.xxyytbkt.R;

/** Color resource ids of the lesson screen. */
public class ColorIds {
    public static final int wrong = R.color.lesson_wrong;
    public static final int right = R.color.lesson_right;
    public static final int tabSelected = R.color.lesson_tab_selected;
    public static final int tabNormal = R.color.lesson_tab_normal;
    public static final int blankText = R.color.lesson_blank_text;
    public static final int currentLesson = R.color.lesson_current;
    public static final int lessonTitle = R.color.lesson_title;
    public static final int lessonSubtitle = R.color.lesson_subtitle;
}
