/*
 * initData fetches the books, and each 103 reply swaps in the row array that both the adapter and
 * the tap handler index by position. choose turns a row into a Book, writes it to the preferences
 * and to MyApplication.m_User, then clears the task and starts LoginActivity. Rows are positional
 * arrays: 0 id, 1 grade, 2 semester, 3 name, 4 photo file name and 17 cover base URL.
 */
package com.calsatro.xxyytbkt.book;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.LoginActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.gyf.barlibrary.ImmersionBar;

import org.json.JSONArray;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Book choice: the server's books, or those of the grade type that BookActivity passes. A tapped
 * book becomes the current one, and the start screen resolves it and opens the home screen.
 */
@ContentView(R.layout.activity_unit_list)
public class BookDetailActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.listview)
    private ListView listview;

    /**
     * Starts as an empty array, so the adapter counts 0 rows before the reply arrives.
     */
    private JSONArray books = new JSONArray();
    private final ImageOptions imageOptions = new ImageOptions.Builder()
            .setImageScaleType(ImageView.ScaleType.FIT_XY)
            .setFailureDrawableId(R.mipmap.ic_launcher)
            .build();

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init();
    }

    @Override
    protected void initData() {
        String gradetype = getIntent().getStringExtra("gradetype");
        // A missing gradetype extra is sent as an empty string rather than null.
        AsyncHttpPost.getInstance(bookHandler).new_booklist(gradetype == null ? "" : gradetype);
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v -> finish());
        // A tap reads the same array the adapter shows, so the position picks the displayed row.
        listview.setOnItemClickListener((parent, view, position, id) -> choose(books.optJSONArray(position)));
    }

    /** Makes the book of a 102-style row the current one and starts over from the start screen. */
    private void choose(JSONArray row) {
        // Only four fields are set; the rest of the Book stays at its defaults in the stored JSON.
        Book book = new Book();
        book.setId(row.optString(0));
        book.setName(row.optString(3));
        // Example: the row ["12", "G3", "T1", "Reading"] gives id "12", grade "G3", semester "T1"
        // and name "Reading".
        book.setGrade(row.optString(1));
        book.setSemester(row.optString(2));
        SharedUtils.putBookId(this, book.getId());
        SharedUtils.putBook(this, JSON.toJSONString(book));
        // The status is reset to empty, so a "1" written by a payment for the previous book does
        // not carry over.
        SharedUtils.putBookStatus(this, "");
        // optInt also parses a numeric string id ("12" gives 12) and gives 0 when the id is not a
        // number.
        MyApplication.m_User.m_CurBookid = row.optInt(0);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back navigation cannot
        // return to screens of the previous book.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    Handler bookHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 103 carries the book rows; each reply replaces the array and sets a new adapter over
            // it.
            if (msg.what == 103) {
                books = (JSONArray) msg.obj;
                listview.setAdapter(new BookAdapter());
            }
        }
    };

    private class BookAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return books.length();
        }

        @Override
        public Object getItem(int position) {
            return books.optJSONArray(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and every field is bound again below, so no value from
            // its old row remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.book_item, parent, false);
            }
            JSONArray row = books.optJSONArray(position);
            // The cover URL is row 17 with "&filename=" and row 4 appended: "B?id=5" and "a.jpg"
            // give "B?id=5&filename=a.jpg". It is passed through the video cache proxy before
            // loading.
            x.image().bind((ImageView) convertView.findViewById(R.id.book_img),
                    MyApplication.getProxy().getProxyUrl(row.optString(17) + "&filename=" + row.optString(4)),
                    imageOptions, null);
            ((TextView) convertView.findViewById(R.id.book_tv)).setText(row.optString(3));
            ((TextView) convertView.findViewById(R.id.book_tv2)).setText(row.optString(1) + " " + row.optString(2));
            return convertView;
        }
    }
}
