package com.calsatro.xxyytbkt.dialog;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;

/** The units of the dialogues module; a unit opens its dialogue. */
public class UnitDialogActivity extends UnitListActivity {

    public UnitDialogActivity() {
        super("dialog", "Dialogues");
    }

    @Override
    protected void openUnit(String unitId, String unitName) {
        AsyncHttpPost.getInstance(dialogHandler).dialogs(unitId);
    }

    Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 170 && !((Dialogs) msg.obj).getDatalist().isEmpty()) {
                Intent intent = new Intent(UnitDialogActivity.this, DialogDetailActivity.class);
                intent.putExtra("dialog", JSON.toJSONString(((Dialogs) msg.obj).getDatalist().get(0)));
                startActivity(intent);
            }
        }
    };
}
