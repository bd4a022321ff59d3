package resources;

import com.calsatro.xxyytbkt.R;

/** Color resource ids. */
public class Colors {
    public static final int categoryBackground = R.color.category_background;
    public static final int textNormal = R.color.text_normal;
    public static final int textSelected = R.color.text_selected;
    public static final int divider = R.color.divider;
}
