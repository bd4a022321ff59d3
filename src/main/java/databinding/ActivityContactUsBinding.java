/*
 * Inflates layout activity_contact_us and binds, once, its title bar, a list, a QR code image,
 * text views, an arrow image and layouts into final fields. Instances come only from inflate(),
 * and the caller attaches getRoot() itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.view.ListViewForScrollView;

/**
 * View binding of layout activity_contact_us (written by hand, only the fields ContactUsActivity uses).
 */
public class ActivityContactUsBinding {

    private final View root;
    public final TitleBarBinding titleBar;
    /**
     * This field is typed ListViewForScrollView, so the layout's list_view entry must be that
     * class. A plain ListView there would fail the cast when the constructor runs.
     */
    public final ListViewForScrollView listView;
    public final ImageView qrCodeImage;
    public final TextView wechatNameText;
    public final LinearLayout serviceCodeLayout;
    public final TextView serviceCodeText;
    public final ImageView arrowImage;
    public final LinearLayout wechatLayout;

    private ActivityContactUsBinding(View root) {
        this.root = root;
        titleBar = new TitleBarBinding(root.findViewById(R.id.title_bar));
        listView = root.findViewById(R.id.list_view);
        qrCodeImage = root.findViewById(R.id.qr_code_image);
        wechatNameText = root.findViewById(R.id.wechat_name_text);
        serviceCodeLayout = root.findViewById(R.id.service_code_layout);
        serviceCodeText = root.findViewById(R.id.service_code_text);
        arrowImage = root.findViewById(R.id.arrow_image);
        wechatLayout = root.findViewById(R.id.wechat_layout);
    }

    public static ActivityContactUsBinding inflate(LayoutInflater inflater) {
        // The null parent means the root is not attached anywhere yet. Every call builds a new
        // view tree and a new binding.
        return new ActivityContactUsBinding(inflater.inflate(R.layout.activity_contact_us, null, false));
    }

    public View getRoot() {
        return root;
    }
}
