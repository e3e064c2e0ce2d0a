/*
 * Walks the app from its launcher activity under Robolectric. For each screen it builds the
 * activity and lets the main looper run in one-second steps for up to ten seconds. Meanwhile it
 * prints each newly shown dialog, clicks yes on a NoticeDialog, and watches for the next started
 * activity. The walk ends after five screens or when a screen starts nothing. Each screen's
 * visible texts are printed, along with the extras handed to the next one.
 */
package hk.fendetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrenia.R;

import hk.fendetia.widgt.NoticeDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app in Robolectric against the store replacement from
 * the manifest's launcher on, accepts the declaration as a user would, and prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StoreTestSupport.useStore();
        App app = App.getInstance();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        // screens < 5 bounds the walk, so activities that keep starting each other cannot loop
        // forever.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so the inner loop waits only for an activity started by this screen.
            intent = null;
            for (int second = 0; second < 10 && intent == null; second++) {
                // Advances the paused main looper by one second of simulated time so posted delays
                // run; the real sleep gives work on other threads time to post back.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(300);
                Dialog dialog = ShadowDialog.getLatestDialog();
                // shown remembers the last printed dialog, so a dialog left open across iterations
                // is printed and clicked once.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    print("dialog " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                    // Clicks btn_yes as a user accepting the declaration would.
                    if (dialog instanceof NoticeDialog) dialog.findViewById(R.id.btn_yes).performClick();
                }
                // Takes the next intent this activity started, or null; a non-null value ends the
                // wait and becomes the next screen.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            print("screen " + type.getSimpleName() + " " + (intent == null ? "" : intent.getExtras()),
                    activity.getWindow().getDecorView());
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Only visible, non-empty TextViews are printed; Buttons count too, since they extend
        // TextView.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
