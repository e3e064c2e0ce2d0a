package hk.fendetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import store.StoreServer;

/** Points the app's hosts at the store replacement, runs the main looper until work arrives, and presses remote keys. */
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

    /** Presses and releases a key as the remote does, through the window's input stages (focus moves too); returns the focused view. */
    public static View press(Activity activity, int keyCode) {
        View decor = activity.getWindow().getDecorView();
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        decor.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frames lay the views out
        return decor.findFocus();
    }
}
