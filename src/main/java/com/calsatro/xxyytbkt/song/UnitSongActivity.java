package com.calsatro.xxyytbkt.song;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;

/** The units of the songs module; a unit opens its song. */
public class UnitSongActivity extends UnitListActivity {

    public UnitSongActivity() {
        super("song", "Songs");
    }

    @Override
    protected void openUnit(String unitId, String unitName) {
        AsyncHttpPost.getInstance(songHandler).songs(unitId);
    }

    Handler songHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 171 && !((Songs) msg.obj).getSongs().isEmpty()) {
                Intent intent = new Intent(UnitSongActivity.this, SongsDetailActivity.class);
                intent.putExtra("song", JSON.toJSONString(((Songs) msg.obj).getSongs().get(0)));
                startActivity(intent);
            }
        }
    };
}
