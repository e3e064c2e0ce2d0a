/*
 * Builds the main TV screen: a pager of five fragments and a header row of tabs, where tab index,
 * fragment index, view tag and icon index all mean the same page. Header focus drives paging,
 * since focusing a tab selects its page, and page selection moves focus back onto the matching
 * tab. The keyListener, the focus listener and the page listener share pageCurrent, isTopFocused
 * and isDown. The "showAgain" preference picks the start page and whether the notice dialog is
 * shown on the last page. The Back key needs two presses within two seconds to close the app.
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
import android.util.TypedValue;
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
import com.umeng.analytics.MobclickAgent;

import hk.fendetia.fragment.ComplexFragment;
import hk.fendetia.fragment.DeclareFragment;
import hk.fendetia.fragment.DemandFragment;
import hk.fendetia.fragment.LiveFragment;
import hk.fendetia.fragment.MessageFragment;
import hk.fendetia.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import reco.frame.tv.TvHttp;
import reco.frame.tv.view.component.FragmentAdapter;
import reco.frame.tv.view.component.TvSlowViewPager;

public class MainActivity extends FragmentActivity {
	
	private Context ctx;
	private RelativeLayout head; //头部布局

	private List<Fragment> fragList = new ArrayList<Fragment>();
	private List<LinearLayout> headsList = new ArrayList<LinearLayout>();

	private int pageCurrent ;
	private int pageCount; // 页数
	private TvHttp tvHttp;
	private TvSlowViewPager viewpager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持屏幕常亮
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ctx = this;
		isShowSuggest = true;
		setContentView(R.layout.page_activity);
		tvHttp = new TvHttp(this);

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resumed screen is reported to the analytics agent and paired with the onPause call
		// below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		head = (RelativeLayout) findViewById(R.id.head);
		head.setVisibility(View.VISIBLE); // page_activity holds both screens' header rows, hidden
		// 添加菜单页面
		fragList.add(MessageFragment.getInstance(""));
		fragList.add(LiveFragment.getInstance(""));
		fragList.add(DemandFragment.getInstance(""));
		fragList.add(ComplexFragment.getInstance(""));
		fragList.add(DeclareFragment.getInstance(""));
		pageCount = fragList.size();

		// 初始化页面
		viewpager = (TvSlowViewPager) findViewById(R.id.container_viewpager);
		FragmentAdapter fragadapter = new FragmentAdapter(getSupportFragmentManager(), fragList);
		viewpager.setAdapter(fragadapter);
		// Attached before the initial setCurrentItem, so a move to page 4 reaches onPageSelected
		// and updates pageCurrent; for page 0 nothing changes and pageCurrent keeps its default 0.
		viewpager.setOnPageChangeListener(onPageChangeListener); // 添加页面切换监听器

		// Defaults to true, so the declare page opens first until the dialog's checkbox stores
		// false.
		boolean share = getSharedPreferences("onekey", Context.MODE_PRIVATE).getBoolean("showAgain", true);
		if (share){
			viewpager.setCurrentItem(4);

		}else{
			viewpager.setCurrentItem(0);
		}

		// 顶部布局
		for (int i = 0; i < head.getChildCount(); i++){
			View view = head.getChildAt(i);
			view.setTag(i);
			if (view instanceof LinearLayout) {
				headsList.add((LinearLayout) view);
				view.setOnFocusChangeListener(onFocusChangeListener);
				view.setOnKeyListener(keyListener);
				setTextviewStyle(false, view, i);
			}
			if (share){
				if (i == 4) {
					setTextviewStyle(true, view, 0);
					view.setEnabled(true);
				}
			}else{
				if (i == 0) {
					setTextviewStyle(true, view, 0);
					view.setEnabled(true);
				}
			}

		}

		findViewById(R.id.ib_back_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 刷新头部栏
	public void flushTopBar(int position) {
		// Only focus moves here; the focus listener then restyles the tab.
		View view = head.getChildAt(position);
		view.requestFocus();
	}

	boolean isDown = true;
	boolean isShowSuggest = true;
	/**
	 * Returns false in every case, so the framework still moves focus; the listener only records
	 * why the focus is about to leave or stay in the header.
	 */
	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent key) {	//负责左右切换标签
			if (key.getAction() == KeyEvent.ACTION_DOWN) {
				if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
					// Down moves focus into the page content, so the header is no longer ready,
					// and the next entry is treated as coming from below.
					isTopFocused = false;
					isDown = true;
				} else if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Left on the first tab, or right on the last, lets focus leave the header
					// row, so the flag is cleared there too.
					if (pageCurrent == 0) {
						isTopFocused = false;
					}
					isDown = false;
				} else if (key.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
					if (pageCurrent == pageCount-1) {
						isTopFocused = false;
					}
					isDown = false;
				}
			}

			return false;
		}
	};
	/**
	 * True while focus is moving between tabs; false when focus arrives from outside the header.
	 */
	private boolean isTopFocused = false;	//顶部栏是否准备好获得焦点
	boolean focus = false;
	boolean flag = false;
	View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() { //顶部焦点监听器
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			System.out.println("onFocusChange");
			focus = hasFocus;
			int targetPage = Integer.parseInt(v.getTag().toString());	//获得页面标签
			LinearLayout parent = (LinearLayout) v;
			if (hasFocus) {	//获得焦点
				setTextviewStyle(true, v, targetPage);
				// Focus arriving from outside is bounced to the current page's tab. Example: on
				// page 2, pressing Up lands on tab 0; isTopFocused is false, so focus goes to
				// headsList.get(2), and that second call sets isTopFocused.
				if (pageCurrent != targetPage && !isTopFocused) {
					headsList.get(pageCurrent).requestFocus();
					return;
				} else {
					if (isTopFocused) {	//当顶部焦点被获得
						// Once in the header, moving to a tab turns the page; onPageSelected then
						// sets pageCurrent and calls flushTopBar for the same tab.
						viewpager.setCurrentItem(targetPage);	//转换页面
							parent.requestFocus();
					}
					isTopFocused = true;
				}
			} else {
				setTextviewStyle(false, v, targetPage);
			}

			if (focus == false && hasFocus == true
					&& targetPage == viewpager.getCurrentItem() && isDown) {
				for (int i = 0; i < head.getChildCount(); i++) {
					View parent1 = head.getChildAt(i);
					if (parent1 instanceof LinearLayout) {
						TextView tView = (TextView) parent.getChildAt(0);
						if (i == targetPage) {
							if (parent1.isEnabled()) {
								tView.setCompoundDrawables(null, null, null,
										null);
								tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(ctx, 18));
								tView.setTextColor(Color.parseColor("#ffffff"));
							} else {
								Drawable drawable = getDrawableAt(targetPage);
								drawable.setBounds(0, 0, 60, 60);
								tView.setCompoundDrawables(drawable, null, null,
										null);
								tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(ctx, 13));
								tView.setTextColor(Color.parseColor("#B6B9BD"));
							}
						}
					}
				}
			}
		}
	};

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int postion) {
			pageCurrent = postion;
			flushTopBar(postion);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Both sizes are turned into pixels by DensityUtils and set in COMPLEX_UNIT_PX. Focused tabs
	 * show no icon, 18 sp and white; other tabs show their page icon at the left, bounded to 60 by
	 * 60 px, 13 sp and grey.
	 */
	public void setTextviewStyle(boolean focus, View view, int position) {	//更改标签栏标签的文本格式
		TextView tView = (TextView) ((LinearLayout) view).getChildAt(0);
		if (focus) {
			tView.setCompoundDrawables(null, null, null, null);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(ctx, 18));
			tView.setTextColor(Color.parseColor("#ffffff"));
		} else {
			Drawable drawable = getDrawableAt(position);
			drawable.setBounds(0, 0, 60, 60);
			tView.setCompoundDrawables(drawable, null, null, null);
			tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(ctx, 13));
			tView.setTextColor(Color.parseColor("#B6B9BD"));
		}
	}

	public Drawable getDrawableAt(int position) {	//为标签取得其图标
		Drawable drawable;
		// Any position outside 0 to 4 falls back to the live icon.
		switch (position) {
		case 0:
			drawable = getResources().getDrawable(R.drawable.navi_message);
			break;
		case 1:
			drawable = getResources().getDrawable(R.drawable.ic_live);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.navi_demand);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.navi_more);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.navi_declare);
			break;
		default:
			drawable = getResources().getDrawable(R.drawable.ic_live);
			break;
		}
		return drawable;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		//拦截返回键
		System.out.println("onKeyDown~~~");
		// Back is consumed and routed to exit's two-press check, so it never closes the activity
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only on the last (declare) page, and only for the first left or right key event while
		// showAgain is true; consuming it keeps the page from moving while the dialog opens.
		// Clearing isShowSuggest limits this to once per activity instance.
		if (pageCurrent ==pageCount-1){
			boolean share = getSharedPreferences("onekey", Context.MODE_PRIVATE).getBoolean("showAgain", true);

			if ((event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT||event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT)
					&&isShowSuggest&&share){
				showSuggest();
				isShowSuggest=false;
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	private void exit() {
		// The first press shows a toast and schedules mHandler to clear isExit after 2000 ms; a
		// second press inside that window finishes and ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);

		} else {
			finish();
			System.exit(0);

		}
	}

	private static boolean isExit = false;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	private void showSuggest() {
		View checkBoxView = View.inflate(this, R.layout.checkbox, null);
		CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written on every toggle, not on OK: ticking the box stores showAgain false, so
				// the next launch opens on page 0 and the dialog is not offered again.
				SharedPreferences.Editor editor = getSharedPreferences("onekey", Context.MODE_PRIVATE).edit();
				editor.putBoolean("showAgain", !isChecked).commit();
			}
		});
		checkBox.setText(getResources().getString(R.string.dialog_declare_again));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog a = builder.setTitle(getResources().getString(R.string.dialog_declare_notice))
				.setMessage(getResources().getString(R.string.dialog_declare_has_seen))
				.setView(checkBoxView)
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.dialog_declare_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(getResources().getString(R.string.dialog_declare_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		a.show();
		// Buttons exist only after show(), so the styling must follow it.
		Button bq = a.getButton(DialogInterface.BUTTON_POSITIVE);
		Button bn = a.getButton(DialogInterface.BUTTON_NEGATIVE);
		bq.setTextColor(Color.parseColor("#ffffff"));
		bn.setTextColor(Color.parseColor("#ffffff"));
		bq.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));
		bn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dialog_selector));


	}
}
