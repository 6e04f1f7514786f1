/*
 * Hosts four tab pages in a CustomViewPagerView and keeps each page's FBase in mFBases, so that
 * page changes, activity results and push broadcasts can reach the pages. The audit "state" saved
 * at login picks the starting tab and controls tab taps. Tabs 0–2 respond only when the state is
 * "2" or blank, and tab 3 always responds. A receiver registered in onCreate and removed in
 * onDestroy asks every page to refresh when a MESSAGE_RECEIVED_ACTION broadcast carries a msgType.
 * Back asks for confirmation and then kills the process.
 */
package com.prilalor.business.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prilalor.business.AppApplication;
import com.prilalor.business.R;
import com.prilalor.business.ui.fragment.EmployeeFragment;
import com.prilalor.business.ui.fragment.FinancManageFragment;
import com.prilalor.business.ui.fragment.OrderFragment;
import com.prilalor.business.ui.fragment.SettingFragment;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.CustomViewPagerView;
import com.prilalor.lib.ui.widget.VCustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private CustomViewPagerView mVPMain;
	private View mTabSelectView;
	/**
	 * The index equals the pager position. Entries stay null until the adapter creates or restores
	 * that page.
	 */
	private FBase[] mFBases = new FBase[4];

	public static final String MESSAGE_RECEIVED_ACTION = "com.prilalor.convenientlife.ui.activity.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static, so other code can check it without a reference to the activity. It is true between
	 * onResume and onPause.
	 */
	public static boolean isForeground = false;// 是否在前台

	private MessageReceiver mMessageReceiver;

	/**
	 * Read once in initView, so a later change to the stored state is not seen until the activity
	 * is created again.
	 */
	private String auditingState = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		initView();

		registerMessageReceiver();
	}
	private void initView() {
		findViewById(R.id.tvHomeTabHome).setOnClickListener(mHomeOnClickListener);
		findViewById(R.id.tvHomeTabOrder).setOnClickListener(mHomeOnClickListener);
		findViewById(R.id.tvHomeTabActivity).setOnClickListener(mHomeOnClickListener);
		findViewById(R.id.tvHomeTabMe).setOnClickListener(mHomeOnClickListener);

		mVPMain = (CustomViewPagerView) findViewById(R.id.vpMain);
		// With four pages and a limit of four, every created page stays alive, so the mFBases
		// entries keep pointing at live fragments.
		mVPMain.setOffscreenPageLimit(4);
		mVPMain.setAdapter(mFragmentPagerAdapter);

		mVPMain.setOnPageChangeListener(onPageChangeListener);

		// A state of "1", blank or null opens tab 3. Any other value, such as "0", selects no tab
		// and leaves the pager on its current item.
		auditingState = LocalSharedPreferences.getPreferenStr(AppApplication.application, "state");
		if (auditingState != null && !auditingState.trim().equals("")) {
			if (auditingState.trim().equals("2")) {
				// 停留在首页
				mTabSelectView = findViewById(R.id.tvHomeTabHome);
				mTabSelectView.setSelected(true);
				mVPMain.setCurrentItem(0);
			} else if (auditingState.trim().equals("1")) {
				// 停留在主页
				mTabSelectView = findViewById(R.id.tvHomeTabMe);
				mTabSelectView.setSelected(true);
				mVPMain.setCurrentItem(3);
			}
		} else {
			// 停留在主页
			mTabSelectView = findViewById(R.id.tvHomeTabMe);
			mTabSelectView.setSelected(true);
			mVPMain.setCurrentItem(3);
		}
	}

	public ViewPager getViewPager() {
		return mVPMain;
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Shows the selected page and hides the others. The loop stops at the first null entry, so
		// pages after a page that was never created get no call.
		public void onPageSelected(int pPosition) {
			int vPageCount = mFBases.length;
			for (int i = 0; i < vPageCount; i++) {
				FBase fBase = mFBases[i];
				if (fBase == null) {
					break;
				}
				if (i == pPosition) {
					fBase.show();
				} else {
					fBase.hide();
				}
			}
		};

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the one that started
		// the activity.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the page currently shown receives the result.
		if (mFBases[mVPMain.getCurrentItem()] != null) {
			mFBases[mVPMain.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
		}
	}

	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int pPosition) {
			// Positions map to pages as 0 OrderFragment, 1 EmployeeFragment, 2
			// FinancManageFragment and 3 SettingFragment.
			Fragment fFBase;
			if (pPosition == 0) {
				fFBase = new OrderFragment();
				mFBases[0] = (OrderFragment) fFBase;
			} else if (pPosition == 2) {
				fFBase = new FinancManageFragment();
				mFBases[2] = (FinancManageFragment)fFBase;
			}else if (pPosition == 1) {
				fFBase = new EmployeeFragment();
				mFBases[1] = (EmployeeFragment)fFBase;
			} else if (pPosition == 3) {
				fFBase = new SettingFragment();
				mFBases[3] = (SettingFragment) fFBase;
			} else {
				fFBase = new Fragment();
			}
			return fFBase;
		}
		// 重建后pager直接复用已保存的页面而不调用getItem，这里记下每一页
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mFBases[position] = (FBase) super.instantiateItem(container, position);
		}
		@Override
		public int getCount() {
			// Four pages keep positions within 0–3, which matches the size of mFBases.
			return 4;
		}
	}; 
	
	private View.OnClickListener mHomeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvHomeTabHome:
				// While the state is non-blank and not "2", taps on tabs 0–2 are ignored and the
				// current tab stays selected.
				if (auditingState != null && !auditingState.trim().equals("")) {
					if (auditingState.trim().equals("2")) {
						// 停留在首页
						selectIndex(v, 0);
					} 
				} else {
					selectIndex(v, 0);
				}
				break;
				
			case R.id.tvHomeTabOrder:
				if (auditingState != null && !auditingState.trim().equals("")) {
					if (auditingState.trim().equals("2")) {
						selectIndex(v, 1);
					}
				} else {
					selectIndex(v, 1);
				}
				break;
			case R.id.tvHomeTabActivity:
				if (auditingState != null && !auditingState.trim().equals("")) {
					if (auditingState.trim().equals("2")) {
						selectIndex(v, 2);
					}
				} else {
					selectIndex(v, 2);
				} 
				break;
			case R.id.tvHomeTabMe:
				selectIndex(v, 3);
				break;
			}
		}
	};

	/**
	 * Moves the highlight from the old tab view to pView and jumps without animation. The pager's
	 * onPageSelected then shows and hides the pages.
	 */
	private void selectIndex(View pView, int pSelectIndex) {
		if (mTabSelectView != null) {
			mTabSelectView.setSelected(false);
		}
		pView.setSelected(true);
		mTabSelectView = pView;
		mVPMain.setCurrentItem(pSelectIndex, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	/**
	 * 注册Receiver
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Filter priority affects only ordered broadcasts. For a normal broadcast it has no effect
		// on delivery.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly. It shows the exit dialog, and cancel does
		// nothing.
		VCustomDialog mVDialog = new VCustomDialog(this, click);
		mVDialog.setCusContent(getString(R.string.comm_content_exit));
		mVDialog.show();
	}
	
	VCustomDialog.DialogClick click = new VCustomDialog.DialogClick() {
		@Override
		public void onClick(View v) {
			// Confirming exit kills the whole app process instead of finishing the activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		@Override
		public void onCancelClick(View v) {
		}
	};
	
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras are parsed as JSON. Only a non-null, non-blank msgType triggers the
			// refresh of the four pages, and a JSON parse error is printed and ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				if (!TextUtils.isEmpty(extras)) {
					try {
						JSONObject extraJson = new JSONObject(extras);
						if (null != extraJson && extraJson.length() > 0 && !extraJson.isNull("msgType")) {
							// Kept in the msgType field, which is overwritten by each qualifying
							// broadcast.
							msgType = extraJson.getString("msgType");
							if (msgType != null && !msgType.trim().equals("")) {
								((OrderFragment)mFBases[0]).pushInformation();
								((EmployeeFragment)mFBases[1]).pushInformation();
								((FinancManageFragment)mFBases[2]).pushInformation();
								((SettingFragment)mFBases[3]).pushInformation();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private String msgType = "";
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

		}
	};
}
