package hk.fendetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import store.StoreServer;

/** Points the app's hosts at the store replacement and runs the main looper until work arrives. */
public final class StoreTestSupport {
    private StoreTestSupport() {
    }

    public static void useStore() {
        StoreServer.useAsProxy();
    }

    /** Runs the main looper, its clock going on (delayed callbacks come too), until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
