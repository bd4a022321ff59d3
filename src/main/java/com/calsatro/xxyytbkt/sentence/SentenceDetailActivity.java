/*
 * Shows one sentence pattern, passed in as JSON under "word", plays its media and launches
 * SentenceRoleActivity with a drill list built from the pattern's text. initView reads word, so
 * initData must have parsed it first. mediatype chooses the source: 1 plays the long video in the
 * VideoView, 2 plays the long audio, and any other value plays the pattern's own audio. The player
 * in mPlayer is handed back to WordMedia.play on each tap and released in onDestroy.
 */
package com.calsatro.xxyytbkt.sentence;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.word.Word;
import com.calsatro.xxyytbkt.word.WordMedia;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * One sentence pattern (from SentenceListActivity, extra "word": the pattern as a Word in JSON):
 * its English, Chinese and picture, and its media (the long video or audio with its text, or else
 * the pattern's own audio). It starts the speaking drill, SentenceRoleActivity, over the lines
 * of the long text.
 */
@ContentView(R.layout.activity_sentence_detail)
public class SentenceDetailActivity extends BaseActivity {

    @ViewInject(R.id.left_ll)
    LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.en_tv)
    TextView en_tv;
    @ViewInject(R.id.zh_tv)
    TextView zh_tv;
    @ViewInject(R.id.photo_iv)
    ImageView photo_iv;
    @ViewInject(R.id.video_view)
    VideoView video_view;
    @ViewInject(R.id.long_tv)
    TextView long_tv;
    @ViewInject(R.id.play_iv)
    ImageView play_iv;
    @ViewInject(R.id.start_bt)
    Button start_bt;

    private Word word;
    private MediaPlayer mPlayer;

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).titleBar(R.id.toolbar).keyboardEnable(true).init();
    }

    @Override
    protected void initData() {
        // Every view and the drill list read this one Word, so the extra is required.
        word = JSON.parseObject(getIntent().getExtras().getString("word"), Word.class);
    }

    @Override
    protected void initView() {
        title_tv.setText(word.getEn());
        en_tv.setText(word.getEn());
        zh_tv.setText(word.getZh());
        WordMedia.image(photo_iv, word.photourl, word.getPhoto());
        // For video, the path is only set here and play() starts it. Type 2 shows only the long
        // audio text, and other types show no long text.
        if (word.mediatype == 1) {
            video_view.setVisibility(View.VISIBLE);
            video_view.setVideoPath(WordMedia.url(word.mediaurl, word.getVideo_long()));
            long_tv.setText(word.getVideo_long_en() + "\n" + word.getVideo_long_zh());
        } else if (word.mediatype == 2) {
            long_tv.setText(word.getAudio_long_en() + "\n" + word.getAudio_long_zh());
        }
    }

    @Override
    protected void setListener() {
        left_ll.setOnClickListener(v -> finish());
        play_iv.setOnClickListener(v -> play());
        start_bt.setOnClickListener(v -> {
            Intent intent = new Intent(SentenceDetailActivity.this, SentenceRoleActivity.class);
            Bundle bundle = new Bundle();
            // The drill list is built at tap time from the parsed word and passed as JSON under
            // "sentences".
            bundle.putString("sentences", JSON.toJSONString(sentences(word)));
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    private void play() {
        // Video plays in its view, and returning leaves the audio player untouched.
        if (word.mediatype == 1) {
            video_view.start();
            return;
        }
        // Type 2 plays the long audio from mediaurl. Any other type plays the pattern's own audio
        // from audio0url.
        mPlayer = WordMedia.play(mPlayer, word.mediatype == 2
                ? WordMedia.url(word.mediaurl, word.getAudio_long())
                : WordMedia.url(word.audio0url, word.getAudio_0()));
    }

    /**
     * The drill's sentences: the lines of the pattern's long text (English and Chinese line by
     * line), or the pattern itself when it has none; each is given a second a word, at least three.
     */
    static List<SentenceRole> sentences(Word word) {
        List<SentenceRole> list = new ArrayList<>();
        // Only type 1 uses the video text. Every other type, including one with no long media,
        // uses the audio text.
        String longEn = word.mediatype == 1 ? word.getVideo_long_en() : word.getAudio_long_en();
        String longZh = word.mediatype == 1 ? word.getVideo_long_zh() : word.getAudio_long_zh();
        // Missing or blank English text gives a one-item list holding the pattern itself.
        if (longEn == null || longEn.trim().equals("")) {
            list.add(role(word.getEn(), word.getZh()));
            return list;
        }
        String[] en = longEn.split("\n");
        // Chinese lines pair with English lines by index, and missing ones become "". With en
        // "A\nB\nC" and zh "x\ny" the pairs are (A,x), (B,y), (C,""), and any extra Chinese lines
        // are dropped. split keeps inner empty lines, so "A\n\nB" gives three entries.
        String[] zh = longZh == null ? new String[0] : longZh.split("\n");
        for (int i = 0; i < en.length; i++) {
            list.add(role(en[i], i < zh.length ? zh[i] : ""));
        }
        return list;
    }

    private static SentenceRole role(String en, String zh) {
        SentenceRole role = new SentenceRole();
        role.setEn(en);
        role.setZh(zh);
        role.setTime(Math.max(3, en.trim().split("\\s+").length));
        return role;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WordMedia.release(mPlayer);
        // Clearing the field keeps the released player from being used again.
        mPlayer = null;
    }
}
