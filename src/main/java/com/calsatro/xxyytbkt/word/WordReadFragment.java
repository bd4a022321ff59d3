package com.calsatro.xxyytbkt.word;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.water.amraudiorecorder.AMRAudioRecorder;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;

import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A word's read page: hear the word, record yourself saying it (tap to start, tap to stop), and
 * hear the recording back. The recording is kept on the word (record_path).
 */
@ContentView(R.layout.fragment_word_read)
public class WordReadFragment extends Fragment {

    public interface OnReadBundleDataChangeListener {
        void OnReadDataChanged(List<Word> words);
    }

    @ViewInject(R.id.en_tv)
    TextView en_tv;
    @ViewInject(R.id.zh_tv)
    TextView zh_tv;
    @ViewInject(R.id.play_iv)
    ImageView play_iv;
    @ViewInject(R.id.record_iv)
    ImageView record_iv;
    @ViewInject(R.id.replay_iv)
    ImageView replay_iv;

    List<Word> words;
    private int index;
    private MediaPlayer player;
    private AMRAudioRecorder recorder;

    public void load(List<Word> words, int index) {
        this.words = words;
        this.index = index;
    }

    /** Kept for when the system makes the page again without load() (e.g. after a rotation). */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("words", JSON.toJSONString(words));
        outState.putInt("index", index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (words == null && savedInstanceState != null) {
            words = JSON.parseArray(savedInstanceState.getString("words"), Word.class);
            index = savedInstanceState.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        Word word = words.get(index);
        en_tv.setText(word.getEn());
        zh_tv.setText(word.getZh());
        play_iv.setOnClickListener(v -> player = WordMedia.play(player, WordMedia.url(word.audio0url, word.getAudio_0())));
        record_iv.setOnClickListener(v -> record(word));
        replay_iv.setOnClickListener(v -> {
            if (word.record_path != null) {
                player = WordMedia.play(player, word.record_path);
            }
        });
        return view;
    }

    private void record(Word word) {
        if (recorder == null) {
            BaseActivity.verifyAudioPermissions(getActivity());
            String dir = getActivity().getExternalFilesDir("xxyytbkt").getAbsolutePath() + "/xxyyfdkrecorder/";
            recorder = new AMRAudioRecorder(dir, new Date().getTime() + ".amr");
            if (recorder.start()) {
                record_iv.setImageResource(R.mipmap.icon_play);
            } else {
                recorder = null;
            }
        } else {
            recorder.stop();
            word.record_path = recorder.getAudioFilePath();
            recorder = null;
            record_iv.setImageResource(R.mipmap.role_record0);
            ((OnReadBundleDataChangeListener) getActivity()).OnReadDataChanged(words);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        WordMedia.release(player);
        player = null;
    }
}
