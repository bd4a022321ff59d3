package com.calsatro.xxyytbkt.lesson;

import com.calsatro.xxyytbkt.UnitListActivity;

/** The units of the video lessons module. */
public class UnitLessonActivity extends UnitListActivity {

    public UnitLessonActivity() {
        super("lesson", "Lessons");
    }
}
