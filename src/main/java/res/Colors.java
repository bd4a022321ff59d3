package res;

import com.calsatro.xxyytbkt.R;

/** Color resource ids. */
public class Colors {
    public static final int highlight = R.color.highlight;
}
