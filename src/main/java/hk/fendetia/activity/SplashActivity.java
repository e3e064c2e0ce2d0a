/*
 * Runs the startup screen: it shows a Fresco-loaded loading image, asks once for the notice
 * declaration, then chains a version check, a device verification and a timed jump to
 * HomeActivity. The declare flag in SharedPreferences gates the chain: without it the
 * NoticeDialog's enter button starts getVersionInfoFromServer, with it onResume does.
 * getVersionInfoFromServer hands the parsed Version to UpdateManager and calls http_verify only
 * when no update is needed; http_verify stores the country in App and sets the bind flag. Network
 * errors from either request go to neterrorHandle, which uses that bind flag to choose between
 * NoVerifyActivity and a delayed entry to home.
 */
package hk.fendetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torrenia.R;
import com.facebook.drawee.view.SimpleDraweeView;

import hk.fendetia.App;
import hk.fendetia.UpdateManager;
import hk.fendetia.entity.Version;
import hk.fendetia.http.ApiService;
import hk.fendetia.http.ServiceGenerator;
import hk.fendetia.util.RequestParams;
import hk.fendetia.util.SharedPreferencesUtil;
import hk.fendetia.util.Utils;
import hk.fendetia.widgt.NoticeDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能：闪屏界面
 */
public class SplashActivity extends Activity {
    /**
     * Same object as this, set in onCreate, so the RxJava callbacks can use it as the Toast
     * context.
     */
    private Context mContext;
    private SimpleDraweeView mIv_loading;
    /**
     * Created lazily by showNoticeDialog and set back to null by hideDialog once it has been
     * cancelled.
     */
    private NoticeDialog mNoticeDialog;
    /**
     * Built once in onCreate and passed to every UpdateManager that getVersionInfoFromServer
     * creates.
     */
    private TvHttp tvHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, or Android throws; the fullscreen
        // flag hides the status bar for the splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        mContext = this;
        tvHttp = new TvHttp(this);
        mIv_loading = (SimpleDraweeView) findViewById(R.id.iv_loading);
        Button btn_auth = (Button) findViewById(R.id.btn_auth);
        btn_auth.setVisibility(View.GONE);
        String uri = "res://" + getPackageName() + "/" + R.drawable.loading;
        //使用fresco加载图片
        mIv_loading.setImageURI(Uri.parse(uri));
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setVisibility(View.GONE);
        // The label stays GONE but its text is still filled; a failure reading the version name is
        // only logged and does not stop the startup.
        try {
            tv_version.setText("V" + Utils.getVersionName(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without the declare flag the notice dialog opens, and the version check waits for its
        // enter button.
        checkDeclare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the declaration is stored, runs on every resume, including the first one right after
        // onCreate.
        if (SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(this, "declare")) {
            getVersionInfoFromServer();
        }
    }

    /**
     * Fetches the ad path on an IO thread, then on the main thread prepends the fixed image host
     * to the body text and stores the result under the adimg string preference. onError and
     * onCompleted are empty, so a failed request stores nothing and shows nothing.
     */
    public void loadAd(){
        Observable<ResponseBody> observable=ServiceGenerator.createService(ApiService.class,this).getAd();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            String imgurl="http://appstore.example/"+response;
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("adimg",imgurl);
                            SharedPreferencesUtil.getinstance().setStringSharedPreferences(SplashActivity.this, values);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * 获取服务器更新信息
     */
    public void getVersionInfoFromServer() {
        // Like the request in http_verify, this runs the network call on the IO scheduler and
        // delivers callbacks on the main thread, so they can touch views and start activities.
        Observable<ResponseBody> observable = ServiceGenerator.createService(ApiService.class,this).getVersion();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        neterrorHandle();
                        // neterrorHandle may already have called finish(); the toast still shows
                        // the exception text.
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            try {
                                // The body must be an object holding a data object, which fastjson
                                // maps onto Version; bad JSON or a missing data key is only
                                // logged, so neither http_verify nor neterrorHandle runs and the
                                // splash stays open.
                                JSONObject json = new JSONObject(response);
                                JSONObject data = json.getJSONObject("data");
                                Version versionInfo = JSON.parseObject(data.toString(), Version.class);
                                UpdateManager updateManager = new UpdateManager(SplashActivity.this, versionInfo, tvHttp);
                                // When checkVersion returns true, this chain stops here and the
                                // update is left to UpdateManager; verification starts only when
                                // no update is needed.
                                boolean need_update = updateManager.checkVersion();
                                if (!need_update) {
                                    http_verify();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }


    /**
     * 机器验证请求
     */
    public void http_verify() {
        // RequestParams.verifyParams gathers the device identifiers; each is read by key and
        // passed as its own argument in the order verify declares, so a key absent from the map is
        // passed as null.
        HashMap<String, String> param_values = RequestParams.verifyParams(this);
        Observable<ResponseBody> call = ServiceGenerator.createService(ApiService.class,this).verify(param_values.get("mac_address"),param_values.get("serial"),
                param_values.get("deviceid"),param_values.get("wifimac"),param_values.get("deviceno"),param_values.get("versionname"),param_values.get("cpuid"),param_values.get("isroot"));
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        neterrorHandle();
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            JSONObject jsonObject = new JSONObject(response);
                            // Only code 200 counts as verified; any other code sends the user to
                            // NoVerifyActivity with errtype 113 and closes the splash.
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 200:
                                    // data may be an object with country and region fields, or an
                                    // array with country at index 0 and region at index 1;
                                    // getJSONObject throws on the array form, which the catch then
                                    // reads. A region equal to 香港 is stored in place of the
                                    // country: country A with region 香港 stores 香港, with any other
                                    // region stores A.
                                    try {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        String country = data.getString("country");
                                        String region = data.getString("region");
                                        if (region.equals("香港")) {
                                            App.getInstance().setCountry(region);
                                        } else {
                                            App.getInstance().setCountry(country);
                                        }
                                    } catch (Exception e) {
                                        JSONArray array = jsonObject.getJSONArray("data");
                                        String country = array.getString(0);
                                        String region = array.getString(1);
                                        if (region.equals("香港")) {
                                            App.getInstance().setCountry(region);
                                        } else {
                                            App.getInstance().setCountry(country);
                                        }
                                    }
                                    // Recording bind=true is what lets neterrorHandle later send a
                                    // start that fails on the network to home instead of
                                    // NoVerifyActivity.
                                    HashMap<String, Boolean> values = new HashMap<String, Boolean>();
                                    values.put("bind",true);
                                    SharedPreferencesUtil.getinstance().setBooleanSharedPreferences(SplashActivity.this, values);
                                    // Posting on the view delays the jump by 3000 ms on the main
                                    // thread; the isDestroyed check skips it if the activity was
                                    // destroyed in the meantime.
                                    mIv_loading.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDestroyed()) {
                                                return;
                                            }
                                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, 3000);

                                    break;
                                default:
                                    Intent intent = new Intent(SplashActivity.this, NoVerifyActivity.class);
                                    intent.putExtra("errtype", 113);
                                    startActivity(intent);
                                    finish();
                                    break;
                            }
                        } catch (Exception e) {
                            // Reached when the body is not JSON, has no integer code, or the array
                            // fallback also fails; the splash then stays open with only this
                            // toast.
                            Toast.makeText(mContext, "JSON Exception", Toast.LENGTH_LONG).show();
                        }
                    }

                });
    }

    /**
     * Returns whether the declare flag is set; when it is not, the notice dialog is shown first.
     */
    private boolean checkDeclare() {
        boolean isDeclare = SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(this, "declare");
        if (!isDeclare) {
            showNoticeDialog();
            return false;
        }
        return true;
    }

    private void showNoticeDialog() {
        // Posted through runOnUiThread so it may be called from any thread; on the main thread it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is left alone, so a second call neither stacks
                // another dialog nor replaces its listener.
                if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                    return;
                }
                if (mNoticeDialog == null) {
                    mNoticeDialog = new NoticeDialog(SplashActivity.this, R.style.custom_dialog_style);
                }
                // The listener is set again on each show, so pressing enter always starts the
                // version check; before the declare flag is stored, this is the path that starts
                // the chain.
                mNoticeDialog.setOnEnterListener(new NoticeDialog.OnEnterListener() {
                    @Override
                    public void enter() {
                        getVersionInfoFromServer();
                    }
                });
                mNoticeDialog.show();
            }
        });
    }

    public void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling and dropping the instance makes the next showNoticeDialog build a new
                // dialog. A dialog that exists but is not showing is kept.
                if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                    mNoticeDialog.cancel();
                    mNoticeDialog = null;
                }
            }
        });
    }

    /**
     * 网络错误处理
     */
    public void neterrorHandle() {
        // The explicit false default means a device that never completed a successful verification
        // counts as unbound.
        boolean result=SharedPreferencesUtil.getinstance().getBooleanrSharedPreferences(this,"bind",false);
        if(!result){
            Intent intent = new Intent(SplashActivity.this, NoVerifyActivity.class);
            // An unbound device goes to NoVerifyActivity with errtype 114 and the splash closes at
            // once.
            intent.putExtra("errtype", 114);
            startActivity(intent);
            finish();
        }else{
            // A previously verified device enters home after the same 3000 ms delay, using the
            // "country" that App.setCountry stored when it was verified.
            mIv_loading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    String country = SharedPreferencesUtil.getinstance().getStringSharedPreferences(SplashActivity.this, "country");
                    App.getInstance().setCountry(country);
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a NoticeDialog that is still showing keeps it from outliving the activity's
        // window.
        hideDialog();
    }
}
