/*
 * Stand-in for com.gyf.barlibrary.ImmersionBar (built for the old support library and not served
 * for androidx): lays the activity under a transparent status bar and pads its title bar by the
 * status bar's height.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class ImmersionBar {

    private final Activity activity;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar titleBar(int viewId) {
        titleBar = activity.findViewById(viewId);
        if (titleBar == null) {
            throw new IllegalArgumentException("no title bar view with that id");
        }
        return this;
    }

    /**
     * The flag is ignored in this stub. ImmersionBar's keyboardEnable instead adjusts the layout
     * so that the soft keyboard does not cover input fields.
     */
    public ImmersionBar keyboardEnable(boolean enable) {
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (titleBar != null && titleBar.getTag() == null) {
            titleBar.setTag(Boolean.TRUE);
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + getStatusBarHeight(activity),
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    public void destroy() {
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
