package res;

import com.calsatro.xxyytbkt.R;

/** Drawable resource ids. */
public class Drawables {
    public static final int switchOn = R.drawable.switch_on;
    public static final int switchOff = R.drawable.switch_off;
    public static final int qrLogo = R.drawable.qr_logo;
    public static final int aboutIcon = R.drawable.about_icon;
    public static final int wechatIcon = R.drawable.wechat_icon;
    public static final int serviceCodeIcon = R.drawable.service_code_icon;
    public static final int defaultItemIcon = R.drawable.default_item_icon;
}
