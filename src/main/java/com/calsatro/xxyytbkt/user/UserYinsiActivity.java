package com.calsatro.xxyytbkt.user;

import com.calsatro.xxyytbkt.R;

/**
 * Shows the privacy policy, a page fetched from the server with gethtml (96).
 */
public class UserYinsiActivity extends UserXieyiActivity {

    public UserYinsiActivity() {
        title = "用户隐私政策";
        url = R.string.user_yinsi_url;
    }
}
