/*
 * Lists a book's units for the dialogues module. Tapping a unit asks the server for that unit's
 * dialogues, and the reply, handled on the main thread, passes a non-empty list to openItem with
 * DialogDetailActivity and the key "dialog".
 */
package com.calsatro.xxyytbkt.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;

/** The units of the dialogues module; a unit opens its dialogue, or the one picked of several. */
public class UnitDialogActivity extends UnitListActivity {

    public UnitDialogActivity() {
        super("dialog", "Dialogues");
    }

    @Override
    protected void openUnit(String unitId, String unitName) {
        // Each tap sends a new request bound to dialogHandler. A success comes back as what 170
        // and a failure as -170.
        AsyncHttpPost.getInstance(dialogHandler).dialogs(unitId);
    }

    Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Failures and empty lists fall through, so nothing opens for such a unit.
            if (msg.what == 170 && !((Dialogs) msg.obj).getDatalist().isEmpty()) {
                openItem(((Dialogs) msg.obj).getDatalist(), DialogDetailActivity.class, "dialog");
            }
        }
    };
}
