/*
 * Runs the live and complex channel grids in a Robolectric activity and checks their behaviour:
 * titles, badges, dialogs, toasts and started intents. Each test may write its own catalogue,
 * register installed packages or bind the downloader service in the same process. It then shows a
 * fragment, clicks tiles and presses dialog buttons. show() sets the controller that tearDown
 * pauses and destroys, so every test calls it. The tests call catalogue(), install() and
 * serveDownloads() before show(). tearDown clears store.dir so one test's catalogue does not reach
 * the next.
 */
package hk.fendetia.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.PathUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.torrenia.R;

import hk.fendetia.App;
import hk.fendetia.StoreTestSupport;
import hk.fendetia.entity.ShowAAEvent;
import hk.fendetia.util.Mac;
import hk.fendetia.util.RxBus;
import hk.fendetia.util.SharedPreferencesUtil;
import hk.fendetia.widgt.DownloadProgressDialog;
import hk.fendetia.widgt.InstallListDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The live channel, one-key install (tile 0), app actions on the live grid and a failed download on the complex grid. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    final Application app = App.getInstance();
    /**
     * Assigned in show() and torn down in tearDown, so a test must call show() before it ends.
     */
    ActivityController<android.support.v4.app.FragmentActivity> controller;

    @Before
    public void setUp() {
        StoreTestSupport.useStore();
        App.getInstance().setCountry("香港"); // as verification sets it
    }

    @After
    public void tearDown() {
        // Drops the temp directory set by catalogue(); StoreServer.read looks this property up on
        // each call and falls back to stubs/store when it is unset.
        System.clearProperty("store.dir");
        controller.pause().stop().destroy();
        // FileDownloader's message station outlives the test: let it hand over what it holds before the looper resets
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FileDownloader.getImpl().unBindService();
    }

    GridView show() throws Exception {
        return show(new LiveFragment());
    }

    GridView show(BaseFragment fragment) throws Exception {
        // setup() takes the activity through create, start and resume before the fragment is
        // placed in it.
        controller = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
        GridView grid = (GridView) ChannelFragmentsTest.host(controller, fragment, R.id.tgv_list);
        // The grid gets its tiles some time after the fragment attaches, so this waits for the
        // first one; helpers that read children can then run at once.
        StoreTestSupport.await(() -> grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Android runs FileDownloadService in its :filedownloader process on bind; here bindService hands back its binder.
     * One JVM holds both processes, so the service's claim on the per-process snapshot flow is handed back to the app side.
     */
    void serveDownloads() throws Exception {
        // A mounted card and a root of 1000 blocks, all free, answer the storage-state and
        // free-space queries a download may make.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        Intent bind = new Intent(app, SeparateProcessService.class);
        // A bindService call for this component now connects to the binder of the service built
        // here.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(SeparateProcessService.class, bind).create().get().onBind(bind));
        // getDeclaredConstructor with setAccessible reaches a no-arg constructor whatever its
        // visibility.
        Constructor<?> gate = Class.forName("com.liulishuo.filedownloader.MessageSnapshotGate").getDeclaredConstructor();
        gate.setAccessible(true);
        MessageSnapshotFlow.getImpl().setReceiver((MessageSnapshotFlow.MessageReceiver) gate.newInstance());
    }

    /** Serves a catalogue of live apps p1..pN; each entry is {name, MAC, targetmachine, address}. */
    static void catalogue(String[]... apps) throws Exception {
        // Each call makes a fresh temp directory. %1$d reuses the id argument, so entry i gets id
        // i+1 and package p(i+1). For example, the third app is id 3, package p3, with
        // version_code 5, type 1 and onekeydown 0.
        File dir = Files.createTempDirectory("store").toFile();
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < apps.length; i++) {
            json.append(i == 0 ? "[" : ",").append(String.format("{\"id\":%d,\"type\":1,\"en_name\":\"%s\",\"logo\":\"uploads/x.png\","
                    + "\"package_name\":\"p%1$d\",\"version_code\":\"5\",\"countrys\":\"\",\"MAC\":\"%s\",\"targetmachine\":\"%s\","
                    + "\"address\":\"%s\",\"label\":0,\"onekeydown\":0}", i + 1, apps[i][0], apps[i][1], apps[i][2], apps[i][3]));
        }
        // The loop opens the array on the first entry and puts a comma before each later one; the
        // closing bracket is added here.
        Files.writeString(new File(dir, "apps.json").toPath(), json + "]");
        // StoreServer reads apps.json from this directory on every request, so later edit() calls
        // take effect on the next fetch.
        System.setProperty("store.dir", dir.getPath());
    }

    /** Rewrites the served catalogue's text. */
    static void edit(String from, String to) throws Exception {
        File apps = new File(System.getProperty("store.dir"), "apps.json");
        // Replaces every occurrence as plain text. For example, "onekeydown":0 to "onekeydown":1
        // puts every entry into what StoreServer.select("onekeydown", 1) returns.
        Files.writeString(apps.toPath(), Files.readString(apps.toPath()).replace(from, to));
    }

    static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are counted, so this gives the visible tiles in grid order.
        for (int i = 0; i < grid.getChildCount(); i++)
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        return out;
    }

    static int flag(GridView grid, int i) {
        ImageView flag = (ImageView) grid.getChildAt(i).findViewById(R.id.tiv_flag);
        // Gives the badge's resource id when a drawable is set, otherwise the view's visibility.
        // One int can then be compared with either an R.drawable value or View.INVISIBLE.
        return flag.getDrawable() == null ? flag.getVisibility() : shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    void install(String pkg, int version) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionCode = version;
        // The fragment compares this version with the catalogue's version_code. For example,
        // install("p2", 5) equals the 5 that catalogue() writes, while install("p3", 1) is lower.
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    static Dialog click(GridView grid, int position) {
        // The row view, its position and an id equal to the position go to the grid's item click
        // listener.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // This is the most recently shown dialog from any source; if the click opened none, it is
        // an earlier dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons deliver their clicks through the main looper. */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // idle() runs every task already due, so the button's effect is complete when press
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveListIsFilteredByCountryAndFlaggedAndAAVideoShowsAfterEvent() throws Exception {
        install("com.example.livetv2", 1);
        install("com.example.aavideo", 7);
        GridView grid = show();
        // Tile 0 is the one-key tile; the apps follow it.
        assertEquals(List.of("One-key Download", "Live TV One", "Live TV Two", "Overseas Live"), titles(grid));
        assertEquals(R.drawable.recommend, flag(grid, 1));
        assertEquals(R.drawable.app_update, flag(grid, 2));
        assertEquals(View.INVISIBLE, flag(grid, 3));

        // The event adds a fifth tile and sets the LiveFragment.SP_SHOWAAVIDEO preference that is
        // checked below.
        RxBus.getInstance().post(new ShowAAEvent());
        StoreTestSupport.await(() -> grid.getChildCount() == 5);
        assertEquals("aaVideo", titles(grid).get(4));
        assertEquals(R.drawable.app_installed, flag(grid, 4));
        assertTrue(SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(app, LiveFragment.SP_SHOWAAVIDEO));
    }

    @Test
    public void macAndTargetMachineRulesAndEmptyOneKeyList() throws Exception {
        String mac = Mac.getEthernetAddress() == null ? Mac.getWifiMac(app) : Mac.getEthernetAddress(); // as the box reads it
        // Four entries: one with no limits, one whose MAC list names this box, one whose
        // targetmachine names another box, and one whose targetmachine list names this box.
        catalogue(new String[] {"tile", "", "", ""}, new String[] {"listed mac", "x," + mac, "", ""},
                new String[] {"other box", "", "other-box", ""}, new String[] {"this box", "", "other-box," + mac, ""});
        GridView grid = show();
        // An app whose MAC list names this box is hidden, while a targetmachine list shows the app
        // only on the boxes it names.
        assertEquals(List.of("tile", "this box"), titles(grid));
        // Every entry has onekeydown 0, so StoreServer.select("onekeydown", 1) gives [] and the
        // one-key tile has nothing to fetch.
        click(grid, 0);
        assertEquals("no apk", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneKeyTileDownloadsEveryOneKeyApkThenInstallsThemInTurn() throws Exception {
        serveDownloads();
        GridView grid = show();
        Dialog progress = click(grid, 0);
        assertTrue(progress instanceof DownloadProgressDialog && progress.isShowing());
        // The counter shows the first of two one-key apks being fetched.
        assertEquals("1/2", ((TextView) progress.findViewById(R.id.tv_number)).getText().toString());
        // The install list appears only after the downloads.
        StoreTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof InstallListDialog);
        InstallListDialog list = (InstallListDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        for (String name : new String[] {"livetv1", "livetv2"}) {
            list.onWindowFocusChanged(true); // shown, and back from each installer
            // Half a second of main-looper time lets the list start its next installer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            File apk = new File(install.getData().getPath());
            assertEquals("com.example." + name + ".apk", apk.getName());
            // 65536 bytes is the length of StoreServer's fixed APK array, so each file was
            // downloaded whole.
            assertEquals(64 * 1024, apk.length());
        }
    }

    @Test
    public void oneKeyInstallListFollowsAFailedLastApkAndStartsAgainFromTheTop() throws Exception {
        serveDownloads();
        // p1's apk is under /uploads/apk/. /uploads/gone.apk matches neither the apk rule nor the
        // png rule in StoreServer.handle, so it gets 404 and that download fails.
        catalogue(new String[] {"tile", "", "", "http://appstore.example/uploads/apk/p1.apk"},
                new String[] {"gone", "", "", "http://appstore.example/uploads/gone.apk"});
        // Both entries join the one-key list, with the failing one last.
        edit("\"onekeydown\":0", "\"onekeydown\":1");
        GridView grid = show();
        // Two runs check that a list cancelled midway does not carry its position into the next
        // click.
        for (int run = 0; run < 2; run++) {
            click(grid, 0);
            StoreTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof InstallListDialog && ShadowDialog.getLatestDialog().isShowing());
            InstallListDialog list = (InstallListDialog) ShadowDialog.getLatestDialog();
            list.onWindowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Each run opens the installer for p1.apk first, even though the last apk failed to
            // download.
            assertEquals("p1.apk", new File(shadowOf(app).getNextStartedActivity().getData().getPath()).getName());
            list.cancel(); // midway: the next run's list starts again at its first apk
        }
    }

    @Test
    public void complexDownloadFailureClosesItsProgressAndSaysSo() throws Exception {
        serveDownloads();
        catalogue(new String[] {"gone", "", "", "http://appstore.example/uploads/gone.apk"});
        // Type 2 is what StoreServer selects for type=other, so the entry leaves the live list.
        edit("\"type\":1", "\"type\":2");
        GridView grid = show(new ComplexFragment());
        // The ask dialog's positive button starts the download, and the ProgressDialog read next
        // tracks it.
        press(click(grid, 0), AlertDialog.BUTTON_POSITIVE);
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The 404 ends the download: the dialog closes, a NetError toast shows and no installer
        // starts.
        StoreTestSupport.await(() -> !bar.isShowing());
        assertEquals(app.getString(R.string.NetError), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void itemClickOpensUninstallsOrDownloadsAndInstalls() throws Exception {
        serveDownloads();
        // Accepts connections but never answers, so a download pointed here neither completes nor
        // fails. The 20 ms timeout keeps accept() in the wait below from blocking.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        silent.setSoTimeout(20);
        // p4's apk URL points at that silent socket.
        String slowApk = "http://127.0.0.1:" + silent.getLocalPort() + "/p4.apk";
        catalogue(new String[] {"tile", "", "", ""}, new String[] {"current", "", "", ""},
                new String[] {"older", "", "", "http://appstore.example/uploads/apk/p3.apk"}, new String[] {"new", "", "", slowApk});
        // p2 at 5 equals the catalogue's version_code 5, so it counts as up to date; p3 at 1 is
        // older.
        install("p2", 5);
        install("p3", 1);
        GridView grid = show();

        // installed and up to date: open (nothing, while it has no launcher activity) / uninstall
        press(click(grid, 1), AlertDialog.BUTTON_POSITIVE);
        // p2 has no launcher activity yet, so opening it starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName main = new ComponentName("p2", "p2.Main");
        // Registering p2.Main with a MAIN/LAUNCHER filter gives the open action an activity to
        // start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        press(click(grid, 1), AlertDialog.BUTTON_POSITIVE);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // The neutral button uninstalls by sending ACTION_DELETE for package:p2.
        press(click(grid, 1), AlertDialog.BUTTON_NEUTRAL);
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:p2", delete.getDataString());

        // not installed: download with a progress dialog whose cancel button pauses it
        AlertDialog ask = (AlertDialog) click(grid, 3);
        // p4 is not installed, so the click asks whether to download it.
        assertEquals(app.getString(R.string.isDownload), shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        // A one-element array lets the lambda pass out the accepted socket.
        Socket[] request = new Socket[1];
        // Waits until the downloader has connected, so the download is running when the button
        // pauses it.
        StoreTestSupport.await(() -> {
            try {
                return (request[0] = silent.accept()) != null;
            } catch (SocketTimeoutException e) {
                return false;
            }
        });
        press(bar, AlertDialog.BUTTON_POSITIVE);
        // The status lookup is keyed by URL and save path: the external app cache plus the apk's
        // file name.
        String path = new File(PathUtils.getExternalAppCachePath(), "p4.apk").getPath();
        assertEquals(FileDownloadStatus.paused, FileDownloader.getImpl().getStatus(slowApk, path));
        // The held connection and the listener are closed only after the status check.
        request[0].close();
        silent.close();

        // newer on the server: uninstall / cover, which downloads and installs
        AlertDialog update = (AlertDialog) click(grid, 2);
        // p3 is older than the catalogue entry, so this dialog names the app and offers uninstall
        // or cover.
        assertEquals("older", shadowOf(update).getMessage().toString());
        // In this dialog the positive button uninstalls, unlike the neutral one used next.
        press(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
        // Cover downloads p3.apk from /uploads/apk/, which StoreServer serves, and then starts its
        // install.
        press(click(grid, 2), AlertDialog.BUTTON_NEUTRAL);
        ProgressDialog cover = (ProgressDialog) ShadowDialog.getLatestDialog();
        StoreTestSupport.await(() -> !cover.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("p3.apk"));
    }
}
