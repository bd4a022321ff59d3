package com.calsatro.xxyytbkt.song;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;

/** The units of the songs module; a unit opens its song, or the one picked of several. */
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
                openItem(((Songs) msg.obj).getSongs(), SongsDetailActivity.class, "song");
            }
        }
    };
}
