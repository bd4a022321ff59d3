/*
 * Checks the privacy switch on the settings screen, using `SettingUtil` as the stored value and
 * the switch image's source drawable as what is shown. One test flips the switch twice from the
 * default and checks the stored "1"/"0" and the image after each tap. The other stores "1" before
 * the screen opens and expects the switch to show on.
 */
package com.calsatro.xxyytbkt.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.calsatro.xxyytbkt.R;
import com.calsatro.xxyytbkt.set.SettingsActivity;
import com.calsatro.xxyytbkt.util.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Robolectric records which resource a drawable was made from; that id tells which switch
     * image is showing.
     */
    private static int shown(SettingsActivity a) {
        return shadowOf(a.privacyStateImage.getDrawable()).getCreatedFromResId();
    }

    /** The switch shows the stored state and each tap flips and stores it. */
    @Test
    public void privacySwitchFlipsAndIsStored() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("设置", a.titleTextView.getText().toString());
        // With nothing stored yet, the switch opens off.
        assertEquals(R.drawable.switch_off, shown(a));

        a.privacySettingLinear.performClick();
        // The state is stored as the string "1" or "0", not as a boolean.
        assertEquals("1", SettingUtil.getPrivacyState(a));
        assertEquals(R.drawable.switch_on, shown(a));

        a.privacySettingLinear.performClick();
        assertEquals("0", SettingUtil.getPrivacyState(a));
        assertEquals(R.drawable.switch_off, shown(a));
    }

    /** A stored "1" opens the screen with the switch on. */
    @Test
    public void storedOnShowsOn() {
        // Stored before the activity is built, because the image is chosen from the stored value
        // when the screen is set up.
        SettingUtil.setPrivacyState(RuntimeEnvironment.getApplication(), "1");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.drawable.switch_on, shown(a));
    }
}
