package res;

import com.calsatro.xxyytbkt.R;

/** View ids. */
public class Ids {
    public static final int contentText = R.id.content_text;
    public static final int titleText = R.id.title_text;
    public static final int subtitleText = R.id.subtitle_text;
    public static final int iconImage = R.id.icon_image;
    public static final int text = R.id.text;
    public static final int checkIcon = R.id.icon;
    public static final int answerText = R.id.answer;
    public static final int image = R.id.image;
    public static final int answerLabel = R.id.sub_text;
}
