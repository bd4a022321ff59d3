package com.calsatro.xxyytbkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calsatro.xxyytbkt.http.AsyncHttpPost;
import com.calsatro.xxyytbkt.util.SharedUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: the content server on this machine, the main looper, media. */
public final class TestSupport {

    private static Process server;

    private TestSupport() {
    }

    /** Starts the content server once per test JVM and points the app at it. */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long deadline = System.currentTimeMillis() + 10000;
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > deadline) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
            AsyncHttpPost.baseUrl = "http://127.0.0.1:" + port + "/";
        }
        media();
    }

    /** Lets Robolectric's MediaPlayer prepare any source, as a device would play it. */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Opens a module's unit list of book 1, taps a unit, and answers the screen it starts. */
    public static Intent openUnit(Class<? extends UnitListActivity> module, int row) throws InterruptedException {
        return openUnit(module, row, -1);
    }

    /** As above; where the unit holds several items, picks the given one from their names. */
    public static Intent openUnit(Class<? extends UnitListActivity> module, int row, int item) throws InterruptedException {
        SharedUtils.putBookId(RuntimeEnvironment.getApplication(), "1");
        UnitListActivity units = Robolectric.buildActivity(module).setup().get();
        ListView list = units.findViewById(R.id.listview);
        until(() -> list.getCount() > row);
        shadowOf(list).performItemClick(row);
        Intent[] started = new Intent[1];
        until(() -> {
            AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
            if (item >= 0 && pick != null && pick.isShowing()) {
                shadowOf(pick).clickOnItem(item);
            }
            return (started[0] = shadowOf(units).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** Lets the given time pass on the main looper. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
