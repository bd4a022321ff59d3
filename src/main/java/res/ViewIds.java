package res;

import com.calsatro.xxyytbkt.R;

/** View ids of the lesson screen's list items. */
public class ViewIds {
    public static final int text = R.id.text;
    public static final int subText = R.id.sub_text;
    public static final int payLayout = R.id.pay_layout;
    public static final int icon = R.id.icon;
    public static final int image = R.id.image;
    public static final int answer = R.id.answer;
}
