/*
 * Full-screen TV home screen that pairs a row of header tabs with a pager of two fragments and
 * keeps them in step. Focusing a header selects the page with that header's index, and selecting a
 * page moves focus to that page's header and highlights it. On each resume it fetches a message
 * for the device's MAC address and shows it in a right-aligned label. Back must be pressed twice
 * within two seconds to quit, and typing 1, 8, 8, 8 on the remote posts an event on RxBus.
 */
package hk.fendetia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrenia.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import hk.fendetia.entity.ShowAAEvent;
import hk.fendetia.fragment.ComplexFragment;
import hk.fendetia.fragment.LiveFragment;
import hk.fendetia.http.ApiService;
import hk.fendetia.http.ServiceGenerator;
import hk.fendetia.util.LocaleUtil;
import hk.fendetia.util.Mac;
import hk.fendetia.util.RxBus;
import hk.fendetia.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import reco.frame.tv.TvHttp;
import reco.frame.tv.view.component.FragmentAdapter;
import reco.frame.tv.view.component.TvSlowViewPager;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeActivity extends FragmentActivity{


	private Context ctx;
	private TvSlowViewPager viewpager;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	private TvHttp tvHttp;
	private List<LinearLayout> headsList = new ArrayList<LinearLayout>();
	private LinearLayout head;
	private TextView tv_macaddress;
	private boolean isTopFocused = false;

	/**
	 * Static, so the pending first back press is shared by every instance of the activity;
	 * mHandler clears it two seconds after exit() sets it.
	 */
	private static boolean isExit = false;// 用于判断退出

	/**
	 * Index of the page last reported by onPageSelected; keyListener compares it with 0 and with
	 * pageCount - 1.
	 */
	private int pageCurrent;
	private int pageCount;

	/**
	 * Any message clears the pending back press; exit() posts the only message, delayed 2000 ms.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature come before setContentView, because
		// requestWindowFeature must be called before content is added.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ctx = this;
		isShowSuggest  = true;
		setContentView(R.layout.page_activity);
		tvHttp = new TvHttp(this);
		head = (LinearLayout) findViewById(R.id.ll_head);
		head.setVisibility(View.VISIBLE); // page_activity holds both screens' header rows, hidden
		tv_macaddress = (TextView)findViewById(R.id.tv_macaddress);
		DisplayMetrics dm = new DisplayMetrics();
		//获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The label takes half the screen width, e.g. 960 px on a 1920-px-wide display, and is
		// pinned to the parent's right edge.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels*1/2,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		tv_macaddress.setLayoutParams(layoutParams);
		tv_macaddress.setText("");

		// 置入fragment
		fragList.add(LiveFragment.getInstance(""));
		fragList.add(ComplexFragment.getInstance(""));

		// With the two fragments above this is 2, so the last page index that keyListener checks
		// is 1.
		pageCount = fragList.size();

		viewpager = (TvSlowViewPager) findViewById(R.id.container_viewpager);
		viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragList));
		viewpager.setOnPageChangeListener(onPageChangeListener);

		// Defaults to true when the preference has never been written.
		SharedPreferences sharePreferences = getSharedPreferences("onekey", Context.MODE_PRIVATE);
		boolean showAgain =  sharePreferences.getBoolean("showAgain",true);
		 // Each LinearLayout child gets the transparent background and the focus and key
		 // listeners, and is kept in headsList.
		 for(int i = 0; i < head.getChildCount();i ++ ){
			 View view = head.getChildAt(i);
			 // The child index is stored as the tag, and onFocusChangeListener parses it back to
			 // choose the page, so header order must match fragment order.
			 view.setTag(i);
			 if(view instanceof LinearLayout){
				 headsList.add((LinearLayout) view);
				 System.out.println("-----------------背景的初始化");
					 setBackgroundResourceWithPadding(view, R.drawable.transparent);
					 view.setOnFocusChangeListener(onFocusChangeListener);
					 view.setOnKeyListener(keyListener);
				 setTextviewStyle(false, view, i);
			 }
			 // Headers stay enabled: since Android 8 a disabled view cannot take focus, and the
			 // header focus is what switches the page. (Child 4 does not exist on this screen.)
			 if(showAgain){
				 if(i == 4){
					 setTextviewStyle(true, view, 0);
					 view.setEnabled(true);
				 }
			 }else{
				 if(i == 0){
					 setTextviewStyle(true, view, 0);
					 view.setEnabled(true);
				 }
			 }
		 }
		 // The loop below gives header 0 the selected style to match this first page.
		 viewpager.setCurrentItem(0);
		 for(int i = 0 ; i < head.getChildCount(); i++){
			 View view = head.getChildAt(i);
			 // Every header child is cast to LinearLayout and its first child to TextView, so a
			 // header of any other shape fails here with a ClassCastException.
			 LinearLayout parent = (LinearLayout) view;
			 TextView tView=(TextView)parent.getChildAt(0);
			 if( i == 0){
				 setBackgroundResourceWithPadding(view, R.drawable.btn_index_ll_selector);
				 tView.setTextColor(Color.parseColor("#FFFFFFFF"));
			 }else{
				 // CC is the alpha byte, 204 of 255, so unselected labels are white at about 80%
				 // opacity.
				 tView.setTextColor(Color.parseColor("#CCFFFFFF"));
			 }

		 }
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so the label is fetched again whenever the screen returns to the
		// foreground.
		getXunxi();
	}

	public void getXunxi(){
		String  mac;
		// The Ethernet address is preferred; the Wi-Fi MAC is used only when it is null.
		if (Mac.getEthernetAddress() == null) {
			mac = Mac.getWifiMac(this);
		} else {
			mac = Mac.getEthernetAddress();
		}
		Observable<ResponseBody> observable = ServiceGenerator.createService(ApiService.class, this).msg(mac);
		// The request runs on the IO scheduler and the result is delivered on the main thread,
		// where tv_macaddress may be changed.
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
							String result = responseBody.string();
							JSONObject object = new JSONObject(result);
							// Only the first element of the data array is used; a missing or empty
							// array throws inside the try, and the label keeps its old text.
							JSONArray array = object.optJSONArray("data");
							JSONObject jsonObject = array.getJSONObject(0);
							Gson gson=new Gson();
							hk.fendetia.entity.Message message = gson.fromJson(jsonObject.toString(), hk.fendetia.entity.Message.class);
							tv_macaddress.setText(LocaleUtil.localeName(message));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 让顶部对应的标签获取焦点
	 */
	public void flushTopBar(int position){
		// position must be a valid header index; onPageSelected passes the page index, so there
		// must be at least as many headers as pages.
		View view = head.getChildAt(position);
		view.requestFocus();
	}

	public void setTextviewStyle(boolean focus, View view, int position){

	}


	/***

     *获取图标
     */
	public Drawable getDrawableAt( int position){
		Drawable drawable;
		switch (position) {

			case 1:
				drawable = getResources().getDrawable(R.drawable.ic_live);
				break;
			case 2:
				drawable = getResources().getDrawable(R.drawable.navi_demand);
				break;
			case 4:
				drawable = getResources().getDrawable(R.drawable.navi_declare);
				break;
			case 3:
				drawable = getResources().getDrawable(R.drawable.navi_more);
				break;
			case 0:
				drawable = getResources().getDrawable(R.drawable.navi_message);
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_live);
				break;
		}
		return drawable;
	}

	boolean isDown = true;
	/**
	 * 是否显示温馨提示
	 */
	boolean isShowSuggest = true;
	View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent key) {
			// Only key presses change the flags, not key releases.
			if (key.getAction() == KeyEvent.ACTION_DOWN) {
				if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
					isTopFocused = false;
					isDown = true;
				} else if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Left on page 0 and right on page pageCount - 1 (1 here) also clear
					// isTopFocused; on other pages only isDown changes.
					if (pageCurrent == 0){
						isTopFocused = false;
					}
					isDown = false;
				}else if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if(pageCurrent == pageCount-1){
						isTopFocused = false;
					}
					isDown = false;
				}

			}
			// Returning false leaves the event unconsumed, so normal focus movement between
			// headers still takes place.
			return false;
		}
	};

	boolean focus = false;
	boolean flag = false;
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The tag holds the header's child index set in onCreate, e.g. focus on header 1 shows
			// page 1.
			int targetPage = Integer.parseInt(v.getTag().toString());
			viewpager.setCurrentItem(targetPage);
		}
	};
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int postion) {
			// Stored first, so keyListener's edge checks see the new page.
			pageCurrent = postion;
			// Moves focus to the new page's header, so swiping the pager and focusing a header
			// both end with page and header agreeing.
			flushTopBar(postion);
			for(int i = 0 ; i < head.getChildCount(); i++){
				View view = head.getChildAt(i);
				LinearLayout parent = (LinearLayout) view;
				TextView tView=(TextView)parent.getChildAt(0);
				 // The selected header gets the selector background and opaque white text; all
				 // others go transparent with 80% white text.
				 if(i == postion ){
					 setBackgroundResourceWithPadding(view, R.drawable.btn_index_ll_selector);
					 tView.setTextColor(Color.parseColor("#FFFFFFFF"));
				 }else{
					 setBackgroundResourceWithPadding(view, R.drawable.transparent);
					 tView.setTextColor(Color.parseColor("#CCFFFFFF"));
				 }
			 }
		}

		@Override
		public void onPageScrolled(int postion, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	
	private void showSuggest(){
		
		// inflate一个checkbox的layout
		View checkBoxView = View.inflate(this, R.layout.checkbox, null);
		// 从inflate的布局从拿到checkbox
		CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox); // 找到checkbox的控件
		
		// 给checkbox绑定监听，当选中逻辑发生变化，执行相应的操作
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//是否显示，点击完确定后，再次点击查看
				SharedPreferences sp = getSharedPreferences("onekey",Context.MODE_PRIVATE);
		     	SharedPreferences.Editor edit = sp.edit();
		     	edit.putBoolean("showAgain", !isChecked).commit();

			}
		});
		// 设置checkbox文字
		checkBox.setText(getResources().getString(R.string.dialog_declare_again));

		AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
		AlertDialog a = builder.setTitle(getResources().getString(R.string.dialog_declare_notice)) // 设置提示对话框的标题
				.setMessage(getResources().getString(R.string.dialog_declare_has_seen)) // 设置提示对话框的信息
				.setView(checkBoxView)// 设置应用的梆定view
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.dialog_declare_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						})
				.setNegativeButton(getResources().getString(R.string.dialog_declare_no),
				// 设置提示对话框的取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();

							}
						}).create(); // 创建提示对话框
        a.show();
		Button bq = a.getButton(DialogInterface.BUTTON_POSITIVE);
		Button bn = a.getButton(DialogInterface.BUTTON_NEGATIVE);
		bq.setTextColor(Color.parseColor("#ffffff"));
		bn.setTextColor(Color.parseColor("#ffffff"));
		bq.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
		bn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
		
	}

	/**
	 * 设置背景图并将padding复用
	 *
	 * @param view
	 * @param resid
	 */
	public static void setBackgroundResourceWithPadding(View view, int resid) {
		// Padding is read before the background is swapped because setBackgroundResource can
		// replace it with the new drawable's padding; it is restored afterwards.
		int bb = view.getPaddingBottom();
		int bt = view.getPaddingTop();
		int br = view.getPaddingRight();
		int bl = view.getPaddingLeft();
		view.setBackgroundResource(resid);
		view.setPadding(bl, bt, br, bb);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled entirely by exit() and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		System.out.println(keyCode);
		System.out.println(115);
		// Key 1 becomes digit 1, key 8 becomes 8 and every other key becomes 0, so only an
		// unbroken 1,8,8,8 run matches: 1,8,8,8 builds 1888, while 1,8,5,8,8 builds 18088 and does
		// not.
		int code = keyCode == KeyEvent.KEYCODE_1 ? 1 : 0;
		code = keyCode == KeyEvent.KEYCODE_8 ? 8 : code;
		mStringBuilder.append(code + "");
	    // contains ignores any digits before the run, and the buffer is reset after a match so the
	    // same presses cannot fire twice.
	    if (mStringBuilder.toString().contains("1888")) {
			mStringBuilder = new StringBuilder();
			postShowAAVideo(new ShowAAEvent());
	    }

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Digits collected by onKeyDown while looking for the 1888 sequence.
	 */
	StringBuilder mStringBuilder = new StringBuilder();
	private void postShowAAVideo(ShowAAEvent aaEvent){
	 	// The event is posted only when something is subscribed to RxBus, so a code typed with no
	 	// listener is lost.
	 	if(RxBus.getInstance().hasObservers()){
			RxBus.getInstance().post(aaEvent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 再按一次返回键退出
	 */
	private void exit() {
		// First press: mark it, show the toast and have mHandler clear the mark after 2000 ms; a
		// second press inside that window takes the else branch.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			//返回键的时候置入false
			HashMap<String,Boolean> hm = new HashMap<>();
			// Only this two-press path writes the flag; it is saved before finish(), and
			// System.exit(0) then ends the whole process, not just this activity.
			hm.put("SP_SHOWAAVIDEO",false);
			SharedPreferencesUtil.getinstance().setBooleanSharedPreferences(this,hm);
			finish();
			System.exit(0);
		}
	}

}
