/*
 * Inflates layout activity_settings and binds, once, its title bar, two icons, and the ad, detail
 * and privacy views into final fields. Instances come only from inflate(), and getRoot() returns
 * the tree for the caller to attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsatro.xxyytbkt.R;

/**
 * View binding of layout activity_settings (written by hand, only the fields SettingsActivity uses).
 */
public class ActivitySettingsBinding {

    private final View root;
    public final TitleBarBinding titleBar;
    public final ImageView backIcon;
    public final ImageView forwardIcon;
    public final LinearLayout adLayout;
    public final LinearLayout detailLinear;
    public final ImageView privacyStateImage;
    public final LinearLayout privacySettingLinear;

    /**
     * All lookups run eagerly here. An id absent from the layout leaves its field null rather than
     * failing, while a view of the wrong class fails at the assignment.
     */
    private ActivitySettingsBinding(View root) {
        this.root = root;
        titleBar = new TitleBarBinding(root.findViewById(R.id.title_bar));
        backIcon = root.findViewById(R.id.back_icon);
        forwardIcon = root.findViewById(R.id.forward_icon);
        adLayout = root.findViewById(R.id.ad_layout);
        detailLinear = root.findViewById(R.id.detail_linear);
        privacyStateImage = root.findViewById(R.id.privacy_state_image);
        privacySettingLinear = root.findViewById(R.id.privacy_setting_linear);
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return new ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false));
    }

    public View getRoot() {
        return root;
    }
}
