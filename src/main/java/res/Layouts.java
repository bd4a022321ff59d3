package res;

import com.calsatro.xxyytbkt.R;

/** Layout resource ids. */
public class Layouts {
    public static final int contactItem = R.layout.contact_item;
}
