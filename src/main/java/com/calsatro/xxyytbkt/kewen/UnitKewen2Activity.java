package com.calsatro.xxyytbkt.kewen;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the text reading module. */
public class UnitKewen2Activity extends UnitListActivity {

    public UnitKewen2Activity() {
        super("kewen2", "Reading");
    }
}
