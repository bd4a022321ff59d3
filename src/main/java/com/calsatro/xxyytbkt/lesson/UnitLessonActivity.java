/*
 * Lists units for the video lessons module. Tapping a unit fetches its lessons and starts
 * LessonVideoMainActivity on the first one, passing that lesson and the whole list as JSON.
 */
package com.calsatro.xxyytbkt.lesson;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.http.AsyncHttpPost;

import java.util.List;

/** The units of the video lessons module; a unit opens its first lesson. */
public class UnitLessonActivity extends UnitListActivity {

    public UnitLessonActivity() {
        super("lesson", "Lessons");
    }

    @Override
    protected void openUnit(String unitId, String unitName) {
        // The reply arrives on lessonHandler as what 172 with a List of Lesson, or as -172 with an
        // Err or null.
        AsyncHttpPost.getInstance(lessonHandler).lessons(unitId);
    }

    Handler lessonHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a successful, non-empty reply starts the player. A failure or an empty list is
            // ignored.
            if (msg.what == 172 && !((List<?>) msg.obj).isEmpty()) {
                List<?> lessons = (List<?>) msg.obj;
                Intent intent = new Intent(UnitLessonActivity.this, LessonVideoMainActivity.class);
                intent.putExtra("lesson", JSON.toJSONString(lessons.get(0)));
                intent.putExtra("lessons", JSON.toJSONString(lessons));
                // p_index is the string "0", which matches lessons.get(0) in the "lesson" extra.
                // The two must change together if a different lesson should start.
                intent.putExtra("p_index", "0");
                startActivity(intent);
            }
        }
    };
}
