package statusbar;

import android.app.Activity;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

/** Puts a title bar below the status bar, through ImmersionBar. */
public class StatusBarUtil {

    public static void setTitleBar(Activity activity, View view) {
        ImmersionBar.with(activity).titleBar(view.getId()).init();
    }
}
