/*
 * Runs a word's read page: a button that plays the word, a record button that starts and stops an
 * AMR recording on alternate taps, and a replay button for the last take. recorder is non-null
 * only from a successful start until that take is stopped. Stopping stores the file on the shared
 * Word and notifies the host activity, which must implement OnReadBundleDataChangeListener or the
 * cast fails.
 */
package com.calsatro.xxyytbkt.word;

import android.widget.ImageView;
import android.widget.TextView;

import com.water.amraudiorecorder.AMRAudioRecorder;
import com.calsatro.xxyytbkt.BaseActivity;
import com.calsatro.xxyytbkt.R;

import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A word's read page: hear the word, record yourself saying it (tap to start, tap to stop), and
 * hear the recording back. The recording is kept on the word (record_path).
 */
@ContentView(R.layout.fragment_word_read)
public class WordReadFragment extends WordPageFragment {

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

    private AMRAudioRecorder recorder;

    @Override
    void show() {
        en_tv.setText(word.getEn());
        zh_tv.setText(word.getZh());
        play_iv.setOnClickListener(v -> playWord());
        record_iv.setOnClickListener(v -> record());
        replay_iv.setOnClickListener(v -> {
            // Before anything is recorded, record_path is null and the tap does nothing. play()
            // stops whatever this page was playing before.
            if (word.record_path != null) {
                play(word.record_path);
            }
        });
    }

    /**
     * On the first tap, a file named by the current time in milliseconds plus .amr is created
     * under the app's external files dir, so every take gets its own file. If start() fails,
     * recorder goes back to null and the next tap tries again.
     */
    private void record() {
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
            // On the second tap, the Word in the shared list points to the new file, replacing any
            // earlier take.
            word.record_path = recorder.getAudioFilePath();
            recorder = null;
            record_iv.setImageResource(R.mipmap.role_record0);
            ((OnReadBundleDataChangeListener) getActivity()).OnReadDataChanged(words);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the page mid-recording stops the recorder but sets no record_path, so that take
        // cannot be replayed.
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }
}
