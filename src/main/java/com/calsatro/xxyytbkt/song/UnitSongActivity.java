package com.calsatro.xxyytbkt.song;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the songs module. */
public class UnitSongActivity extends UnitListActivity {

    public UnitSongActivity() {
        super("song", "Songs");
    }
}
