package com.calsatro.xxyytbkt.sentence;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the sentences module. */
public class UnitSentenceActivity extends UnitListActivity {

    public UnitSentenceActivity() {
        super("sentence", "Sentences");
    }
}
