/*
 * Shows the About screen: a title set in code, the installed app's version name read from the
 * package manager, and a back button that closes the screen.
 */
package com.calsatro.xxyytbkt.user;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * About: the app's icon, name and version.
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void initData() {
        super.initData();
        // The title is set here rather than in the layout.
        title_tv.setText("关于我们");
        try {
            // Reads this package's own info with flags 0 and prefixes versionName with "V", so a
            // versionName of x.y shows as Vx.y.
            version_tv.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this is not expected. If it happens,
            // the view keeps whatever text the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this screen and passes no result.
                finish();
            }
        });
    }
}
