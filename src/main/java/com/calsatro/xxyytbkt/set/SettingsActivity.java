/*
 * Shows a settings screen with a title, a back control, one privacy switch and an ad. The switch
 * state is stored through SettingUtil as a string, where "1" means on. onCreate paints the switch
 * image from that stored value, and each click writes the opposite value and repaints the image to
 * match.
 */
package com.calsatro.xxyytbkt.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.util.SettingUtil;

import ad.AdLoader;

import databinding.ActivitySettingsBinding;
import databinding.TitleBarBinding;

public class SettingsActivity extends BaseActivity {

    /**
     * Holds the inflated layout; initView sets it and takes every other view field from it.
     */
    public ActivitySettingsBinding binding;
    public TextView titleTextView;
    public ImageView backIcon;
    public ImageView forwardIcon;
    public LinearLayout adLayout;
    public LinearLayout backLayout;

    public LinearLayout detailLinear;
    public ImageView privacyStateImage;
    public LinearLayout privacySettingLinear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is finishing, the title and switch image are left untouched.
        if (isFinishing()) {
            return;
        }

        titleTextView.setText("设置");

        // Only the exact string "1" counts as on; any other stored value, including "0", shows the
        // off image.
        if (SettingUtil.getPrivacyState(this).equals("1")) {
            privacyStateImage.setImageResource(R.drawable.switch_on);
        } else {
            privacyStateImage.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setListener() {
        super.setListener();

        // 返回按钮控件点击监听
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置隐私开关控件点击监听
        privacySettingLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value, not the image, decides the new state on each click. For
                // example, a stored "1" writes "0" and shows switch_off, and any other stored
                // value writes "1" and shows switch_on.
                if (SettingUtil.getPrivacyState(SettingsActivity.this).equals("1")) {
                    SettingUtil.setPrivacyState(SettingsActivity.this, "0");
                    privacyStateImage.setImageResource(R.drawable.switch_off);
                } else {
                    SettingUtil.setPrivacyState(SettingsActivity.this, "1");
                    privacyStateImage.setImageResource(R.drawable.switch_on);
                }
            }
        });
        // The ad goes into adLayout, which initView binds.
        loadAd();
    }

    @Override
    public void initView() {
        super.initView();

        // Every view field is bound here. onCreate and setListener use them, so this must run
        // before they do.
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        TitleBarBinding titleBar = binding.titleBar;
        titleTextView = titleBar.titleText;
        backIcon = binding.backIcon;
        forwardIcon = binding.forwardIcon;
        adLayout = binding.adLayout;

        detailLinear = binding.detailLinear;
        privacyStateImage = binding.privacyStateImage;
        privacySettingLinear = binding.privacySettingLinear;
        backLayout = titleBar.backLayout;
    }

    /**
     * AdLoader receives this activity and adLayout as the container to fill.
     */
    public void loadAd() {

        // 加载广告
        AdLoader.load(this, adLayout);
    }
}
