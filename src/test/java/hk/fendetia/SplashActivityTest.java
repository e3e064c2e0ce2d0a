package hk.fendetia;

import static hk.fendetia.StoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import hk.fendetia.activity.NoVerifyActivity;
import hk.fendetia.activity.SplashActivity;
import hk.fendetia.util.SharedPreferencesUtil;
import hk.fendetia.widgt.NoticeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.torrenia.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        StoreTestSupport.useStore();
    }

    @Test
    public void declarationThenRefusedVerificationOpensNotVerifiedPage() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog);
        dialog.findViewById(R.id.btn_yes).performClick();
        await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NoVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(113, next.getIntExtra("errtype", 0));
        assertTrue(SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(splash, "declare"));
    }
}
