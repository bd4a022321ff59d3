package res;

import com.calsatro.xxyytbkt.R;

/** Layout resource ids of the lesson screen. */
public class LayoutIds {
    public static final int lessonItem = R.layout.lesson_list_item;
    public static final int optionItem = R.layout.lesson_option_item;
    public static final int pictureItem = R.layout.lesson_picture_item;
    public static final int blankItem = R.layout.lesson_blank_item;
    public static final int wordItem = R.layout.lesson_word_item;
}
