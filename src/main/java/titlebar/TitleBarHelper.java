package titlebar;

import android.app.Activity;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

/** Lays the screen under the status bar with its title bar below it, as the other screens do. */
public class TitleBarHelper {

    public static void setup(Activity activity, View titleBarLayout) {
        ImmersionBar.with(activity).titleBar(titleBarLayout.getId()).init();
    }
}
