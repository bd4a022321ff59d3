/*
 * Lists units for the sentences module. Tapping one starts SentenceListActivity with the stored
 * book id and the chosen unit's id and name, with no server call made here.
 */
package com.calsatro.xxyytbkt.sentence;

import android.content.Intent;

import com.calsatro.xxyytbkt.UnitListActivity;
import com.calsatro.xxyytbkt.util.SharedUtils;

/** The units of the sentences module; a unit opens its sentence patterns. */
public class UnitSentenceActivity extends UnitListActivity {

    public UnitSentenceActivity() {
        super("sentence", "Sentences");
    }

    @Override
    protected void openUnit(String unitId, String unitName) {
        Intent intent = new Intent(this, SentenceListActivity.class);
        // The book id comes from SharedUtils storage, not from the unit, so it is whichever book
        // is currently saved.
        intent.putExtra("book_id", SharedUtils.getBookId(this));
        intent.putExtra("unit_id", unitId);
        intent.putExtra("unit_name", unitName);
        startActivity(intent);
    }
}
