package res;

import com.calsatro.xxyytbkt.R;

/** Layout resource ids. */
public class Layouts {
    public static final int contactItem = R.layout.contact_item;
    public static final int optionItem = R.layout.lesson_option_item;
    public static final int dragWordItem = R.layout.lesson_blank_item;
    public static final int dragImageItem = R.layout.lesson_word_item;
    public static final int imageItem = R.layout.lesson_picture_item;
}
