package res;

import com.calsatro.xxyytbkt.R;

/** Drawable resource ids of the lesson screen. */
public class DrawableIds {
    public static final int wordBackground = R.drawable.lesson_word_bg;
}
