/*
 * Shows a TV grid of live-channel apps fetched from the server and lets the user open, install,
 * update or uninstall each one, or download a whole batch at once. On each resume, load wires the
 * grid clicks and calls http_get, whose decrypted response parseObject splits into mDownloadList
 * (the batch) and appList (the grid), before filterApp prunes appList by country, MAC and
 * target-machine rules and refreshes the adapter. Grid position 0 runs the batch: showDialog, then
 * onClickMultiSerial queues sequential downloads whose shared listener advances finalCounts and
 * opens the install list after the last one ends. Other positions open a dialog chosen from
 * installed state and version code, and single downloads go through FileDownload with its own
 * progress dialog. An RxBus ShowAAEvent flips a stored flag and refetches; subscriptions are
 * dropped and downloads paused in onDestroy.
 */
package hk.fendetia.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torrenia.R;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PathUtils;
import com.bumptech.glide.Glide;
import com.lorlelia.majid.core.DownloadManagerPro;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import hk.fendetia.App;
import hk.fendetia.adapter.TvGridAdapter;
import hk.fendetia.entity.Apk;
import hk.fendetia.entity.ShowAAEvent;
import hk.fendetia.http.ApiService;
import hk.fendetia.http.ServiceGenerator;
import hk.fendetia.util.Encryption;
import hk.fendetia.util.HttpUtil;
import hk.fendetia.util.LocaleUtil;
import hk.fendetia.util.Mac;
import hk.fendetia.util.RxBus;
import hk.fendetia.util.SharedPreferencesUtil;
import hk.fendetia.util.Utils;
import hk.fendetia.widgt.DownloadProgressDialog;
import hk.fendetia.widgt.InstallListDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;
import reco.frame.tv.view.TvGridView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Live channel app list fragment
 */
public class LiveFragment extends BaseFragment {
    /**
     * Preference key for the flag that lets the entry whose en_name is "aaVideo" bypass the normal
     * filter rules; written when a ShowAAEvent arrives and read in filterApp.
     */
    public static final String SP_SHOWAAVIDEO = "SP_SHOWAAVIDEO";
    private TvGridView tgv_list;
    private TvGridView tgv_imagelist;
    private ProgressDialog pBar;
    private DownloadManagerPro downloader;
    private String packageName;
    private TvGridAdapter adapter;
    private TvHttp tvHttp;

    /**
     * Backing list of the grid, shared with the adapter; parseObject refills it from the
     * response's "data" array and filterApp then replaces it with only the entries that should be
     * shown.
     */
    ArrayList<Apk> appList = new ArrayList<>();
    /**
     * Apps taken from the response's "onekey" array; each batch task's tag is its index into this
     * list, which is how listener callbacks find the app's display name.
     */
    private ArrayList<Apk> mDownloadList = new ArrayList<>();
    /**
     * current selected position
     */
    int selectPos;
    /**
     * Previous selected position
     */
    int prePos = -1;
    /**
     * Number of tasks queued in the current batch, shown as the denominator of the "n/total"
     * counter.
     */
    private int totalCounts = 0;
    /**
     * Starts at 1 for a batch and grows on every completed, paused, error or warn callback, so it
     * reads as the 1-based number of the item now in progress; once it reaches the list size plus
     * one the batch is over.
     */
    private int finalCounts = 0;
    DownloadProgressDialog mDownloadDialog;
    private InstallListDialog mInstallListDialog;
    /**
     * Task of the most recent single download, kept so the progress dialog's cancel button can
     * pause it by id.
     */
    BaseDownloadTask baseDownloadTask;
    ImageView mRoket;
    protected static final String TAG = "RecommendFragment";
    private String mFirstArgument;
    private static final String ARG_FIRSTARGUMENT_KEY = "com.vkey.fragment.RecommendFragment.firstargument-key";
    private static final String KEY_PREFIX = "com.vkey.fragment.RecommendFragment.";

    /**
     * Created lazily by addSubscription and unsubscribed as a whole in onDestroy.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param firstArgument The first argument of type String to be passed in the argument Bundle object with key {@link #ARG_FIRSTARGUMENT_KEY}.
     * @return A new instance of fragment LiveFragment.
     */
    public static LiveFragment getInstance(String firstArgument) {
        // The argument goes in the arguments bundle rather than a field so it survives the
        // fragment being recreated; onCreate reads it back.
        LiveFragment fragment = new LiveFragment();

        //Pass variable using bundle
        Bundle args = new Bundle();
        args.putString(ARG_FIRSTARGUMENT_KEY, firstArgument);
        fragment.setArguments(args);

        return fragment;
    }

    public LiveFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve variable from bundle
        if (getArguments() != null) {
            // Arguments can be absent if the fragment was built through the public constructor, in
            // which case mFirstArgument stays null.
            mFirstArgument = getArguments().getString(ARG_FIRSTARGUMENT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_layout, container, false);
        // Created together with the view, before onViewCreated looks up the grid.
        tvHttp = new TvHttp(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tgv_list = (TvGridView) view.findViewById(R.id.tgv_list);
        mRoket = (ImageView) view.findViewById(R.id.rocket);
        adapter = new TvGridAdapter(getActivity(), appList, Glide.with(getActivity()));
        tgv_list.setAdapter(adapter);
        // Subscribing here means each recreated view adds one more subscription to the shared
        // composite, all released together in onDestroy.
        rxBusObservers();
    }

    private void rxBusObservers() {
        // Events are moved to the main thread before handling, because the handler writes
        // preferences through the activity and starts a request that refreshes the grid.
        Subscription rxSubscription = RxBus.getInstance().toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o instanceof ShowAAEvent) {
                            HashMap<String, Boolean> hashMap = new HashMap<>();
                            // Stores the flag as true before refetching, so the next filterApp run
                            // lets the "aaVideo" entry into the grid.
                            hashMap.put(SP_SHOWAAVIDEO, true);
                            SharedPreferencesUtil.getinstance().setBooleanSharedPreferences(getActivity(), hashMap);
                            http_get();
                        }

                    }
                });
        addSubscription(rxSubscription);
    }

    /**
     * 添加事件订阅
     */
    public void addSubscription(Subscription subscription) {
        // Lazy creation lets subscriptions be added at any point after attach; the same composite
        // collects all of them.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when no subscription was ever added, for example if the view was never created.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();// 取消订阅
        }

        // Pauses every FileDownloader task, single and batch, so downloads do not outlive the
        // fragment.
        FileDownloader.getImpl().pauseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // load runs on every resume, so returning from an installer or uninstaller refetches the
        // list and shows the new state.
        load();
    }

    private void load() {
        // The listener is set again on each resume; every call replaces the previous one rather
        // than adding a second.
        tgv_list.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                //一键安装
                if (position == 0) {
                    // Position 0 is the one-key install tile; with an empty onekey list there is
                    // nothing to queue, so only a toast is shown.
                    if (mDownloadList.size() == 0) {
                        Toast.makeText(activity, "no apk", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // showDialog must come first: the click arrives on the UI thread, so
                    // runOnUiThread runs its body at once and mDownloadDialog exists before
                    // onClickMultiSerial calls setInfo on it.
                    showDialog();
                    onClickMultiSerial(itemView);
                } else {

                    // Any other tile is checked against the installed packages to pick one of
                    // three dialogs.
                    Apk data = adapter.getItem(position);
                    boolean appInstalled = Utils.isAppInstalled(getActivity(), data.getPackage_name());
                    if (appInstalled) {
                        int versionCode;
                        try {
                            // The server sends version_code as a string, so it is parsed here
                            // before comparing with the installed version.
                            versionCode = Integer.parseInt(data.getVersion_code());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A non-numeric code such as "abc" falls back to 1, so the app counts
                            // as up to date and gets the installed dialog unless the installed
                            // version is below 1.
                            versionCode = 1;
                        }
                        // Example: server code 12 against installed 10 gives the update dialog; 10
                        // against 10 gives the open/uninstall dialog.
                        if (versionCode > getVersion(data.getPackage_name()))
                            createUpdatedDialog(data);
                        else
                            createInstalledDialog(data);
                    } else {
                        // The position is passed so the download button reads the item from the
                        // adapter when it is pressed.
                        createNoInstalledDialog(position, data);
                    }
                }
            }
        });

        http_get();
    }

    private void FileDownload(Apk appInfo) {
        packageName = appInfo.getPackage_name();
        String parentPath = PathUtils.getExternalAppCachePath();
        // The file is named after the package in the app's external cache directory, so
        // downloading the same package again reuses the same path.
        File path = new File(parentPath, appInfo.getPackage_name() + ".apk");

        // Progress, completion and error callbacks all go through pBar, the dialog built right
        // after the task starts; completion hands the finished file to the system installer.
        baseDownloadTask = FileDownloader.getImpl().create(appInfo.getAddress())
                .setPath(path.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                /*
                 * 更新下载进度
                 */
                        float x = soFarBytes / 1024f / 1024;
                        float y = totalBytes / 1024f / 1024;
                        // The bar works in raw bytes while the label shows megabytes with two
                        // decimals, e.g. 1572864 of 3145728 bytes reads "1.50M/3.00M".
                        pBar.setMax(totalBytes);   // 将进度条的最大值设置为文件总大小
                        pBar.setProgress(soFarBytes);   // 设置当前位置
                        pBar.setProgressNumberFormat(String.format("%.2fM/%.2fM", x, y));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        pBar.dismiss();
                        AppUtils.installApp(task.getTargetFilePath());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        pBar.dismiss();
                        Toast.makeText(context, STRING_NETERROR, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                });
        // The task starts before the progress dialog is built; the dialog is assigned to pBar in
        // the lines that follow.
        baseDownloadTask.start();

        // A new dialog is created for every download, replacing pBar; back-key dismissal is
        // disabled, so the button below is the only way out besides completion or error.
        pBar = new ProgressDialog(getActivity());
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle(STRING_NOTICE);
        pBar.setMessage(STRING_DOWNLOADING);
        pBar.setIndeterminate(false);
        // 是否可以按下退回键取消
        pBar.setCancelable(false);
        //取消下载按钮
        pBar.setButton(ProgressDialog.BUTTON_POSITIVE, STRING_DOWNLOAD_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling pauses the task by id instead of removing it, leaving the partial
                // file at its path.
                FileDownloader.getImpl().pause(baseDownloadTask.getId());
            }
        });
        pBar.show();       // 让ProgressDialog显示
        Button cancelButton = pBar.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button can only be styled after show(), because getButton returns the dialog's
        // buttons only once the dialog has been created.
        cancelButton.setTextColor(Color.parseColor("#ffffff"));
        cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
    }

    private void http_get() {

        // Asks the API for the "live" channel, identified by the Ethernet MAC; the request runs on
        // the IO scheduler and the result is handled on the main thread, where the grid is
        // touched.
        ServiceGenerator.createService(ApiService.class, getActivity())
                .channel("live",
                        Mac.getEthernetAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only shows a toast; appList and the grid keep whatever
                        // they last held.
                        Toast.makeText(context, STRING_NETERROR, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Reading the body can throw IOException; in that case nothing is
                            // parsed and the grid is left unchanged.
                            String jsonStr = responseBody.string();
                            parseObject(jsonStr);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    private void parseObject(String result) {

        // The grid list is emptied before decoding, so any failure below leaves it empty rather
        // than stale.
        appList.clear();
        try {
            // The body is decrypted with Encryption.desEncrypt and the result parsed as JSON; any
            // failure in decryption or parsing lands in the catch below.
            String decryptResult = Encryption.desEncrypt(result);
            JSONObject resultObject = new JSONObject(decryptResult);
            // optJSONArray returns null for a missing key, so a response without "onekey" or
            // "data" throws on toString and ends in the catch with an empty grid.
            JSONArray onekey = resultObject.optJSONArray("onekey");
            List<Apk> oneKeys = JSON.parseArray(onekey.toString(), Apk.class);
            // The batch list is only replaced after the onekey array parsed, so a failure before
            // this line keeps the previous batch.
            mDownloadList.clear();
            mDownloadList.addAll(oneKeys);
            JSONArray dataObject = resultObject.optJSONArray("data");
            List<Apk> apkList = JSON.parseArray(dataObject.toString(), Apk.class);
            appList.addAll(apkList);
            // Clearing the temporary list does not touch appList, which already holds its own
            // references.
            apkList.clear();

            filterApp();
        } catch (Exception e) {
            // On failure the adapter is told about the now-empty list so the grid shows no tiles
            // instead of stale ones.
            e.printStackTrace();
            appList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 过滤不显示的app
     */
    private void filterApp() {
        String country = App.getInstance().getCountry();
        String mac;
        // The Ethernet MAC is preferred; the Wi-Fi MAC is used only when no Ethernet address is
        // available.
        if (Mac.getEthernetAddress() == null)
            mac = Mac.getWifiMac(context);
        else
            mac = Mac.getEthernetAddress();
        // Kept entries are collected here and swapped into appList at the end, so the list is not
        // changed while being looped over.
        ArrayList<Apk> arrayList = new ArrayList<>();
        for (int i = 0; i < appList.size(); i++) {
            boolean flag = false;
            Apk app = appList.get(i);
            // With the stored flag set, this entry is kept and every other rule is skipped; with
            // the flag unset it falls through to the same rules as any other app.
            if (app.getEn_name().equals("aaVideo")) {
                boolean showAAVideo = SharedPreferencesUtil.getinstance().
                        getBooleanrSharedPreferences(getActivity(), SP_SHOWAAVIDEO, false);
                if (showAAVideo) {
                    arrayList.add(appList.get(i));
                    continue;
                }
            }
            // Countries and MAC work as exclusion lists: if either string contains the device's
            // value, flag becomes true and the app is left out.
            String i_country = app.getCountrys();
            String i_mac = app.getMAC();

            // This is a substring test, e.g. device country "HK" with countrys "HK,MO" sets flag
            // and hides the app.
            if (i_country.contains(country))
                flag = true;

            if (i_mac.contains(mac))
                flag = true;

            // Only entries not excluded above reach the target-machine check.
            if (!flag) {
                // An empty target list means any device may see the app; a non-empty one keeps it
                // only when it contains this device's MAC.
                if (app.getTargetmachine().equals("")) {
                    arrayList.add(appList.get(i));
                } else {
                    if (app.getTargetmachine().contains(mac)) {
                        arrayList.add(appList.get(i));
                    }
                }
            }


        }
        // Contents are replaced in place because the adapter was built around this same list
        // object.
        appList.clear();
        appList.addAll(arrayList);

        // The adapter is flushed with the filtered list and set on the grid again so the grid
        // rebuilds its tiles.
        adapter.flush(appList);
        tgv_list.setAdapter(adapter);
    }

    /** App已经安装的dialog*/
    private void createInstalledDialog(final Apk apk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alertDialog = builder.setMessage(LocaleUtil.localeName(apk))
                .setPositiveButton(STRING_OPEN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opening goes through HttpUtil.startApp with the package name of the
                        // chosen entry.
                        HttpUtil.startApp(getActivity(), apk.getPackage_name());
                    }
                })
                .setNegativeButton(STRING_CANCEL, null)
                .setNeutralButton(STRING_UNIST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uninstall goes through Utils.unInstallApp with the package name, from
                        // the neutral button.
                        Utils.unInstallApp(getActivity(), apk.getPackage_name());
                    }
                }).create();

        alertDialog.show();
        //设置按钮样式
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);//取消按钮
        Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);//中立按钮
        //设置确定按钮文本颜色
        btnPositive.setTextColor(Color.parseColor("#ffffff"));
        //设置取消按钮文本颜色
        btnNegative.setTextColor(Color.parseColor("#ffffff"));
        btnNeutral.setTextColor(Color.parseColor("#ffffff"));

        btnPositive.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        btnNegative.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        btnNeutral.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
    }

    /** App未安装的dialog */
    private void createNoInstalledDialog(final int position, Apk data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is a fixed download prompt and not the app name, unlike the other two
        // dialogs.
        AlertDialog alertDialog = builder.setMessage(STRING_ISDOWNLOAD)
                .setPositiveButton(STRING_DOWNLOAD, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is read from the adapter when the button is pressed, by the
                        // position the grid reported.
                        FileDownload(adapter.getItem(position));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(STRING_CANCEL, null).create();

        alertDialog.show();
        //设置按钮样式
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);//取消按钮
        //设置确定按钮文本颜色
        btnPositive.setTextColor(Color.parseColor("#ffffff"));
        //设置取消按钮文本颜色
        btnNegative.setTextColor(Color.parseColor("#ffffff"));

        btnPositive.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        btnNegative.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
    }

    /** App有新版本的dialog*/
    private void createUpdatedDialog(final Apk apk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // In the update dialog the positive button uninstalls and the neutral button downloads the
        // new version over the old one.
        AlertDialog alertDialog = builder.setMessage(LocaleUtil.localeName(apk))
                .setPositiveButton(STRING_UNIST, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uninstall here goes through AppUtils rather than the Utils helper used
                        // by the installed dialog.
                        AppUtils.uninstallApp(apk.getPackage_name());
                    }
                }).setNegativeButton(STRING_CANCEL, null)
                .setNeutralButton(STRING_COVER, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Downloads the newer APK to the same package-named path; on completion
                        // FileDownload hands it to the system installer.
                        FileDownload(apk);
                    }
                }).create();

        alertDialog.show();
        //设置按钮样式
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);//确定按钮
        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);//取消按钮
        Button btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);//中立按钮
        //设置确定按钮文本颜色
        btnPositive.setTextColor(Color.parseColor("#ffffff"));
        //设置取消按钮文本颜色
        btnNegative.setTextColor(Color.parseColor("#ffffff"));
        btnNeutral.setTextColor(Color.parseColor("#ffffff"));

        btnPositive.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        btnNegative.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        btnNeutral.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
    }

    public void showDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once and reused while it exists; show() is skipped if it is
                // already on screen.
                if (mDownloadDialog == null || !mDownloadDialog.isShowing()) {
                    if (mDownloadDialog == null) {
                        mDownloadDialog = new DownloadProgressDialog(getActivity(), R.style.custom_dialog_style);
                    }

                    mDownloadDialog.show();
                }
            }
        });
    }

    public void showInstallDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same reuse as showDialog, for the list shown after a batch ends.
                if (mInstallListDialog == null || !mInstallListDialog.isShowing()) {
                    if (mInstallListDialog == null) {
                        mInstallListDialog = new InstallListDialog(getActivity(), R.style.custom_dialog_style);
                    }

                    mInstallListDialog.show();
                }
            }
        });
    }

    public void hideDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only cancels a dialog that is showing; setting it to null makes the next
                // showDialog build a new one.
                if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                    mDownloadDialog.cancel();
                    // Clearing the reference means the next batch starts with a fresh dialog.
                    mDownloadDialog = null;
                }
            }
        });
    }

    public void onClickMultiSerial(View v) {
        // Counters reset per batch; finalCounts starts at 1 so the first item shows as "1/total".
        totalCounts = 0;
        // Example with three onekey apps: the counter starts at 1, three terminal callbacks raise
        // it to 4, and 4 - 1 = 3 equals the list size, which opens the install list.
        finalCounts = 1;
        //如果适配器中没有数据
        if (adapter.getCount() == 0) {
            return;
        }
        // All tasks share one listener; the tag set on each is its index in mDownloadList, which
        // the listener uses to look up the app.
        List<BaseDownloadTask> tasks = new ArrayList<>();
        final FileDownloadListener queueTarget = createListener();
        // Batch files go under an "apkfile" folder of the library's default save root, named from
        // each download address.
        String parentPath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apkfile" + File.separator;
        for (int j = 0; j < mDownloadList.size(); j++) {
            String address = mDownloadList.get(j).getAddress();
            String path = parentPath + Utils.getFilename(address);
            // Tasks are only built here; nothing downloads until the queue set below is started.
            tasks.add(FileDownloader.getImpl().create(address)
                    .setTag(j)
                    .setPath(path));
        }

        // The total is set before the first setInfo so the dialog starts at "1/n" with 0 percent.
        totalCounts += tasks.size();
        // Reads index 0, which the empty check in the click handler guarantees exists when started
        // from the grid.
        mDownloadDialog.setInfo(LocaleUtil.localeName(mDownloadList.get(0)), finalCounts + "/" + totalCounts, 0);

        // Downloads run one after another, with progress callbacks at least 30 ms apart so the
        // dialog is not redrawn on every chunk.
        new FileDownloadQueueSet(queueTarget).setCallbackProgressMinInterval(30)
                .downloadSequentially(tasks)
                .start();
    }

    /**
     * Create listener for the sequential one-key download queue
     *
     * @return listener
     */
    private FileDownloadListener createListener() {
        return new FileDownloadListener() {
            @Override
            protected boolean isInvalid() {
                // Returning true tells the download library to drop callbacks once the host
                // activity is finishing, so a closing screen is not updated.
                return getActivity().isFinishing();
            }

            @Override
            protected void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateDisplay(String.format("[pending] id[%d] %d/%d", task.getId(), soFarBytes, totalBytes));
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                updateDisplay(String.format("[connected] id[%d] %s %B %d/%d", task.getId(), etag, isContinue, soFarBytes, totalBytes));
            }

            @Override
            protected void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
                updateDisplay(String.format("[progress] id[%d] %d/%d", task.getId(), soFarBytes, totalBytes));
                System.out.println(1.0f * soFarBytes / totalBytes);
                // Percent is bytes done over total, times 100, truncated: 512 of 1024 bytes gives
                // 50; the name comes from the task's tag index.
                mDownloadDialog.setInfo(LocaleUtil.localeName(mDownloadList.get((int) task.getTag())), finalCounts + "/" + totalCounts, (int) (100 * (1.0f * soFarBytes / totalBytes)));
            }

            @Override
            protected void blockComplete(final BaseDownloadTask task) {
                updateDisplay(String.format("[blockComplete] id[%d]", task.getId()));
                // The final 100 percent update is posted to the UI thread before the task reports
                // completed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadDialog.setInfo(LocaleUtil.localeName(mDownloadList.get((int) task.getTag())), finalCounts + "/" + totalCounts, 100);
                    }
                });
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                super.retry(task, ex, retryingTimes, soFarBytes);
                updateDisplay(String.format("[retry] id[%d] %s %d %d", task.getId(), ex, retryingTimes, soFarBytes));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Completed, error and warn each count one finished item and then check whether it
                // was the last; paused counts it without checking.
                finalCounts++;
                updateDisplay(String.format("[completed] id[%d] oldFile[%B]", task.getId(), task.isReusedOldFile()));
                updateDisplay(String.format("---------------------------------- %d", (int) task.getTag()));
                showInstallListAfterLast();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A paused task still advances the counter, so a batch interrupted by pauseAll is
                // counted as ending, though no install list is shown from here.
                finalCounts++;
                updateDisplay(String.format("[paused] id[%d] %d/%d", task.getId(), soFarBytes, totalBytes));
                updateDisplay(String.format("############################## %d", (int) task.getTag()));
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed task counts as finished too, so one bad address does not stop the
                // install list from appearing after the last item.
                finalCounts++;
                updateDisplay(Html.fromHtml(String.format("[error] id[%d] %s %s", task.getId(), e, FileDownloadUtils.getStack(e.getStackTrace(), false))));
                updateDisplay(String.format("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! %d", (int) task.getTag()));
                // Errors count toward the end-of-batch check, so the install list can open even
                // when the last task failed.
                showInstallListAfterLast();
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                finalCounts++;
                updateDisplay(String.format("[warn] id[%d]", task.getId()));
                updateDisplay(String.format("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ %d", (int) task.getTag()));
                showInstallListAfterLast();
            }
        };
    }

    /**
     * Once the last one-key apk has ended, completed or failed, the install list takes over.
     */
    private void showInstallListAfterLast() {
        // Subtracting the starting offset of 1 compares the number of ended tasks with the batch
        // size.
        if ((finalCounts - 1) == mDownloadList.size()) {
            showInstallDialog();
            // Relies on showInstallDialog having built the dialog; the whole onekey list is
            // passed, including items that failed or were paused.
            mInstallListDialog.setData(mDownloadList);
        }
    }

    /**
     * 取消所有的task
     */
    public void cancelTask() {
        // Pauses every download the library holds, not just the current batch.
        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Print a download listener message to standard output.
     *
     * @param msg The message to print.
     */
    private void updateDisplay(CharSequence msg) {
        // Messages only go to standard output; nothing here is shown on screen.
        System.out.println(msg);
    }
}
