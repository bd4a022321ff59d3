package com.calsatro.xxyytbkt.kewen;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the text lecture module. */
public class UnitKewenActivity extends UnitListActivity {

    public UnitKewenActivity() {
        super("kewen", "Text");
    }
}
