package androidx.transition;

import android.view.View;

public abstract class OOOoou3007u3007u3007_2 extends u4e18u6e22_2 {
    /**
     * Cleared on the first NoSuchMethodError. After that, every instance uses getAlpha/setAlpha
     * directly and never retries the transition-alpha methods.
     */
    public static boolean 嫬墳刀 = true;

    @Override
    public float jgncbkf4yh5(View view) {
        if (嫬墳刀) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                嫬墳刀 = false;
            }
        }

        return view.getAlpha();
    }

    @Override
    public void lr47ey1r6sn(View view, float alpha) {
        if (嫬墳刀) {
            try {
                view.setTransitionAlpha(alpha);
                return;
            } catch (NoSuchMethodError e) {
                嫬墳刀 = false;
            }
        }
        view.setAlpha(alpha);
    }

    @Override
    public void IL11丨I(View view) {
    }

    @Override
    public void 嫬墳刀(View view) {
    }
}
