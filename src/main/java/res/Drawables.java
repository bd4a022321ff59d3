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
    public static final int play = R.drawable.lesson_play;
    public static final int pause = R.drawable.lesson_pause;
    public static final int soundIdle = R.drawable.lesson_sound;
    public static final int loadFailed = R.drawable.lesson_load_failed;
    public static final int blankLine = R.drawable.lesson_blank_line;
    public static final int right = R.drawable.lesson_right;
    public static final int wrong = R.drawable.lesson_wrong;
}
