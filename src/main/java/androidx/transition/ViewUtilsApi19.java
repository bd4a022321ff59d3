/*
 * Reads and writes a view's transition alpha, falling back to the plain alpha once the
 * transition-alpha methods turn out to be missing. The static flag, shared by every instance,
 * records that outcome for both the getter and the setter. The save and clear hooks do nothing in
 * this class.
 */
package androidx.transition;

import android.view.View;

public abstract class ViewUtilsApi19 extends ViewUtilsBase {
    /**
     * Cleared on the first NoSuchMethodError. After that, every instance uses getAlpha/setAlpha
     * directly and never retries the transition-alpha methods.
     */
    public static boolean sTryHiddenTransitionAlpha = true;

    @Override
    public float getTransitionAlpha(View view) {
        if (sTryHiddenTransitionAlpha) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                sTryHiddenTransitionAlpha = false;
            }
        }

        // Reached both when the flag was already cleared and right after the first failure, so the
        // failing call still returns a value.
        return view.getAlpha();
    }

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        if (sTryHiddenTransitionAlpha) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                sTryHiddenTransitionAlpha = false;
            }
        }
        // After a failed attempt the same call falls through to here, so the alpha is still
        // applied once.
        view.setAlpha(alpha);
    }

    @Override
    public void saveNonTransitionAlpha(View view) {
    }

    @Override
    public void clearNonTransitionAlpha(View view) {
    }
}
