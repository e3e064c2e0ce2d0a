/*
 * Drives SplashActivity against the store replacement and checks which screen it opens next on
 * each start path. A first run shows the declaration notice, and a refused verification leads to
 * NoVerifyActivity with errtype 113. An unreachable proxy gives errtype 114, or HomeActivity when
 * "bind" is stored. A newer server version keeps the splash up with one update offer, and loadAd
 * stores the ad image URL. The stored "declare" and "bind" flags choose the path, and awaitNext
 * with assertNothingOpens checks that only one screen is started.
 */
package hk.fendetia;

import static hk.fendetia.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;

import com.torrenia.R;

import hk.fendetia.activity.HomeActivity;
import hk.fendetia.activity.NoVerifyActivity;
import hk.fendetia.activity.SplashActivity;
import hk.fendetia.util.SharedPreferencesUtil;
import hk.fendetia.widgt.NoticeDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        StoreTestSupport.useStore();
    }

    /**
     * Writes one boolean preference through the app's helper before the splash is built, so the
     * splash reads it on start.
     */
    private static void store(String key, boolean value) {
        HashMap<String, Boolean> values = new HashMap<>();
        values.put(key, value);
        SharedPreferencesUtil.getinstance().setBooleanSharedPreferences(App.getInstance(), values);
    }

    /**
     * Waits for the splash to finish and takes the screen it started. It then requires that
     * nothing else starts in the next second, so a late second navigation fails the test.
     */
    private static Intent awaitNext(SplashActivity splash) throws Exception {
        await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNothingOpens(splash);
        return next;
    }

    /** Lets a second of replies and delays come in, then checks that no further screen was opened. */
    private static void assertNothingOpens(SplashActivity splash) throws Exception {
        // Uses the wall clock, while await keeps idling the main looper, so posts delayed by up to
        // about a second also run before the check.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void declarationThenRefusedVerificationOpensNotVerifiedPage() throws Exception {
        // Nothing is stored for "declare" on a fresh run, so the notice dialog appears and the
        // splash waits on it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Object key = ReflectionHelpers.getField(((SimpleDraweeView) splash.findViewById(R.id.iv_loading)).getController(), "mCacheKey");
        assertTrue(((CacheKey) key).containsUri(Uri.parse("res://" + splash.getPackageName() + "/" + R.drawable.loading)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        assertNothingOpens(splash);
        // Accepting the notice stores "declare" as true and continues to verification, which this
        // setup refuses, giving errtype 113.
        dialog.findViewById(R.id.btn_yes).performClick();
        Intent next = awaitNext(splash);
        assertEquals(NoVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(113, next.getIntExtra("errtype", 0));
        assertTrue(SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(splash, "declare"));
    }

    @Test
    public void noticeReadToastsWithoutDeclarationAppAndCancelFinishes() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No app can open the declaration here, so reading gives the "open  failed" toast. Cancel
        // then finishes the splash without storing "declare".
        dialog.findViewById(R.id.btn_read).performClick();
        assertEquals("open  failed", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNothingOpens(splash);
        assertFalse(SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(splash, "declare"));
    }

    @Test
    public void transportFailureOpensNetworkErrorPageUnlessBound() throws Exception {
        // Points the HTTP proxy at a port that was just bound and released, so connections are
        // refused. The old value is put back in finally.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            store("declare", true);
            Intent next = awaitNext(Robolectric.buildActivity(SplashActivity.class).setup().get());
            assertEquals(NoVerifyActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(114, next.getIntExtra("errtype", 0));

            // With "bind" stored and a country saved, the same transport failure leads to
            // HomeActivity instead, and App picks up the stored country.
            store("bind", true);
            HashMap<String, String> country = new HashMap<>();
            country.put("country", "香港");
            SharedPreferencesUtil.getinstance().setStringSharedPreferences(App.getInstance(), country);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Idles a looper second per check so that starts delayed on the splash come due.
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return splash.isFinishing();
            });
            assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // Three more looper seconds, then assertNothingOpens, catch any delayed second start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNothingOpens(splash);
            assertEquals("香港", App.getInstance().getCountry());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void newerServerVersionKeepsSplashUpWithOneOfferThenInstalls() throws Exception {
        // The store replacement serves version.json from the directory named by the store.dir
        // property; version code 100103 is the newer server version here.
        File dir = Files.createTempDirectory("store").toFile();
        Files.writeString(new File(dir, "version.json").toPath(), "{\"version_code\":100103,\"version_name\":\"1.1.3\","
                + "\"address\":\"http://appstore.example/uploads/apk/com.torrenia.apk\"}");
        System.setProperty("store.dir", dir.getPath());
        try {
            store("declare", true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Only the offer dialog shows; no screen opens and the splash does not finish.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertNothingOpens(splash);
            assertFalse(splash.isFinishing());
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            // System properties are JVM-wide, so clearing this one in finally keeps the override
            // out of later tests even on failure.
            System.clearProperty("store.dir");
        }
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer downloads the APK and starts an ACTION_VIEW intent from the app
        // context. The file at its data path must be 64 * 1024 bytes long.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> {
            Intent install = shadowOf(App.getInstance()).peekNextStartedActivity();
            return install != null && Intent.ACTION_VIEW.equals(install.getAction());
        });
        File apk = new File(shadowOf(App.getInstance()).getNextStartedActivity().getData().getPath());
        assertEquals(64 * 1024, apk.length());
    }

    @Test
    public void loadAdStoresTheAdImageUrl() throws Exception {
        // Calls loadAd directly, then waits until "adimg" is no longer empty before comparing the
        // stored URL.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.loadAd();
        await(() -> !SharedPreferencesUtil.getinstance().getStringSharedPreferences(splash, "adimg").isEmpty());
        assertEquals("http://appstore.example/uploads/ad/ad.png",
                SharedPreferencesUtil.getinstance().getStringSharedPreferences(splash, "adimg"));
    }
}
