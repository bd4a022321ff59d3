package res;

import com.calsatro.xxyytbkt.R;

/** Background drawable ids of the landscape lesson screen. */
public class Backgrounds {
    public static final int word = R.drawable.lesson_word_bg;
}
