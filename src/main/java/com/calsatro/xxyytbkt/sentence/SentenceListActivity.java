/*
 * Shows the sentences of one unit as a list. onCreate reads the book id, unit id and unit name
 * from the launching intent, then sends one of two requests through AsyncHttpPost, passing
 * unitsHandler to receive the reply. The handler turns the reply into Word objects and gives them
 * to a ListViewAdapter on the list view: message 3 carries a ready list, and message 164 carries a
 * JSON array of rows to parse. Each row shows English and Chinese text, and tapping it opens
 * SentenceDetailActivity with that Word. The ids must be stored before the request is sent,
 * because the parser copies them into every Word.
 */
package com.calsatro.xxyytbkt.sentence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.adpter.SimpleBaseAdapter;
import com.calsatro.xxyytbkt.application.MyApplication;
import com.calsatro.xxyytbkt.application.NewUserInfo;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.word.Word;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// 句型列表
@ContentView(R.layout.activity_sentence_list)
public class SentenceListActivity extends BaseActivity {
    /**
     * Replaced on each handled message; it holds the rows that the current adapter shows.
     */
    ArrayList<Word> wordArrayList;
    @ViewInject(R.id.listview)
    ListView listview;
    /**
     * Read once, when the activity is constructed; its m_olduser flag decides which request
     * onCreate sends.
     */
    private final NewUserInfo myuser = MyApplication.m_User;

    private String book_id;
    private String unit_id;
    private String unit_name;


    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;

    /**
     * Bound to the main looper, so the adapter is always set on the UI thread, whatever thread
     * posts the reply.
     */
    Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 3) {
                    // The object is cast straight to a list of Word with no check of its element
                    // type.
                    wordArrayList = (ArrayList<Word>) (msg.obj);
                    // An empty list sets no adapter, so whatever the list view showed before
                    // stays.
                    if (wordArrayList.size() > 0) {
                        listview.setAdapter(new ListViewAdapter(getBaseContext(), wordArrayList));
                    }
                } else if (msg.what == 164) {
                    // Each element is itself an array of columns in a fixed order: id, English,
                    // Chinese, audio, audio url, photo, photo url, media type, long url, media
                    // url, long English, long Chinese.
                    JSONArray array = (JSONArray) (msg.obj);
                    wordArrayList = new ArrayList<Word>();

                    for (int i = 0; i < array.length(); i++) {
                        Word word = new Word();
                        JSONArray wordArray = array.optJSONArray(i);
                        // The opt getters return 0 or "" for a missing column, so a short row
                        // still yields a Word with blank fields.
                        int wordId = wordArray.optInt(0, 0);
                        String en = wordArray.optString(1, "");
                        String zh = wordArray.optString(2, "");
                        String audio0 = wordArray.optString(3, "");
                        String audio0url = wordArray.optString(4, "");
                        String photo = wordArray.optString(5, "");
                        String photourl = wordArray.optString(6, "");
                        int mediatype = wordArray.optInt(7, 0);
                        String longUrl = wordArray.optString(8, "");
                        String mediaurl = wordArray.optString(9, "");
                        String longEn = wordArray.optString(10, "");
                        String longZh = wordArray.optString(11, "");

                        // Book and unit ids come from the intent fields, not from the reply.
                        word.setBook_id(book_id);
                        word.setUnit_id(unit_id);
                        word.setWord_id(String.valueOf(wordId));
                        word.setZh(zh);
                        word.setEn(en);
                        word.setAudio_0(audio0);
                        word.audio0url = audio0url;
                        word.setPhoto(photo);
                        word.photourl = photourl;
                        word.mediatype = mediatype;
                        // Columns 8, 10 and 11 go to the video fields when the media type is 1 and
                        // to the audio fields when it is 2; any other type drops them. For
                        // example, a row with type 2 and "a.mp3" at index 8 calls
                        // setAudio_long("a.mp3"). Column 9 is kept in every case.
                        if (mediatype == 1) {
                            word.setVideo_long(longUrl);
                            word.setVideo_long_en(longEn);
                            word.setVideo_long_zh(longZh);
                        } else if (mediatype == 2) {
                            word.setAudio_long(longUrl);
                            word.setAudio_long_en(longEn);
                            word.setAudio_long_zh(longZh);
                        }
                        word.mediaurl = mediaurl;
                        wordArrayList.add(word);
                    }
                    if (wordArrayList.size() > 0) {
                        listview.setAdapter(new ListViewAdapter(getBaseContext(), wordArrayList));
                    }
                }
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This default title stays unless the intent supplies a non-empty unit name.
        title_tv.setText("列表");


        Intent intent = getIntent();
        book_id = intent.getStringExtra("book_id");
        unit_id = intent.getStringExtra("unit_id");
        unit_name = intent.getStringExtra("unit_name");

        if (null != unit_name && !unit_name.equals("")) {
            title_tv.setText(unit_name);
        }

        // Old users get the words call, keyed by the stored user id, book and unit; all other
        // users get patternlist, keyed by the unit only.
        if (myuser.m_olduser) {
            AsyncHttpPost.getInstance(unitsHandler).words(SharedUtils.getUserId(SentenceListActivity.this), book_id, unit_id);
        } else {
            AsyncHttpPost.getInstance(unitsHandler).patternlist(unit_id);
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The back area simply closes this screen.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    /**
     * Binds each Word to a word_list_item row and makes the row open the detail screen.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<Word> {

        public ListViewAdapter(Context context, ArrayList<Word> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TextViewTag viewTag;
            // TextViewTag is built once per inflated row and kept as the view's tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.word_list_item, parent, false);
                TextView textView1 = view.findViewById(R.id.tv);
                TextView textView2 = view.findViewById(R.id.tv2);
                TextView textView3 = view.findViewById(R.id.tv3);

                viewTag = new TextViewTag(textView1, textView2, textView3);
                view.setTag(viewTag);
            } else {
                view = convertView;
                viewTag = (TextViewTag) view.getTag();
            }

            Word word = datas.get(position);
            // The first text view shows the English text and the third the Chinese text.
            viewTag.textView.setText(word.getEn());
            viewTag.textView3.setText(word.getZh());

            // A new listener is set on every bind, so a recycled row opens the Word now at its
            // position rather than an earlier one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SentenceListActivity.this, SentenceDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen receives the Word as a fastjson string under the key
                    // "word".
                    bundle.putString("word", JSON.toJSONString(word));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return view;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just list positions.
            return position;
        }
    }

    /**
     * Holds the three text views of one row; the constructor does not set wordId.
     */
    public static class TextViewTag {
        public String wordId;
        public TextView textView;
        public TextView textView2;
        public TextView textView3;

        public TextViewTag(TextView textView, TextView textView2, TextView textView3) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
        }

        public String getWordId() {
            return wordId;
        }

        public void setWordId(String word_id) {
            this.wordId = word_id;
        }
    }
}
