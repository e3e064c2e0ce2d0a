/*
 * Hosts ComplexFragment, DemandFragment and MessageFragment in a bare FragmentActivity and checks
 * their lists against the store replacement. The country is set before each test. The complex grid
 * shows a filtered store list and writes an encrypted cache, and it asks again on each resume,
 * using apps.json when store.dir names a directory. The demand grid uses a cache file written
 * moments ago without a request and fetches when the file is 11 seconds old. Offline, it falls
 * back to the cache, or shows nothing and toasts when there is none. Messages show the device ID
 * and an image only for items that have one.
 */
package hk.fendetia.fragment;

import static hk.fendetia.StoreTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.torrenia.R;

import hk.fendetia.App;
import hk.fendetia.StoreTestSupport;
import hk.fendetia.util.Encryption;
import hk.fendetia.util.HttpUtil;
import hk.fendetia.util.Mac;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The complex channel, the demand channel (with its item click) and the messages. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentsTest {
    final App app = App.getInstance();

    @Before
    public void setUp() {
        StoreTestSupport.useStore();
        app.setCountry("香港");
    }

    /** Hosts the fragment as the pagers do and returns its list, after the fragment has resumed. */
    static AbsListView host(Fragment fragment, int list) {
        return host(Robolectric.buildActivity(FragmentActivity.class).setup(), fragment, list);
    }

    /**
     * executePendingTransactions runs the add at once, so getView is non-null when the list is
     * looked up.
     */
    static AbsListView host(ActivityController<FragmentActivity> controller, Fragment fragment, int list) {
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return (AbsListView) fragment.getView().findViewById(list);
    }

    /**
     * Reads the text view of the i-th child, so only rows that have been laid out can be read.
     */
    static String title(AbsListView list, int i, int text) {
        return ((TextView) list.getChildAt(i).findViewById(text)).getText().toString();
    }

    @Test
    public void complexChannelShowsFilteredListAndWritesCache() throws Exception {
        AbsListView grid = host(new ComplexFragment(), R.id.tgv_list);
        await(() -> grid.getChildCount() > 0);
        // The store reply also holds other apps (Weather is in the cache), but only File Manager
        // passes the filter.
        assertEquals(1, grid.getChildCount());
        assertEquals("File Manager", title(grid, 0, R.id.tv_title));
        assertTrue(Encryption.desEncrypt((String) HttpUtil.readObject("complex_cache")).contains("\"Weather\""));
        // Nothing is installed under Robolectric, so a click asks whether to download.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(app.getString(R.string.isDownload),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void refreshedGridShowsWhatItsNewListHas() throws Exception {
        // The two apps differ in id, name, package, label and developer: Plain has label 0 and no
        // developer, Flagged has label 1 and developer "Dev".
        String plain = "{\"id\":1,\"type\":2,\"en_name\":\"Plain\",\"logo\":\"uploads/p.png\",\"package_name\":\"p1\","
                + "\"version_code\":\"1\",\"countrys\":\"\",\"MAC\":\"\",\"targetmachine\":\"\",\"label\":0,\"developer\":\"\"}";
        String flagged = plain.replace("\"id\":1", "\"id\":2").replace("Plain", "Flagged").replace("p1", "p2")
                .replace("\"label\":0", "\"label\":1").replace("\"developer\":\"\"", "\"developer\":\"Dev\"");
        File dir = Files.createTempDirectory("store").toFile();
        System.setProperty("store.dir", dir.getPath());
        try {
            Files.writeString(new File(dir, "apps.json").toPath(), "[" + plain + "," + flagged + "]");
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            AbsListView grid = host(controller, new ComplexFragment(), R.id.tgv_list);
            await(() -> grid.getChildCount() == 2);
            // For Plain, the flag is INVISIBLE, keeping its space, and the developer text is GONE.
            assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.tiv_flag).getVisibility());
            assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.tv_developer).getVisibility());

            Files.writeString(new File(dir, "apps.json").toPath(), "[" + flagged + "," + plain + "]");
            // Pause then resume makes the fragment fetch again. The reversed order puts Flagged
            // first, and the same first row now shows both flag and developer.
            controller.pause().resume();
            await(() -> title(grid, 0, R.id.tv_title).equals("Flagged"));
            assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tiv_flag).getVisibility());
            assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tv_developer).getVisibility());

            // An unreadable reply empties the grid rather than keeping the old rows.
            Files.writeString(new File(dir, "apps.json").toPath(), "[{\"type\":2,\"en_name\":}]"); // unreadable
            controller.pause().resume();
            await(() -> grid.getChildCount() == 0);
        } finally {
            System.clearProperty("store.dir");
        }
    }

    @Test
    public void demandChannelUsesNetworkCacheAndOfflineFallback() throws Exception {
        AbsListView grid = host(new DemandFragment(), R.id.tgv_list);
        // With no cache yet, nothing shows until the first reply arrives and writes demand_cache.
        assertEquals(0, grid.getCount());
        await(() -> grid.getChildCount() == 2);
        assertEquals("Series", title(grid, 1, R.id.tv_title));
        File cache = app.getFileStreamPath("demand_cache");
        assertTrue(cache.exists());

        // A second fragment hosted right away reads the fresh cache at once instead of starting
        // empty.
        assertEquals("fresh cache, no request", 2, host(new DemandFragment(), R.id.tgv_list).getCount());
        // Backdating the file by 11 seconds makes it stale, so the new fragment starts empty and
        // fetches.
        cache.setLastModified(System.currentTimeMillis() - 11000);
        AbsListView stale = host(new DemandFragment(), R.id.tgv_list);
        assertEquals(0, stale.getCount());
        await(() -> stale.getCount() == 2);

        // With no active network, a stale cache is still shown. Once the cache is deleted, the
        // grid stays empty and "net error" is toasted.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cache.setLastModified(System.currentTimeMillis() - 11000);
        assertEquals("offline: the cache", 2, host(new DemandFragment(), R.id.tgv_list).getCount());
        assertTrue(cache.delete());
        assertEquals(0, host(new DemandFragment(), R.id.tgv_list).getCount());
        assertEquals("net error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demandItemInstalledOffersOpenAndUninstall() throws Exception {
        // Installs com.example.movies with versionCode 9, so the first demand item counts as
        // installed. Its dialog's neutral button starts an ACTION_DELETE intent.
        PackageInfo movies = new PackageInfo();
        movies.packageName = "com.example.movies";
        movies.versionCode = 9;
        shadowOf(app.getPackageManager()).installPackage(movies);
        AbsListView grid = host(new DemandFragment(), R.id.tgv_list);
        await(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Movies", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void messagesShowMachineIdAndLocaleTextWithImageOnlyWhenGiven() throws Exception {
        AbsListView list = host(new MessageFragment(), R.id.tlv_message_list);
        // The device ID line sits in the list's parent layout and reads the Device_ID label
        // followed by the ethernet address.
        assertEquals(app.getString(R.string.Device_ID) + Mac.getEthernetAddress(),
                ((TextView) ((View) list.getParent()).findViewById(R.id.machine_id)).getText().toString());
        await(() -> list.getChildCount() == 2);
        assertEquals("Welcome to the app store", title(list, 0, R.id.tv_content));
        assertEquals("New apps are available", title(list, 1, R.id.tv_content));
        // The first message has no image, so its background view is GONE; the second has one, so
        // its view is VISIBLE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_content_bg).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_content_bg).getVisibility());
    }
}
