/*
 * Shows a grid of apps fetched from the server and filtered for this device, and lets the user
 * open, uninstall, download or reinstall each one. Each onResume runs load, which sets the grid's
 * click handler and calls http_get. The response is decrypted and parsed in parseObject, narrowed
 * by filterApp, and written into appList, the same list the TvGridAdapter holds, so
 * notifyDataSetChanged redraws the grid. A click checks whether the app is installed and compares
 * versions to choose one of three dialogs. The download choices go through FileDownload, which
 * saves the APK to the app cache, shows progress in pBar and starts installation when the download
 * completes.
 */
package hk.fendetia.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import hk.fendetia.App;
import hk.fendetia.adapter.TvGridAdapter;
import hk.fendetia.entity.Apk;
import hk.fendetia.http.ApiService;
import hk.fendetia.http.ServiceGenerator;
import hk.fendetia.util.Config;
import hk.fendetia.util.Encryption;
import hk.fendetia.util.HttpUtil;
import hk.fendetia.util.LocaleUtil;
import hk.fendetia.util.Mac;
import hk.fendetia.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;
import reco.frame.tv.view.TvGridView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressWarnings("deprecation")
public class ComplexFragment extends BaseFragment {
	private static final String KEY_PREFIX = "com.vkey.fragment.RecommendFragment.";
	/**
	 * Bundle key that getInstance writes and onCreate reads back into mFirstArgument.
	 */
	private static final String ARG_FIRSTARGUMENT_KEY = KEY_PREFIX
			+ "firstargument-key";
	protected static final String TAG = "RecommendFragment";
	private String mFirstArgument;
	private ProgressDialog pBar;
	BaseDownloadTask baseDownloadTask;
	private TvHttp tvHttp;
    private TvGridView tgv_list,tgv_imagelist;
    private Intent service;
    /**
     * The adapter is built on this exact list instance, so it is cleared and refilled in place and
     * never reassigned; assigning a new list would leave the grid showing the old one.
     */
    ArrayList<Apk> appList=new ArrayList<Apk>();
    private Context context;
    private FragmentActivity activity;
    ImageView mRoket;

    /**
     * Set by FileDownload to the package of the most recently started download.
     */
    private String packageName;  //下载应用的包名
    private ProgressDialog dialog;

    private TvGridAdapter adapter;
    
	/**
	 * Factory that stores firstArgument in the fragment's arguments, which is how onCreate later
	 * retrieves it.
	 */
	public static ComplexFragment getInstance(String firstArgument) {

		ComplexFragment fragment = new ComplexFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARG_FIRSTARGUMENT_KEY, firstArgument);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			mFirstArgument = arguments.getString(ARG_FIRSTARGUMENT_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// The application context is used for toasts, so they do not hold on to the activity.
		context = activity.getApplicationContext();
		View view = inflater
				.inflate(R.layout.fragment_recommend_layout, container, false);
		tvHttp = new TvHttp(getActivity());
		
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tgv_list = (TvGridView) view.findViewById(R.id.tgv_list);
		mRoket = (ImageView)view.findViewById(R.id.rocket);
		// appList is still empty here; it fills only once http_get's response is parsed.
		adapter = new TvGridAdapter(getActivity(), appList, Glide.with(getActivity()));
		tgv_list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the click listener is set again and the list is fetched again
		// each time the fragment returns to the foreground.
		load();
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("onHiddenChanged");
    }
	

	int prePos = -1;

	private void  load(){

		tgv_list.setOnItemClickListener(new TvGridView.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				final Apk app = adapter.getItem(position);
				int versionCode;
				boolean isAppInstalled = Utils.isAppInstalled(getActivity(), app.getPackage_name());
				if (isAppInstalled) {
					try {
						// The server sends the version code as a string.
						versionCode = Integer.parseInt(app.getVersion_code());
					} catch (NumberFormatException e) {
					    // An unparseable code such as "abc" becomes 1, so the update dialog
					    // appears only when getVersion for the installed package returns less than
					    // 1.
					    versionCode = 1;
						e.printStackTrace();
					}
					// Strictly greater: a server version equal to the installed one opens the
					// installed dialog, not the update dialog.
					if (versionCode > getVersion(app.getPackage_name())) {
						createUpdatedDialog(app);
					}else{
						createInstalledDialog(app);
					}
				}else{
					createNoInstalledDialog(position,app);
				}
			}
		});
		//初始化推荐下方的apk列表
		http_get();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pauseAll pauses every FileDownloader task in the process, not only tasks started by this
		// fragment.
		FileDownloader.getImpl().pauseAll();
	}

	/**
	 * 下载应用
	 * @param app
	 */
	private void FileDownload(Apk app){

		packageName = app.getPackage_name();

		String filePath = PathUtils.getExternalAppCachePath();
		// The file is named after the package, so a second download of the same app writes to the
		// same path.
		File file = new File(filePath, app.getPackage_name()+".apk");


		baseDownloadTask=FileDownloader.getImpl().create(app.getAddress()).setPath(file.getAbsolutePath()).setListener(new FileDownloadListener() {
			@Override
			protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

			@Override
			protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// Converts bytes to megabytes for the label only; for example 5242880 of 10485760
				// bytes displays as "5.00M/10.00M".
				float mProgress = (float) soFarBytes / 1024 / 1024;
				float mTotal = (float) totalBytes / 1024 / 1024;
				// The bar uses raw byte counts, and its maximum is set again on each callback
				// because totalBytes is known only once the download is under way.
				pBar.setMax(totalBytes);
				pBar.setProgress(soFarBytes);
				pBar.setProgressNumberFormat(String.format("%.2fM/%.2fM", mProgress,mTotal));

			}

			@Override
			protected void completed(BaseDownloadTask task) {
				pBar.dismiss();
				// Hands the saved file to the system installer; the dialog is dismissed first.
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
		// The task starts before pBar is built and shown, and the listener callbacks write to
		// pBar.
		baseDownloadTask.start();
		pBar = new ProgressDialog(getActivity());
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle(STRING_NOTICE);
		pBar.setMessage(STRING_DOWNLOADING);
		pBar.setIndeterminate(false);
		// Not cancelable, so the back key cannot close it; the button below is the only way to
		// stop the download from this dialog.
		pBar.setCancelable(false);
		pBar.setButton(DialogInterface.BUTTON_POSITIVE,STRING_DOWNLOAD_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pauses this task by its id; pBar is not dismissed in this handler.
				FileDownloader.getImpl().pause(baseDownloadTask.getId());
			}
		});


		pBar.show();
		// getButton returns null until the dialog has been shown, which is why the button is
		// styled after show().
		Button btn = pBar.getButton(DialogInterface.BUTTON_POSITIVE);
		btn.setTextColor(Color.parseColor("#ffffff"));
		btn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));
	}


	/**
	 * 在SD卡上创建一个文件用于保存缓存的内容
	 *
	 * @param fileName
	 * @return
	 */
	public static File getAppStorageFile(String fileName) {
		// Builds a path in an "onekey" folder at the root of external storage.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/onekey/", fileName);
		// Only the parent folder is created; the returned file itself is not created, and the
		// result of mkdirs is ignored.
		file.getParentFile().mkdirs();
		return file;
	}
  
  /**
   * http 请求
   */
    private void http_get() {
        ApiService service =
                ServiceGenerator.createService(ApiService.class, getActivity());
        // Requests the "other" channel and sends the Ethernet MAC address with the request.
        Observable<ResponseBody> response = service.channel("other", Mac.getEthernetAddress());
        // The network call runs on the io scheduler and results arrive on the main thread, so
        // parseObject can update the adapter directly.
        response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    	Toast.makeText(context, STRING_NETERROR, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
						try {
							String content = responseBody.string();
							// If reading the body throws, parseObject is never called and the grid
							// keeps its current contents.
							parseObject(content);
						} catch (IOException e) {
							e.printStackTrace();
						}

                    }
                });
    }

	private void parseObject(String content) {
		// The list is cleared before parsing, so no entries from the previous fetch survive.
		appList.clear();
		try {
			// The body arrives encrypted and is passed through Encryption.desEncrypt before it is
			// parsed as JSON.
			String decryptContent = Encryption.desEncrypt(content);
			JSONObject jsonObject = new JSONObject(decryptContent);
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			// If "data" is missing, optJSONArray returns null and toString throws; the catch block
			// below then leaves the grid empty.
			List<Apk> apps = JSON.parseArray(jsonArray.toString(), Apk.class);
			appList.addAll(apps);
			apps.clear();
			filterApp();
			// The raw, still-encrypted body is cached, and only after parsing and filtering
			// succeed.
			HttpUtil.saveObject(content, Config.COMPLEX_CACHE);   //保存数据
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any failure the list is cleared and redrawn, so the grid shows nothing rather
			// than a partly built list.
			appList.clear();
			adapter.notifyDataSetChanged();
		}
	}

	private void filterApp() {
		String country = App.getInstance().getCountry();
		String mac;
		// Falls back to the Wi-Fi MAC address when no Ethernet address is available.
		if (Mac.getEthernetAddress() == null) {
			mac = Mac.getWifiMac(context);
		} else {
			mac = Mac.getEthernetAddress();
		}
		ArrayList<Apk> results = new ArrayList<Apk>();
		int len = appList.size();
		for (int i = 0; i < len; i++) {
			Apk apk = appList.get(i);
			boolean filter = false;
			String countrys = apk.getCountrys();
			String macs = apk.getMAC();
			// A match in either the country list or the MAC list excludes the app. For example,
			// country "HK" and countrys "HK,TW" drops it even when the MAC check finds no match.
			if (countrys.contains(country)) { // 国籍过滤
				filter = true;
			}
			if (macs.contains(mac)) {// 机型过滤
				filter = true;
			}
			if (!filter) {
				// An app that is not excluded is kept only if its target machine is blank or
				// contains this device's MAC address.
				if (apk.getTargetmachine().equals("")) {
					// 针对机型过滤
					results.add(appList.get(i));
				} else if (apk.getTargetmachine().contains(mac)) {
					// 针对机型过滤
					results.add(appList.get(i));
				}
			}
		}
		// Copied back into the same list so that the adapter's reference stays valid.
		appList.clear();
		appList.addAll(results);
		adapter.notifyDataSetChanged();
	}

	private void createInstalledDialog(final Apk app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog alertDialog = builder
				.setMessage(LocaleUtil.localeName(app))
				.setPositiveButton(STRING_OPEN,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								HttpUtil.startApp(getActivity(),
										app.getPackage_name());
							}
						})
				.setNegativeButton(STRING_CANCEL, null)
				.setNeutralButton(STRING_UNIST,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Utils.unInstallApp(getActivity(),
										app.getPackage_name());
							}
						}).create();
		// The dialog must be shown before its buttons exist, so the styling below comes after this
		// call.
		alertDialog.show();
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

		positiveButton.setTextColor(Color.parseColor("#ffffff"));
		negativeButton.setTextColor(Color.parseColor("#ffffff"));
		neutralButton.setTextColor(Color.parseColor("#ffffff"));
		positiveButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));
		negativeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));
		neutralButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));

	}

	private void createNoInstalledDialog( final int position, final Apk app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog alertDialog = builder
				.setMessage(STRING_ISDOWNLOAD)
				.setPositiveButton(STRING_DOWNLOAD,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads the item at position when the button is clicked, not the
								// app passed in, so a reload in between would download whatever
								// now sits at that position.
								final Apk app = adapter.getItem(position);
								FileDownload(app);
																
								// Closing this dialog leaves only pBar on screen during the
								// download.
								dialog.dismiss();
							}
						})
				.setNegativeButton(STRING_CANCEL, null).create();

		alertDialog.show();
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

		positiveButton.setTextColor(Color.parseColor("#ffffff"));
		negativeButton.setTextColor(Color.parseColor("#ffffff"));
		positiveButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));
		negativeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));

	}

	private void createUpdatedDialog(final Apk app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog alertDialog = builder
				.setMessage(LocaleUtil.localeName(app))
				.setPositiveButton(STRING_UNIST,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Utils.unInstallApp(getActivity(),
										app.getPackage_name());
							}
						}).setNegativeButton(STRING_CANCEL, null)
				.setNeutralButton(STRING_COVER,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Same download path as a fresh install.
								FileDownload(app);
							}
						}).create();
		alertDialog.show();
		Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

		positiveButton.setTextColor(Color.parseColor("#ffffff"));
		negativeButton.setTextColor(Color.parseColor("#ffffff"));
		neutralButton.setTextColor(Color.parseColor("#ffffff"));
		positiveButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));
		negativeButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));
		neutralButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_dialog_selector));

	}
}
