/*
 * Looks up four title-bar views once, in the constructor, and keeps them in public final fields
 * beside the root. Callers pass an already inflated title_bar view. An id missing from that view
 * leaves its field null.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.xxyytbkt.R;

/**
 * View binding of layout title_bar (written by hand, only the fields the screens use).
 */
public class TitleBarBinding {

    private final View root;
    public final LinearLayout backLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final FrameLayout adContainer;

    public TitleBarBinding(View root) {
        this.root = root;
        backLayout = root.findViewById(R.id.back_layout);
        titleText = root.findViewById(R.id.title_text);
        subtitleText = root.findViewById(R.id.subtitle_text);
        adContainer = root.findViewById(R.id.ad_container);
    }

    public View getRoot() {
        return root;
    }
}
