/*
 * Fetches an HTML page whose URL sits in a string resource and renders it as styled text in a
 * TextView. title and url are protected fields read in initData, so a subclass that reassigns them
 * in its constructor, as UserYinsiActivity does, reuses the screen for another page. The reply
 * comes back on htmlHandler as message 96, a JSON array whose first element is the HTML.
 */
package com.calsatro.xxyytbkt.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the service terms, a page fetched from the server with gethtml (96).
 */
@ContentView(R.layout.activity_user_html)
public class UserXieyiActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.html_tv)
    private TextView html_tv;

    protected String title = "用户服务协议";
    /**
     * This is a string resource id, not the URL itself; initData resolves it with getString.
     */
    protected int url = R.string.user_xieyi_url;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText(title);
        AsyncHttpPost.getInstance(htmlHandler).gethtml(getString(url));
    }

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    Handler htmlHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 96) {
                JSONArray html = (JSONArray) msg.obj;
                // optString(0) gives "" for an empty array, and the view then shows nothing.
                html_tv.setText(Html.fromHtml(html.optString(0)));
            }
        }
    };
}
