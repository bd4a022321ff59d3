package com.calsatro.xxyytbkt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsatro.xxyytbkt.http.AsyncHttpPost;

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

    /** Lets the given time pass on the main looper. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
