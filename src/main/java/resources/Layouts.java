package resources;

import com.calsatro.xxyytbkt.R;

/** Layout resource ids. */
public class Layouts {
    public static final int bookListItem = R.layout.book_list_item;
}
