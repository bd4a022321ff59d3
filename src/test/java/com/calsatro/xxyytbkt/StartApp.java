/*
 * Walks through at most five screens, starting from LoginActivity. On each screen it polls up to
 * 100 times. Each poll advances the main looper by 100 ms and also sleeps 20 ms, so server replies
 * coming from other threads can arrive, and it closes any dialog that is showing with its negative
 * button. If 20 polls pass with no new screen started and a list has rows, the first row is
 * clicked. Any intent then recorded builds the next screen, with that intent passed to it.
 */
package com.calsatro.xxyytbkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, as the README shows: the launcher LoginActivity against the
 * content server of the server_url setting, then each screen it opens, printing what each shows.
 * Where a screen is a list waiting for a choice, it takes the first row; a dialog, its cancel button.
 * Run: python3 stubs/server/server.py & mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.media();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The walk ends early as soon as a screen starts nothing.
        for (int screen = 0; screen < 5 && activity != null; screen++) {
            Activity shown = activity;
            Intent next = null;
            for (int wait = 0; wait < 100 && next == null; wait++) {
                TestSupport.later(100);
                Thread.sleep(20);
                next = shadowOf(shown).getNextStartedActivity();
                AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
                if (offer != null && offer.isShowing()) {
                    System.out.println("== dialog: " + shadowOf(offer).getMessage());
                    offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                }
                ListView list = firstList(shown.getWindow().getDecorView());
                // wait > 20 gives a list about 2 s of looper time to finish loading before its
                // first row is taken.
                if (next == null && list != null && list.getCount() > 0 && wait > 20) {
                    print(shown);
                    list.performItemClick(list.getChildAt(0), 0, 0);
                    next = shadowOf(shown).getNextStartedActivity();
                    // Marks the screen as already printed, so the check below does not print it a
                    // second time.
                    shown = null;
                }
            }
            if (shown != null) {
                print(shown);
            }
            // asSubclass throws ClassCastException if the intent names a class that is not an
            // Activity.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Searches depth first, parent before children, and returns the first ListView met, or null.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Returns early for invisible or gone views, so no text inside a hidden subtree is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
