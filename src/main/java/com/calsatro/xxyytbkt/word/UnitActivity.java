/*
 * Lists the units of the words module. When a unit is opened, it asks the server for that unit's
 * words. On a reply with code 3, it starts WordActivity with those words.
 */
package com.calsatro.xxyytbkt.word;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;

/** The units of the words module; a unit opens its words. */
public class UnitActivity extends UnitListActivity {

    public UnitActivity() {
        super("word", "Words");
    }

    @Override
    protected void openUnit(String unitId, String unitName) {
        // The reply goes to wordsHandler. The user and book ids come from SharedUtils, and
        // unitName is not used.
        AsyncHttpPost.getInstance(wordsHandler).words(SharedUtils.getUserId(this), SharedUtils.getBookId(this), unitId);
    }

    Handler wordsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Replies with any other code are ignored. The words are sent on as msg.obj written to
            // a JSON string, with _position set to 0.
            if (msg.what == 3) {
                Intent intent = new Intent(UnitActivity.this, WordActivity.class);
                intent.putExtra("words", JSON.toJSONString(msg.obj));
                intent.putExtra("_position", 0);
                startActivity(intent);
            }
        }
    };
}
