/*
 * Shows a row of category tabs fetched from the server and, for the chosen tab, a list of its
 * subcategories that open BookDetailActivity. initView binds the views that setListener then uses,
 * so initView has to run first. setListener wires the back button and sends the category request
 * through AsyncHttpPost with messageHandler. When messageHandler gets what 104, it rebuilds the
 * tabs and tags each tab with its subcategory list. It then clicks the default tab through
 * CategoryClickListener, which highlights it and hands its list to a new BookListAdapter.
 */
package com.calsatro.xxyytbkt.book;

import adapter.BaseListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.DisplayUtil;
import com.calsatro.xxyytbkt.view.ToastMaker;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.json.JSONArray;

import databinding.ActivityBookBinding;

/**
 * 书本页
 */
public class BookActivity extends BaseActivity {

    public ActivityBookBinding binding;

    public ListView listView;
    /**
     * Holds tabs and dividers one after another; CategoryClickListener tells them apart by their
     * tag.
     */
    public LinearLayout categoryLayout;

    public TextView titleView;
    public LinearLayout backButton;

    //主关键词
    public final String primaryKeyword = "小学";

    /**
     * 消息
     */
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main thread, so it can touch views directly. A what of 104 carries a
        // JSONArray of rows, each a [category, subcategory] array; any other what shows an error
        // toast. For rows [小学,一年级], [小学,二年级], [初中,七年级] it builds two tabs: 小学 holding 一年级 and 二年级,
        // and 初中 holding 七年级. It selects 小学.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg) {
                //书本分类结果
                if (msg.what == 104) {
                    // A null array leaves the existing tabs and list untouched.
                    JSONArray bookTypeInfos = (JSONArray) msg.obj;
                    if (null != bookTypeInfos) {

                        //清除所有自控件
                        categoryLayout.removeAllViews();

                        // These hold the previous row's values, so a new tab starts only when the
                        // category changes between adjacent rows; a category whose rows are not
                        // adjacent gets a second tab.
                        String tempCate = "";
                        String tempSubCateName = "";
                        TextView defaultCateTxtView = null;
                        ArrayList<String> subCateNames = null;
                        CategoryClickListener listener = new CategoryClickListener();
                        for (int i = 0; i < bookTypeInfos.length(); i++) {
                            JSONArray bookTypeInfoItem = bookTypeInfos.optJSONArray(i);
                            // Missing entries read as empty strings, so leading rows with an empty
                            // category match the initial tempCate and create no tab.
                            String cateName = bookTypeInfoItem.optString(0,"");
                            String subCateName = bookTypeInfoItem.optString(1,"");
                            if (!tempCate.equals(cateName)) {
                                TextView textView = new TextView(BookActivity.this);
                                textView.setText(cateName);
                                textView.setBackgroundColor(
                                        getResources().getColor(R.color.category_background));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                textView.setTextColor(
                                        getResources().getColor(R.color.text_normal));
                                textView.setGravity(Gravity.CENTER);
                                // Width 0 with weight 3 shares the row's width by weight, at 50dp
                                // high; the margins set below are raw pixels.
                                LinearLayout.LayoutParams tvlayoutpar = new LinearLayout.LayoutParams(0,
                                        DisplayUtil.dip2px(BookActivity.this, 50),
                                        3.0F);
                                tvlayoutpar.gravity = Gravity.CENTER;
                                tvlayoutpar.setMargins(5, 0, 5, 0);
                                textView.setLayoutParams(tvlayoutpar);
                                textView.setOnClickListener(listener);
                                categoryLayout.addView(textView);

                                TextView divider = new TextView(BookActivity.this);
                                divider.setBackgroundColor(getResources().getColor(
                                        R.color.divider));
                                // The divider is 1 pixel wide and 30dp tall, converted with the
                                // display density.
                                LinearLayout.LayoutParams layoutpar = new LinearLayout.LayoutParams(1,
                                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                                                getResources().getDisplayMetrics()));
                                layoutpar.gravity = Gravity.CENTER;
                                divider.setLayoutParams(layoutpar);
                                categoryLayout.addView(divider);

                                // The tag holds this same list object, so rows added later in the
                                // loop show up through the tag.
                                subCateNames = new ArrayList<>();
                                textView.setTag(subCateNames);
                                // Reset so the new category's first subcategory is still added
                                // when it matches the previous category's last one.
                                tempSubCateName = "";

                                // The first row's tab is the fallback; any later tab whose name
                                // contains primaryKeyword replaces it, so the last such tab wins.
                                if (i == 0) defaultCateTxtView = textView;

                                //默认显示小学类别
                                if (cateName.contains(primaryKeyword)) {
                                    defaultCateTxtView = textView;
                                }
                            }

                            // Rows before any header leave subCateNames null, so their subcategories
                            // are dropped. Within a category each subcategory is added once.
                            if (!subCateName.equals(tempSubCateName)) {
                                //加入某类别下的分类
                                if (null != subCateNames && !subCateNames.contains(subCateName))
                                    subCateNames.add(subCateName);
                            }

                            tempCate = cateName;
                            tempSubCateName = subCateName;
                        }

                        //默认加载
                        if (null != defaultCateTxtView)
                            listener.onClick(defaultCateTxtView);
                    }
                } else {
                    ToastMaker.showShortToast("获取书本分类信息出错！");
                }
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        //填充布局
        binding = ActivityBookBinding.inflate(getLayoutInflater());
        //设置视图
        setContentView(binding.getRoot());

        //所有书本列表
        listView = binding.bookList;
        //返回图标
        backButton = binding.titleBar.backLayout;
        //标题
        titleView = binding.titleBar.titleText;
        //类别
        categoryLayout = binding.categoryLayout;
        setupToolbar();
    }

    @Override
    public void setListener() {
        super.setListener();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadBookCategories();
    }

    public void loadBookCategories() {
        //设置标题
        titleView.setText("请选择类别");
        AsyncHttpPost.getInstance(messageHandler).book_type();
    }

    public void setupToolbar() {
        ImmersionBar.with(BookActivity.this).titleBar(R.id.title_bar_layout).init();
    }

    /**
     * One instance is shared by all tabs of a build; the clicked view is a tab whose tag is its
     * subcategory list.
     */
    public class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //重置所有Item
            for (int i = 0; i < categoryLayout.getChildCount(); i++) {
                TextView textView = (TextView) categoryLayout.getChildAt(i);
                if (textView.getTag() instanceof ArrayList) {
                    textView.setTextColor(getResources().getColor(R.color.text_normal));
                }
            }

            //修改当前Item颜色
            ((TextView) view).setTextColor(getResources().getColor(R.color.text_selected));

            //刷新列表
            ArrayList<String> dataList = (ArrayList<String>) view.getTag();
            // An empty list leaves the previous adapter in place, so the old rows stay visible.
            if (null != dataList && dataList.size() > 0)
                listView.setAdapter(new BookListAdapter(BookActivity.this, dataList));
        }
    }

    /**
     * Shows one row per subcategory name; items is the list held in the tab's tag.
     */
    public class BookListAdapter extends BaseListAdapter {

        public final ArrayList<String> items;

        public BookListAdapter(Context context, ArrayList<String> items) {
            super(context, items);
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.book_list_item,
                        parent, false);
                TextView textView = convertView.findViewById(R.id.item_text);

                holder = new ViewHolder(textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //获取数据
            holder.getTextView().setText(items.get(position));
            //给每个Item添加点击事件
            holder.getTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String gradetype = items.get(position);
                    Intent intent = new Intent(getApplicationContext(), BookDetailActivity.class);
                    // The subcategory name travels under the key "gradetype".
                    intent.putExtra("gradetype", gradetype);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public final TextView textView;

            public ViewHolder(TextView textView) {

                this.textView = textView;
            }

            TextView getTextView() {
                return textView;
            }
        }
    }
}
