package cn.talletec.attendance;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in once per test JVM, points the app's server setting at it,
 *  and waits for the answers that arrive on the main looper. */
public final class TestApp {

    static {
        try {
            System.setProperty("attendance.server", Backend.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes sure the stand-in runs; call it before the app's code first reads its server setting. */
    public static void start() {
    }

    /** Lets the main looper run, as time passes, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
