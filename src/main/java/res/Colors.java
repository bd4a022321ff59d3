package res;

import com.calsatro.xxyytbkt.R;

/** Color resource ids. */
public class Colors {
    public static final int highlight = R.color.highlight;
    public static final int blankText = R.color.lesson_blank_text;
    public static final int right = R.color.lesson_right;
    public static final int wrong = R.color.lesson_wrong;
}
