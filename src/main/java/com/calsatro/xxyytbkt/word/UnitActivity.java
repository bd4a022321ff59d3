package com.calsatro.xxyytbkt.word;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the words module. */
public class UnitActivity extends UnitListActivity {

    public UnitActivity() {
        super("word", "Words");
    }
}
