package com.calsatro.xxyytbkt.test;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the tests module. */
public class UnitTestActivity extends UnitListActivity {

    public UnitTestActivity() {
        super("test", "Tests");
    }
}
