/*
 * Shows a grid of apps fetched from a remote "vod" channel or from a local cache, and lets the
 * user open, uninstall, update or download each one. load runs on every resume: it wires the click
 * handler, then either posts a request through http_get or reads the cached response. Both paths
 * end in parseObject, which decrypts the payload, parses it into Apk entries, drops some of them
 * in filterApp and refreshes the adapter. appList is shared with the adapter, so it is cleared and
 * refilled in place. A click picks one of three dialogs by install state and version, and
 * downloads go through FileDownload, which drives a progress dialog and hands the finished file to
 * the system installer.
 */
package hk.fendetia.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.liulishuo.filedownloader.FileDownloader;

import hk.fendetia.App;
import hk.fendetia.adapter.TvGridAdapter;
import hk.fendetia.entity.Apk;
import hk.fendetia.util.Config;
import hk.fendetia.util.Encryption;
import hk.fendetia.util.HttpUtil;
import hk.fendetia.util.LocaleUtil;
import hk.fendetia.util.Mac;
import hk.fendetia.util.RequestParams;
import hk.fendetia.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import reco.frame.tv.TvHttp;
import reco.frame.tv.http.AjaxCallBack;
import reco.frame.tv.view.TvGridView;

public class DemandFragment extends BaseFragment {

    // 打印TAG
    protected static final String TAG = "RecommendFragment";
    /**
     * Joined with a suffix to form the bundle key that getInstance writes and onCreate reads back.
     */
    private static final String KEY_PREFIX = "com.vkey.fragment.RecommendFragment.";
    private static final String ARG_FIRSTARGUMENT_KEY = KEY_PREFIX
            + "firstargument-key";


    /**
     * Application context taken in onCreateView; used for toasts raised from network and download
     * callbacks and for the Wi-Fi MAC lookup.
     */
    private Context context;

    private String mFirstArgument;
    private FragmentActivity activity;

    private TvGridView tgv_list, tgv_imagelist;
    private TvHttp tvHttp;
    private TvGridAdapter adapter;
    private ProgressDialog dialog;

    private DownloadManagerPro downloader;
    private Intent service;
    private String packageName;
    /**
     * Progress dialog of the latest download, recreated on every FileDownload call and read by
     * that task's listener callbacks.
     */
    private ProgressDialog pBar;
    /**
     * Same list instance the adapter is built with in onViewCreated, so every change is made in
     * place and followed by notifyDataSetChanged.
     */
    ArrayList<Apk> appList = new ArrayList<>();

    ImageView mRoket;

    /**
     * Latest task started by FileDownload; the progress dialog's cancel button pauses it by its
     * id.
     */
    BaseDownloadTask baseDownloadTask;


    /**
     * Factory that stores the argument in the fragment's arguments bundle, so onCreate can read it
     * back.
     */
    public static DemandFragment getInstance(String firstArgument) {
        DemandFragment fragment = new DemandFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FIRSTARGUMENT_KEY, firstArgument);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取出参数
        if (getArguments() != null) {
            mFirstArgument = getArguments().getString(
                    ARG_FIRSTARGUMENT_KEY);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept rather than the activity.
        activity = getActivity();
        context = activity.getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_recommend_layout,
                container, false);
        // HTTP helper used only by http_get.
        tvHttp = new TvHttp(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tgv_list = (TvGridView) view
                .findViewById(R.id.tgv_list);

        mRoket = (ImageView) view.findViewById(R.id.rocket);

        // The adapter keeps a reference to appList, so later clear/addAll calls change what the
        // grid shows.
        adapter = new TvGridAdapter(getActivity(), appList, Glide.with(getActivity()));
        tgv_list.setAdapter(adapter);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list and its click handler are set up again each time the
        // fragment returns to the foreground.
        load();

    }


    private void load() {

        tgv_list.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Apk apk = adapter.getItem(position);
                // Installed apps get an open or update dialog; apps that are not installed get a
                // download prompt.
                boolean app_installed = Utils.isAppInstalled(getActivity(), apk
                        .getPackage_name());
                if (app_installed) {
                    // 该应用已经安装了
                    int cur_verion_code = 1; // 服务端版本
                    try {
                        cur_verion_code = Integer.parseInt(apk
                                .getVersion_code());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The update dialog appears only when the server version is strictly higher,
                    // e.g. server "12" and installed 10. Equal or lower versions get the plain
                    // installed dialog.
                    if (cur_verion_code > getVersion(apk.getPackage_name())) {
                        createUpdatedDialog(apk);
                    } else {
                        createInstalledDialog(apk);
                    }
                } else {
                    // 该应用者没有安装
                    createNoInstalledDialog(position, apk);

                }
            }
        });

        // The same key is used by parseObject to save the raw response, so a successful fetch
        // feeds later offline loads.
        final String key = Config.DEMAND_CACHE;
        if (HttpUtil.isNetworkConnected(getActivity())) {

            // Online, a fresh request is made only when the cache is reported as failed; otherwise
            // the cached response is reused. Offline, the cache is the only source, and a missing
            // entry shows "net error".
            if (HttpUtil.isCacheDataFailure(key)) {
                http_get();
            } else {
                // The cached object is the raw, still-encrypted response string that parseObject
                // saved.
                String response = (String) HttpUtil.readObject(key);
                if (response == null) {
                    Toast.makeText(getActivity(), "net error", Toast.LENGTH_SHORT).show();
                } else {
                    parseObject(response);
                }
            }
        } else {
            String response = (String) HttpUtil.readObject(key);
            if (response == null) {
                Toast.makeText(getActivity(), "net error", Toast.LENGTH_SHORT).show();
            } else {
                parseObject(response);
            }
        }


    }

    /**
     * Saves to the external app cache as "<package>.apk", e.g. package "a.b.c" gives
     * ".../a.b.c.apk". The listener's progress, completed and error callbacks all act on pBar.
     */
    private void FileDownload(Apk apk) {
        packageName = apk.getPackage_name();
        String externalAppCachePath = PathUtils.getExternalAppCachePath();
        File file = new File(externalAppCachePath, apk.getPackage_name() + ".apk");
        baseDownloadTask = FileDownloader.getImpl().create(apk.getAddress()).setPath(file.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        // Converts bytes to megabytes for the label; e.g. 5242880 of 10485760
                        // bytes shows "5.00M/10.00M".
                        float progress = (float) soFarBytes / 1024 / 1024;
                        float total = (float) totalBytes / 1024 / 1024;
                        // Max and progress stay in raw bytes, so the bar's fill ratio matches the
                        // label.
                        pBar.setMax(totalBytes);
                        pBar.setProgress(soFarBytes);
                        pBar.setProgressNumberFormat(String.format("%.2fM/%.2fM", progress, total));


                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        pBar.dismiss();
                        // Hands the downloaded file path to the system package installer.
                        AppUtils.installApp(task.getTargetFilePath());
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        pBar.dismiss();
                        // Uses the application context for the toast.
                        Toast.makeText(context, STRING_NETERROR, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                });
        baseDownloadTask.start();
        pBar = new ProgressDialog(getActivity());
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle(STRING_NOTICE);
        pBar.setMessage(STRING_DOWNLOADING);
        pBar.setIndeterminate(false);
        // Not cancelable, so the back key cannot close it; the only exit is the button, which
        // pauses the task.
        pBar.setCancelable(false);
        pBar.setButton(DialogInterface.BUTTON_POSITIVE, STRING_DOWNLOAD_CANCEL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pauses the task by id; the button click itself closes the dialog.
                        FileDownloader.getImpl().pause(baseDownloadTask.getId());
                    }
                });

        pBar.show();
        // Buttons are fetched after show, since an AlertDialog builds its buttons only when shown.
        Button btn = pBar.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setTextColor(Color.parseColor("#ffffff"));
        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));

    }


    @Override
    public void onDestroy() {
        // pauseAll stops every FileDownloader task in the process, not only those started here.
        super.onDestroy();
        // 下载停止

        FileDownloader.getImpl().pauseAll();
    }

    /**
     * Posts the "vod" channel request. On success the body goes to parseObject, which also caches
     * it; on failure a toast appears and the current list is left unchanged.
     */
    private void http_get() {
        String url = "http://api.example/appstore/api/v1/channel";
        String type = "vod";
        tvHttp.post(url, RequestParams.channel(type), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                parseObject(s);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(context, STRING_NETERROR, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the list first, so a failed parse leaves the grid empty rather than stale. The
     * response is cached only after decryption, parsing and filtering all succeed, so a bad
     * payload never replaces a good cached one.
     */
    private void parseObject(String response) {
        appList.clear();
        List<Apk> temp;
        try {
            String decrypt = Encryption.desEncrypt(response);
            temp = JSON.parseArray(decrypt, Apk.class);
            appList.addAll(temp);
            // appList already holds its own references to the parsed entries, so clearing the
            // temporary list removes nothing from the grid.
            temp.clear();
            filterApp();
            HttpUtil.saveObject(response, Config.DEMAND_CACHE);
        } catch (Exception e) {
            e.printStackTrace();
            appList.clear();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Keeps only the entries whose country field does not contain the device country and whose MAC
     * field does not contain the device MAC. Matching is by substring; e.g. countrys "CN,HK" with
     * local "HK" drops the app.
     */
    private void filterApp() {
        String local_country = App.getInstance().getCountry();
        // Prefers the Ethernet MAC and falls back to the Wi-Fi MAC when that is null.
        String local_mac = Mac.getEthernetAddress() == null ? Mac.getWifiMac(context) : Mac.getEthernetAddress();
        ArrayList<Apk> apks = new ArrayList<>();
        for (int i = 0; i < appList.size(); i++) {
            boolean isAdd = false;
            String app_country = appList.get(i).getCountrys();
            String app_mac = appList.get(i).getMAC();
            if (app_country.contains(local_country)) {
                isAdd = true;
            }
            if (app_mac.contains(local_mac)) {
                isAdd = true;
            }
            if (!isAdd) {
                apks.add(appList.get(i));
            }
        }
        // The kept entries replace the contents of the shared list in place, and the adapter is
        // then told to redraw.
        appList.clear();
        appList.addAll(apks);
        adapter.notifyDataSetChanged();
    }


    /**
     * Offers to open the app, cancel, or uninstall; the message is the app's name from LocaleUtil.
     */
    private void createInstalledDialog(final Apk apk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.setMessage(LocaleUtil.localeName(apk))
                .setPositiveButton(STRING_OPEN,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                HttpUtil.startApp(getActivity(), apk
                                        .getPackage_name());

                            }
                        })
                .setNegativeButton(STRING_CANCEL, null)
                .setNeutralButton(STRING_UNIST,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Utils.unInstallApp(getActivity(), apk.getPackage_name());
                            }
                        }).create();
        dialog.show();
        setDialogButtonStyle(dialog);

    }

    /**
     * Takes the item from the adapter again at click time, using the position captured when the
     * dialog was built.
     */
    private void createNoInstalledDialog(final int position, Apk apk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alert = builder.setMessage(STRING_ISDOWNLOAD)
                .setPositiveButton(STRING_DOWNLOAD,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                FileDownload(adapter.getItem(position));
                                dialog.dismiss();
                            }
                        }).setNegativeButton(STRING_CANCEL, null).create();
        alert.show();
        setDialogButtonStyle(alert);

    }

    /**
     * Shown when the server has a newer version: positive uninstalls the app, and neutral
     * downloads the new APK to install over the current one.
     */
    private void createUpdatedDialog(final Apk apk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.setMessage(LocaleUtil.localeName(apk))
                .setPositiveButton(STRING_UNIST,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Utils.unInstallApp(getActivity(), apk
                                        .getPackage_name());

                            }
                        })
                .setNegativeButton(STRING_CANCEL, null)
                .setNeutralButton(STRING_COVER,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                FileDownload(apk);

                            }
                        }).create();
        dialog.show();
        setDialogButtonStyle(dialog);
    }

    /**
     * Must run after show, because dialog buttons exist only once the dialog is shown; gives each
     * button white text and the shared selector background.
     */
    private void setDialogButtonStyle(AlertDialog dialog) {
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        positive.setTextColor(Color.parseColor("#ffffff"));
        negative.setTextColor(Color.parseColor("#ffffff"));
        neutral.setTextColor(Color.parseColor("#ffffff"));

        positive.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        negative.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
        neutral.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
    }


}
