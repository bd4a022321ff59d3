package com.calsatro.xxyytbkt.dialog;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the dialogues module. */
public class UnitDialogActivity extends UnitListActivity {

    public UnitDialogActivity() {
        super("dialog", "Dialogues");
    }
}
