package resources;

import com.calsatro.xxyytbkt.R;

/** View ids. */
public class Ids {
    public static final int itemText = R.id.item_text;
}
