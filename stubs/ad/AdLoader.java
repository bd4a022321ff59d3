/*
 * Stand-in for the ad service's loader (ad.AdLoader, an outside ad SDK that no registry serves):
 * it loads and shows no ad, leaving the container empty.
 */
package ad;

import android.app.Activity;
import android.view.ViewGroup;

public class AdLoader {

    public static void load(Activity activity, ViewGroup container) {
    }
}
