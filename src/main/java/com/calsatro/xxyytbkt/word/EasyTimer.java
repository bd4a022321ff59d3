package com.calsatro.xxyytbkt.word;

import android.os.Handler;
import android.os.Looper;

/** Runs a callback on the UI thread every interval, from its creation until stop(). */
public class EasyTimer {

    public interface CallBack {
        void execute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public EasyTimer(long intervalMs, CallBack callBack) {
        tick = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, intervalMs);
                callBack.execute();
            }
        };
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
