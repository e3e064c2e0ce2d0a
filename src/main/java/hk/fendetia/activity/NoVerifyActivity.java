/*
 * Shows an error screen, with an image picked by the "errtype" extra and this device's MAC
 * address. An auth dialog posts a passcode, the MAC and the Android ID to an authority endpoint. A
 * JSON reply with code 200 sets the app's country and opens HomeActivity in place of this screen;
 * any other code shows a toast.
 */
package hk.fendetia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrenia.R;
import com.facebook.drawee.view.SimpleDraweeView;

import hk.fendetia.App;
import hk.fendetia.util.Mac;

import org.json.JSONArray;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;
import reco.frame.tv.http.AjaxCallBack;
import reco.frame.tv.http.AjaxParams;

public class NoVerifyActivity extends Activity {

	private TvHttp tvHttp;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash);
		// A missing extra defaults to 113, the not-verified image; any other value shows the
		// network-error image, and the auth button is hidden in both cases.
		int errtype = getIntent().getIntExtra("errtype", 113);
		tvHttp = new TvHttp(this);
		SimpleDraweeView iv = (SimpleDraweeView) findViewById(R.id.iv_loading);
		Button btn_auth = (Button) findViewById(R.id.btn_auth);
		Uri uri;
		if (errtype == 113) {
			btn_auth.setVisibility(View.GONE);
			uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.error_noverify);
		} else {
			uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.error_network);
			btn_auth.setVisibility(View.GONE);

		}
		iv.setImageURI(uri);
		String mac;
		TextView tv_mac = (TextView) findViewById(R.id.tv_mac);
		// The wired Ethernet address is preferred; the Wi-Fi MAC is used only when it is null.
		if (Mac.getEthernetAddress()==null){
			mac = Mac.getWifiMac(this);
		}else{
			mac = Mac.getEthernetAddress();
		}
		tv_mac.setText("MAC: "+mac);

		findViewById(R.id.btn_auth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				auth();
			}
		});
	}

	/**
	 * Kept as a field so the dialog's click listener can read the code typed in.
	 */
	EditText etAuthcode;
	public void auth() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_auth, null);
		dialog.setView(layout);
		etAuthcode = (EditText) layout.findViewById(R.id.authcode);

		dialog.setTitle("FIX BUG")
				.setPositiveButton("Fix", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String code = etAuthcode.getText().toString();
						// An empty code sends nothing; the dialog still closes because it is a
						// dialog button.
						if (!TextUtils.isEmpty(code)){
							AjaxParams params = new AjaxParams();
							String androidId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
							params.put("passcode", code);
							params.put("mac_address", Mac.getEthernetAddress()==null?Mac.getWifiMac(NoVerifyActivity.this):Mac.getEthernetAddress());
							params.put("deviceid", androidId);
							tvHttp.post("http://api.example/appstore/api/v1/authority",params,new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									System.out.println(t);
									try {
										JSONObject jsonObject = new JSONObject(t);
										// optInt yields 0 when "code" is absent, so such replies
										// take the "fix failed" branch.
										int code  = jsonObject.optInt("code");
										System.out.println("code:"+code);
										if (code ==200){
											// "data" may be an object or an array
											try{

												// If "data" is not an object, getJSONObject throws
												// and the catch reads it as an array of [country,
												// region]. Example: data ["X","香港"] throws here,
												// then region matches, so the country stored is
												// "香港"; with any other region, "X" is stored.
												JSONObject object = jsonObject.getJSONObject("data");
												String country = object.optString("country");
												String region = object.optString("region");
												if (region.equals("香港")){
													App.getInstance().setCountry(region);
												}else{
													App.getInstance().setCountry(country);
												}
											}catch (Exception e){
												JSONArray jsonArray = jsonObject.getJSONArray("data");
												String country = jsonArray.getString(0);
												String region = jsonArray.getString(1);
												if (region.equals("香港")){
													App.getInstance().setCountry(region);
												}else{
													App.getInstance().setCountry(country);
												}
											}

											Intent intent = new Intent(NoVerifyActivity.this, HomeActivity.class);
											startActivity(intent);
											finish();
										}else
											Toast.makeText(getApplicationContext(),"fix failed", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// The failure message from the HTTP layer is shown as is.
									Toast.makeText(getApplicationContext(),strMsg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialog.show();
	}

}
