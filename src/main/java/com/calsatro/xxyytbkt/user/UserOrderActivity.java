/*
 * Shows the stored user's orders. initData sets the title and posts userorders with the user id
 * from SharedUtils. The reply arrives on orderHandler as message 127, carrying a JSON array of
 * rows. Each row is itself a JSON array that OrderAdapter reads by index into a title, a price and
 * a combined third line. The back area finishes the activity.
 */
package com.calsatro.xxyytbkt.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.adpter.SimpleBaseAdapter;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * "我的订单": the stored user's orders from the server (userorders, 127).
 */
@ContentView(R.layout.activity_user_order)
public class UserOrderActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    private TextView title_tv;
    @ViewInject(R.id.listview)
    private ListView listview;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("我的订单");
        // getUserId gives "" when no user is stored, and the request is sent with that value
        // anyway.
        AsyncHttpPost.getInstance(orderHandler).userorders(SharedUtils.getUserId(this));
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

    /**
     * Bound to the main looper so the list is touched on the UI thread whichever thread posts the
     * reply; any message code other than 127 is ignored.
     */
    Handler orderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 127) {
                JSONArray rows = (JSONArray) msg.obj;
                ArrayList<JSONArray> orders = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    // A row that is not an array becomes a null entry here, because optJSONArray
                    // returns null for it.
                    orders.add(rows.optJSONArray(i));
                }
                // Each reply sets a new adapter, replacing any earlier list.
                listview.setAdapter(new OrderAdapter(UserOrderActivity.this, orders));
            }
        }
    };

    private class OrderAdapter extends SimpleBaseAdapter<JSONArray> {
        OrderAdapter(Context context, ArrayList<JSONArray> orders) {
            super(context, orders);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.user_order_item, parent, false);
            }
            // Columns by index: 1 is the title, and 2 is divided by 100 and shown with two
            // decimals, e.g. 1990 becomes ￥19.90. optInt gives 0 for a missing or non-numeric
            // value, so such a row shows ￥0.00, and the default locale decides the decimal mark. 3
            // and 0 are joined by two spaces on the last line.
            JSONArray order = datas.get(position);
            ((TextView) convertView.findViewById(R.id.tv)).setText(order.optString(1));
            ((TextView) convertView.findViewById(R.id.tv2)).setText(String.format(Locale.getDefault(), "￥%.2f", order.optInt(2) / 100f));
            ((TextView) convertView.findViewById(R.id.tv3)).setText(order.optString(3) + "  " + order.optString(0));
            return convertView;
        }
    }
}
