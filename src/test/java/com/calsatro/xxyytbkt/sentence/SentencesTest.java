/*
 * Follows a unit's sentence patterns from list to detail to the timed speaking drill, and checks
 * how drill scores are gathered. `setUp` starts the test server, grants the recording permission
 * and stores a current book for every test. The `Microphone` shadow makes each recording leave a
 * file, so the drill has something to upload. `drill()` opens the drill on two fixed sentences of
 * 3 and 4 seconds. Tests step the main looper's clock to move the drill forward, and they send
 * scoring replies straight to the drill's `sttHandler` to check how scores are filed by index.
 */
package com.calsatro.xxyytbkt.sentence;

import static com.calsatro.xxyytbkt.TestSupport.later;
import static com.calsatro.xxyytbkt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.TestSupport;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;
import com.calsatro.xxyytbkt.word.Stt;
import com.calsatro.xxyytbkt.word.Word;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.xutils.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A unit's sentence patterns, one pattern, and the timed speaking drill. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentencesTest.Microphone.class)
public class SentencesTest {

    /** The host's microphone: Robolectric's recorder writes no file; this one writes what it "heard". */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Writes the bytes before calling the base `stop`, so the recording file exists and is not
         * empty when the drill reads it for upload. A write failure fails the test rather than
         * leaving an empty take.
         */
        @Override
        @Implementation
        protected void stop() {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(("voice " + getOutputPath()).getBytes());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            super.stop();
        }
    }

    /**
     * Robolectric gives each test a fresh application, so the permission and book stored in
     * `setUp` never carry over from another test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Stores a current book, which the screens use to find the user's book.
        SharedUtils.putBook(app, "{\"id\":\"1\",\"sale_price\":\"2900\"}");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void patternListToDetailToDrill() throws Exception {
        // Builds the intent the unit screen would start for unit index 0; here it opens the
        // pattern list.
        Intent open = TestSupport.openUnit(UnitSentenceActivity.class, 0);
        SentenceListActivity list = buildActivity(SentenceListActivity.class, open).setup().get();
        assertEquals("Unit 1 Hello", text(list, R.id.title_tv));
        ListView listview = list.findViewById(R.id.listview);
        until(() -> listview.getAdapter() != null);
        assertEquals(2, listview.getAdapter().getCount());
        // `getView` builds the row directly from the adapter without any layout pass. Clicking the
        // row's parent is what starts the detail screen.
        TextView row = (TextView) listview.getAdapter().getView(1, null, listview).findViewById(R.id.tv);
        assertEquals("What's your name?", row.getText().toString());
        ((android.view.View) row.getParent()).performClick();

        // the 164 row, read into a Word
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(SentenceDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Word word = JSON.parseObject(detailIntent.getStringExtra("word"), Word.class);
        assertEquals("2", word.getWord_id());
        assertEquals("你叫什么名字？", word.getZh());
        assertEquals(2, word.mediatype);
        assertEquals("s_2_long.wav", word.getAudio_long());
        assertEquals("My name is Amy.", word.getAudio_long_en().split("\n")[1]);
        assertTrue(word.mediaurl.endsWith("media?unit=101"));

        SentenceDetailActivity detail = buildActivity(SentenceDetailActivity.class, detailIntent).setup().get();
        assertEquals("What's your name?", text(detail, R.id.en_tv));
        // The long text is the English lines followed by their Chinese lines, joined by newlines.
        assertEquals("What's your name?\nMy name is Amy.\n你叫什么名字？\n我叫埃米。", text(detail, R.id.long_tv));
        detail.findViewById(R.id.play_iv).performClick();
        detail.findViewById(R.id.start_bt).performClick();
        Intent drill = shadowOf(detail).getNextStartedActivity();
        assertEquals(SentenceRoleActivity.class.getName(), drill.getComponent().getClassName());
        // The start button hands the drill one entry per English line, each with its own time in
        // seconds; the reply gets 4.
        List<SentenceRole> sentences = JSON.parseArray(drill.getStringExtra("sentences"), SentenceRole.class);
        assertEquals(2, sentences.size());
        assertEquals("My name is Amy.", sentences.get(1).getEn());
        assertEquals("我叫埃米。", sentences.get(1).getZh());
        assertEquals(4, sentences.get(1).getTime());
    }

    /**
     * Two sentences of 3 s and 4 s, so a full run lasts 7 s of looper time.
     */
    private ActivityController<SentenceRoleActivity> drill() {
        String sentences = "[{\"en\":\"Hello, I'm Tom.\",\"zh\":\"你好，我是汤姆。\",\"time\":3},"
                + "{\"en\":\"Hi, Tom. I'm Amy.\",\"zh\":\"你好，汤姆。我是埃米。\",\"time\":4}]";
        return buildActivity(SentenceRoleActivity.class,
                new Intent(app, SentenceRoleActivity.class).putExtra("sentences", sentences)).setup();
    }

    @Test
    public void drillThroughTwoSentencesToItsAverage() throws Exception {
        SentenceRoleActivity role = drill().get();
        // ttv2 holds the total number of sentences, and tv3 previews the one that comes next.
        assertEquals("2", text(role, R.id.ttv2));
        assertEquals("Hi, Tom. I'm Amy.", text(role, R.id.tv3));
        role.findViewById(R.id.bt1).performClick();
        later(2000);
        assertEquals("00:02", text(role, R.id.recordingTime));
        // At 4 s the first sentence's 3 s have run out, so ttv1 shows sentence 2 and tv1 shows its
        // text.
        later(2000); // the first sentence's 3 s are over: it is sent for scoring, the second starts
        assertEquals("2", text(role, R.id.ttv1));
        assertEquals("Hi, Tom. I'm Amy.", text(role, R.id.tv1));
        // 4 + 5 = 9 s passes the 7 s total, so the result panel is up. The average shows only
        // after both scores return, hence the wait for digits.
        later(5000);
        assertTrue(role.findViewById(R.id.role_result_ll).isShown());
        TextView average = role.findViewById(R.id.role_result_tv);
        until(() -> average.getText().toString().matches("\\d+"));
        ListView rows = role.findViewById(R.id.listview);
        int sum = 0;
        for (int i = 0; i < 2; i++) {
            String score = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv2)).getText().toString();
            // Each row reads "得分：" followed by a whole number from 40 to 99. The average is the
            // whole-number mean: for example 87 and 62 give 149 / 2 = 74.
            int rate = Integer.parseInt(score.replace("得分：", ""));
            assertTrue(rate >= 40 && rate <= 99);
            sum += rate;
        }
        assertEquals(String.valueOf(sum / 2), average.getText().toString());
    }

    @Test
    public void leavingTheDrillWhileRecordingEndsIt() {
        ActivityController<SentenceRoleActivity> controller = drill();
        SentenceRoleActivity role = controller.get();
        role.findViewById(R.id.bt1).performClick();
        later(1000);
        // bt2 leaves the drill mid-recording. After destroy, 10 s more would pass both sentences'
        // times if anything still ran; ttv1 stays "1", so no timer survived.
        role.findViewById(R.id.bt2).performClick();
        assertTrue(role.isFinishing());
        controller.pause().stop().destroy();
        later(10000); // past the first sentence's count: no upload, no next sentence
        assertEquals("1", text(role, R.id.ttv1));
    }

    @Test
    public void aDrillWithoutSentencesDoesNotStart() {
        // An empty "sentences" extra leaves nothing to drill, so bt1 starts no timer and the clock
        // stays at 00:00.
        SentenceRoleActivity role = buildActivity(SentenceRoleActivity.class,
                new Intent(app, SentenceRoleActivity.class).putExtra("sentences", "")).setup().get();
        role.findViewById(R.id.bt1).performClick();
        later(2000);
        assertEquals("00:00", text(role, R.id.recordingTime));
    }

    @Test
    public void eachScoreGoesToTheSentenceOfItsIndex() throws Exception {
        // the scoring call hands back the index it was given
        File audio = new File(app.getCacheDir(), "a.amr");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write("voice".getBytes());
        }
        List<Message> replies = new ArrayList<>();
        // `Message.obtain(msg)` keeps a copy, because the looper recycles the original once
        // `handleMessage` returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        RequestParams params = new RequestParams();
        params.addBodyParameter("audio", audio);
        params.addBodyParameter("text", "Hello");
        // Both scoring calls are given index 1 and answer on the handler. Their replies may come
        // in either order, so each is picked out by its `what`: 0x30 carries an `Stt`, and 500
        // carries the index in `arg1` with the same rate at position 0 of a `JSONArray`.
        AsyncHttpPost.getInstance(handler).stt2(app, params, 1);
        AsyncHttpPost.getInstance(handler).audioscore2(audio, "Hello", 1);
        until(() -> replies.size() == 2);
        Message stt = replies.get(0).what == 0x30 ? replies.get(0) : replies.get(1);
        Message score = replies.get(0).what == 500 ? replies.get(0) : replies.get(1);
        assertEquals(1, ((Stt) stt.obj).getIndex_());
        assertEquals(1, score.arg1);
        assertEquals(((Stt) stt.obj).getRate(), ((JSONArray) score.obj).getDouble(0), 0);

        // the drill files each score by index; no score (0 or less) counts as 20
        SentenceRoleActivity role = drill().get();
        // Sentence 1 gets 87.6. Index 5 names no sentence of this two-sentence drill and must not
        // change the average. With sentence 0 still unscored, the result stays "计算中...".
        role.sttHandler.sendMessage(role.sttHandler.obtainMessage(500, 1, 0, new JSONArray("[\"87.6\"]")));
        role.sttHandler.sendMessage(role.sttHandler.obtainMessage(500, 5, 0, new JSONArray("[\"99\"]")));
        later(10);
        assertEquals("计算中...", text(role, R.id.role_result_tv));
        Stt zero = new Stt();
        zero.setIndex_(0);
        // A new `Stt` carries no rate, so sentence 0 counts as 20. (20 + 87.6) / 2 and (20 + 87) /
        // 2 both truncate to 53, which is shown in red.
        role.sttHandler.sendMessage(role.sttHandler.obtainMessage(0x30, zero));
        later(10);
        assertEquals("53", text(role, R.id.role_result_tv));
        assertEquals(Color.RED, ((TextView) role.findViewById(R.id.role_result_tv)).getCurrentTextColor());
    }
}
