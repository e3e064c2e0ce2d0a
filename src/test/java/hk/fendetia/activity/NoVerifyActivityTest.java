/*
 * Checks NoVerifyActivity as the splash opens it. The errtype extra picks the image: 114 the
 * network error, 113 the not-verified one. The MAC line shows the ethernet address, or the Wi-Fi
 * MAC when there is none. Passcodes the store refuses produce a single "fix failed" toast, and the
 * screen stays open.
 */
package hk.fendetia.activity;

import static hk.fendetia.StoreTestSupport.await;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torrenia.R;

import hk.fendetia.StoreTestSupport;
import hk.fendetia.util.Mac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoVerifyActivityTest {

    private NoVerifyActivity start(int errtype, int image) {
        NoVerifyActivity a = Robolectric.buildActivity(NoVerifyActivity.class,
                new Intent().putExtra("errtype", errtype)).setup().get();
        Object key = ReflectionHelpers.getField(((SimpleDraweeView) a.findViewById(R.id.iv_loading)).getController(), "mCacheKey");
        assertTrue(((CacheKey) key).containsUri(Uri.parse("res://" + a.getPackageName() + "/" + image)));
        // The expected address is the ethernet address when present, otherwise the Wi-Fi MAC.
        String mac = Mac.getEthernetAddress() == null ? Mac.getWifiMac(a) : Mac.getEthernetAddress();
        assertEquals("MAC: " + mac, ((TextView) a.findViewById(R.id.tv_mac)).getText().toString());
        return a;
    }

    /**
     * Opens the passcode dialog through auth, types the code, presses the positive button and runs
     * the posted work.
     */
    private void fix(NoVerifyActivity a, String code) {
        a.auth();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.authcode)).setText(code);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imageByErrtypeAndRefusedPasscode() throws Exception {
        StoreTestSupport.useStore();
        start(114, R.drawable.error_network);
        NoVerifyActivity a = start(113, R.drawable.error_noverify);
        // The empty code produces no toast, since only one toast is counted after both attempts.
        fix(a, "");
        fix(a, "1234");
        await(() -> ShadowToast.shownToastCount() > 0);
        // The extra wait and idle give any second reply time to arrive, so the count of exactly
        // one is meaningful.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("fix failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
    }
}
