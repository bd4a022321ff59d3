package res;

import com.calsatro.xxyytbkt.R;

/** Mipmap resource ids. */
public class Mipmaps {
    public static final int arrowCollapsed = R.mipmap.arrow_collapsed;
    public static final int arrowExpanded = R.mipmap.arrow_expanded;
}
