package res;

import com.calsatro.xxyytbkt.R;

/** View ids. */
public class Ids {
    public static final int contentText = R.id.content_text;
    public static final int titleText = R.id.title_text;
    public static final int subtitleText = R.id.subtitle_text;
    public static final int iconImage = R.id.icon_image;
}
