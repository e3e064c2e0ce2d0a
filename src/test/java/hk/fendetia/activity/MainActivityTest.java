/*
 * Checks MainActivity, the five-tab screen, against the store replacement with a fixed country set
 * before each test. start and assertOnPage check the pager's page and the header styling that
 * marks it. The tests cover header focus driving the pager and Up from the list returning to its
 * header. They also cover the tab fragment classes, the suggestion dialog's checkbox, the
 * back-press exit toast and the declaration text. The "showAgain" flag in the "onekey" preferences
 * decides which page the screen opens on.
 */
package hk.fendetia.activity;

import static hk.fendetia.StoreTestSupport.await;
import static hk.fendetia.StoreTestSupport.press;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.R;

import hk.fendetia.App;
import hk.fendetia.StoreTestSupport;
import hk.fendetia.fragment.*;
import hk.fendetia.util.LocaleUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class MainActivityTest {

    @Before
    public void setUp() {
        StoreTestSupport.useStore();
        App.getInstance().setCountry("香港");
    }

    /** Starts the screen; checks the pager's page and that only that header is styled as selected. */
    private MainActivity start(int page) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        assertOnPage(a, page);
        return a;
    }

    /**
     * For each of the five headers, the selected one must have #ffffff text and no left compound
     * drawable; the others have #B6B9BD text and a left drawable.
     */
    private static void assertOnPage(MainActivity a, int page) {
        assertEquals(page, ((ViewPager) a.findViewById(R.id.container_viewpager)).getCurrentItem());
        ViewGroup head = a.findViewById(R.id.head);
        for (int i = 0; i < 5; i++) {
            TextView t = (TextView) ((ViewGroup) head.getChildAt(i)).getChildAt(0);
            assertEquals(Color.parseColor(i == page ? "#ffffff" : "#B6B9BD"), t.getCurrentTextColor());
            assertEquals(i != page, t.getCompoundDrawables()[0] != null);
        }
    }

    @Test
    public void headerFocusPicksThePageAndListUpReturnsToItsHeader() throws Exception {
        // Stores the value that the suggestion dialog's checkbox writes in the other test, so this
        // screen opens on page 0.
        App.getInstance().getSharedPreferences("onekey", 0).edit().putBoolean("showAgain", false).commit();
        MainActivity a = start(0);
        assertEquals(View.GONE, a.findViewById(R.id.ll_head).getVisibility()); // the home screen's row
        ViewGroup head = a.findViewById(R.id.head);
        ListView messages = a.findViewById(R.id.tlv_message_list);
        await(() -> messages.getChildCount() > 0);
        // Focus is put on the first header by hand. Down then enters the message list, and Up
        // returns to that same header.
        assertTrue(head.getChildAt(0).requestFocus());
        assertSame(messages, press(a, KeyEvent.KEYCODE_DPAD_DOWN));
        assertSame(head.getChildAt(0), press(a, KeyEvent.KEYCODE_DPAD_UP));
        // Each Right moves to the next header and the pager follows, from page 1 up to page 4.
        for (int page = 1; page < 5; page++) {
            assertSame(head.getChildAt(page), press(a, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertOnPage(a, page);
        }
    }

    @Test
    public void fiveTabsDeclareFirstSuggestDialogAndBack() {
        // With nothing stored for "showAgain", the screen opens on page 4, the declaration tab.
        MainActivity a = start(4);
        ViewPager pager = a.findViewById(R.id.container_viewpager);
        Class<?>[] tabs = {MessageFragment.class, LiveFragment.class, DemandFragment.class,
                ComplexFragment.class, DeclareFragment.class};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(tabs[i], pager.getAdapter().instantiateItem(pager, i).getClass());
        }

        // Left on page 4 is consumed and shows the suggestion dialog; ticking its checkbox writes
        // "showAgain" as false.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.checkbox).performClick();
        assertFalse(a.getSharedPreferences("onekey", 0).getBoolean("showAgain", true));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the exit window closes

        // With "showAgain" now false, a new screen opens on page 0, as in the first test.
        start(0);
    }

    @Test
    public void declareTabShowsDeclaration() {
        MainActivity a = start(4);
        // The declaration tab shows the locale-dependent text that LocaleUtil.localeDeclare
        // returns.
        assertEquals(LocaleUtil.localeDeclare(a), ((TextView) a.findViewById(R.id.tv_declare)).getText().toString());
    }
}
