/*
 * Runs HomeActivity at a 1280x720dp size against the store replacement and walks through its
 * remote-key behaviour in one test. It covers the two-page pager (live, then complex) and focus
 * moving between the header row and the live grid. It also checks header styling for the selected
 * page, that the banner does not overlap the header, the back-press exit toast, and a digit
 * sequence that turns on the aaVideo preference. Focus and pager position carry over from step to
 * step, so the order of the steps matters.
 */
package hk.fendetia.activity;

import static hk.fendetia.StoreTestSupport.await;
import static hk.fendetia.StoreTestSupport.press;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torrenia.R;

import hk.fendetia.App;
import hk.fendetia.StoreTestSupport;
import hk.fendetia.fragment.ComplexFragment;
import hk.fendetia.fragment.LiveFragment;
import hk.fendetia.util.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class HomeActivityTest {

    @Test
    public void pagesHeaderBannerBackAndKeySequence() throws Exception {
        StoreTestSupport.useStore();
        App.getInstance().setCountry("香港");
        // Gives the window focus so that the key presses sent by press reach the focused view and
        // move focus.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true);
        HomeActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.container_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof LiveFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof ComplexFragment);

        assertEquals(View.GONE, a.findViewById(R.id.head).getVisibility()); // the five-tab screen's row
        ViewGroup head = a.findViewById(R.id.ll_head);
        GridView grid = ((LiveFragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.tgv_list);
        // The grid fills from the store asynchronously; focus is only moved into it once it has
        // children.
        await(() -> grid.getChildCount() > 0);
        assertSame(head.getChildAt(0), a.getWindow().getDecorView().findFocus());
        // Down from the first header lands on grid position 1, not 0. Up from the grid returns to
        // the first header from position 1 and, after Left, from position 0.
        assertSame(grid, press(a, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1, grid.getSelectedItemPosition()); // the tile under the Live header
        assertTrue(grid.getSelectedView().isSelected());
        assertEquals(Color.WHITE, ((TextView) grid.getSelectedView().findViewById(R.id.tv_title)).getCurrentTextColor());
        assertSame(head.getChildAt(0), press(a, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, pager.getCurrentItem());
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        press(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, grid.getSelectedItemPosition());
        assertSame(head.getChildAt(0), press(a, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, pager.getCurrentItem());
        // Right on the header row moves focus to the second header and switches the pager to page
        // 1.
        assertSame(head.getChildAt(1), press(a, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, pager.getCurrentItem());
        // Only the selected header (index 1) gets a StateListDrawable background and fully opaque
        // white text; the other header keeps #CCFFFFFF.
        for (int i = 0; i < 2; i++) {
            ViewGroup h = (ViewGroup) head.getChildAt(i);
            assertEquals(i == 1, h.getBackground() instanceof StateListDrawable);
            assertEquals(Color.parseColor(i == 1 ? "#FFFFFFFF" : "#CCFFFFFF"),
                    ((TextView) h.getChildAt(0)).getCurrentTextColor());
        }

        TextView banner = a.findViewById(R.id.tv_macaddress);
        // Waits for the banner text from the store, then compares the global rectangles of the
        // header row and the banner, which must not intersect.
        await(() -> banner.getText().toString().equals("Welcome to the app store"));
        Rect row = new Rect(), text = new Rect();
        head.getGlobalVisibleRect(row);
        banner.getGlobalVisibleRect(text);
        assertFalse(row + " over " + text, Rect.intersects(row, text));

        // One back press only shows the exit toast and keeps the activity open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(a.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the exit window closes

        // a key other than 1 or 8 breaks the sequence; 1,8,8,8 then sets the aaVideo switch
        String keys = "185881888";
        // Trace of the keys 1,8,5,8,8,1,8,8,8: the 5 breaks the first try, and 8,8 without a
        // leading 1 starts nothing. Only 1,8,8,8 at indices 5 to 8 completes, so the flag is false
        // until the last key.
        for (int i = 0; i < keys.length(); i++) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + keys.charAt(i) - '0'));
            ShadowLooper.idleMainLooper();
            assertEquals(i == 8, SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(a, LiveFragment.SP_SHOWAAVIDEO));
        }
        c.pause().stop().destroy();
    }
}
