/*
 * Lets the user pick service categories for their company's city, shown as tabs that each hold a
 * grid of child categories. onCreate builds the views, then initData checks the network and
 * fetches the category list on a worker thread. The result goes into the shared jsonResultEntity
 * field, and a message to mHandler carries on the work on the main thread. The handler marks
 * children chosen earlier (read once from AppApplication.objectMap), then fills TITLE and mFBases
 * and refreshes the pager, or shows the tip panel instead. Leaving through back or the title's
 * left button puts the fetched list into objectMap under "CategoryEntityList".
 */
package com.prilalor.business.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.prilalor.business.AppApplication;
import com.prilalor.business.R;
import com.prilalor.business.bean.CategoryEntity;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.fragment.ServerGridFragment;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.viewpagerindicator.TabPageIndicatorOrderTitle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择类目
 * */
public class CategoryChoiceActivity extends BaseActivity {
	
	/**
	 * The what code of the one message mHandler handles, sent when the worker thread finishes the
	 * fetch.
	 */
	private static final int msgType_CategoryListByCity = 0;
	
	private GridView mGridView;
	
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	
	private TipInfoLinearLayout tipInfoLinearLayout;
	
	private LoadingLinearLayout llLoading;
	
	/**
	 * The worker thread writes this and the handler and adapter read it; it is null until the
	 * first fetch returns.
	 */
	private JsonResultEntity<List<CategoryEntity>> jsonResultEntity;
	
    private ViewPager pager;
    private TabPageIndicatorOrderTitle indicator;
    /**
     * Starts empty, so getCount reports zero pages and getItem is not called until the handler
     * replaces it.
     */
    private String[] TITLE = new String[] {};
    
    /**
     * One slot per page, created by the handler with the same length as TITLE and filled by
     * getItem as pages are built.
     */
    private FBase[] mFBases;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_category_choice);
		initView();
		initData();
	}
	
	private void initView() {
		TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
		titleFourView.setmOnClickListener(mOnClickListener);
		pager = (ViewPager)findViewById(R.id.vpMain);
        indicator = (TabPageIndicatorOrderTitle)findViewById(R.id.indicator);
        tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);
        tipInfoLinearLayout.getRefreshButton().setOnClickListener(mOnClickListener);
        llLoading = (LoadingLinearLayout) findViewById(R.id.llLoading);
        // Set up while TITLE is still empty; the handler's notifyDataSetChanged calls later make
        // the pages appear.
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(onPageChangeListener);
	}
	
	private void initData() {
		// Offline: the panel shows a retry button whose click runs the check again and, once
		// online, calls initData again.
		if (!Utils.haveInternet()) {
			llLoading.hide();
			tipInfoLinearLayout.show();
			tipInfoLinearLayout.setTipInfo(R.string.comm_network_tip);
			tipInfoLinearLayout.setTipRemark(R.string.comm_network_tip_info);
			tipInfoLinearLayout.getRefreshButton().setVisibility(View.VISIBLE);
			tipInfoLinearLayout.setTipRefreshButtonText(R.string.comm_network_reconnection);
			return;
		}
		llLoading.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The city comes from the company info stored under the logged-in phone number.
				String cityId = LocalSharedPreferences.getCompanyInfo(CategoryChoiceActivity.this, LocalSharedPreferences.getPhone(CategoryChoiceActivity.this), "cityId");
				jsonResultEntity = ServerHelper.getInstance().getCategoryListByCity(cityId);
				Message msg = Message.obtain();
				msg.what = msgType_CategoryListByCity;
				// mHandler was made on the main thread, so the result is handled there, where
				// views may be changed.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		// Hands back the fetched categories, with any selected flags set, or null if no fetch has
		// finished.
		AppApplication.objectMap.put("CategoryEntityList", jsonResultEntity != null ? jsonResultEntity.getData() : null);
		finish();
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Shows the selected page's fragment and hides every other built one; with three pages
			// and position 1, slot 1 is shown and slots 0 and 2 are hidden.
			int size = mFBases.length;
			for (int i = 0; i < size; i++) {
				FBase item = mFBases[i];
				// Slots stay null until their page is built, so unbuilt ones are skipped.
				if (item == null) {
					continue;
				}
				if (i == position) {
					mFBases[i].show();
				} else {
					mFBases[i].hide();
				}
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				AppApplication.objectMap.put("CategoryEntityList", jsonResultEntity != null ? jsonResultEntity.getData() : null);
				finish();
				break;
			// Retry: if still offline only a toast appears; otherwise the panel hides and the
			// fetch runs again.
			case R.id.bt_tip_refresh:
				if (!Utils.haveInternet()) {
					ToastUtils.show(R.string.comm_network_toast_tip);
					return;
				}
				tipInfoLinearLayout.hide();
				initData();
				break;
			default:
				break;
			}
		}
	};
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
                super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        		// Takes the child list from the same index of the fetched list that TITLE was
        		// built from, so the tab and its grid match.
        		List<ChildrenEntity> childrenEntitys = jsonResultEntity.getData().get(position).getChildList();
                Fragment fragment = new ServerGridFragment(childrenEntitys);
                Bundle args = new Bundle();
                args.putString("arg", TITLE[position]);
                fragment.setArguments(args);
                ((ServerGridFragment)fragment).index = position;
                mFBases[position] = (ServerGridFragment)fragment;
                return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
                // Because getCount equals TITLE.length, position is always below the length, so
                // the modulo leaves it unchanged, e.g. 2 % 3 = 2.
                return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount() {
                return TITLE.length;
        }
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case msgType_CategoryListByCity:
				llLoading.hide();
				// With no result entity, only the loading view hides and no panel is shown.
				if (jsonResultEntity != null) {
					// Only the code "000000" leads to the tabs; any other code shows the tip panel
					// with the server's message.
					if ("000000".equals(jsonResultEntity.getCode())) {
						List<CategoryEntity> list = jsonResultEntity.getData();
						if (null != list && list.size() > 0) {
							// The earlier selection is read and the key is then cleared, so it is
							// used only for this one load.
							Object object = AppApplication.objectMap.get("ChildrenEntityList");
							AppApplication.objectMap.put("ChildrenEntityList", null);
							if (object != null) {
								List<ChildrenEntity> childrenEntitys = (List<ChildrenEntity>) object;
								if (childrenEntitys != null && childrenEntitys.size() > 0) {
									List<CategoryEntity> categoryEntitys = jsonResultEntity.getData();
									if (categoryEntitys != null && categoryEntitys.size() > 0) {
										// mark the children that were selected before
										for (CategoryEntity categoryElement : categoryEntitys) {
											if (categoryElement.getChildList() != null && categoryElement.getChildList().size() > 0) {
												for (ChildrenEntity categoryChild : categoryElement.getChildList()) {
													for (ChildrenEntity childElement : childrenEntitys) {
														// Trims only the server's name; e.g. a server name
														// "Repair " matches an earlier "Repair", and the
														// first match sets the flag and ends the inner loop.
														if (categoryChild.getCategoryName().trim().equals(childElement.getCategoryName())) {
															categoryChild.setSelected(true);
															break;
														}
													}
												}
											}
										}
									}
								}
							}
							int len = list.size();
							// TITLE and mFBases are rebuilt with the same length, one entry per
							// category, in list order.
							TITLE = new String[len];
							mFBases = new FBase[len];
							for (int i = 0; i < len; i++) {
								TITLE[i] = list.get(i).getCategoryName();
							}
							// Both need notifying: the pager builds its pages and the indicator
							// redraws its tabs from the new TITLE.
							pager.getAdapter().notifyDataSetChanged();
							indicator.notifyDataSetChanged();
						} else {
							// An empty or null list shows a no-service panel with no retry button,
							// since a retry would not help.
							tipInfoLinearLayout.show();
							tipInfoLinearLayout.getRefreshButton().setVisibility(View.GONE);
							tipInfoLinearLayout.setTipImage(R.drawable.page_nodd);
							tipInfoLinearLayout.setTipInfo(R.string.category_not_service);
							tipInfoLinearLayout.getTipRemarkTextView().setVisibility(View.GONE);
						}
					} else {
						tipInfoLinearLayout.show();
						// A request that got no answer has no code: it offers a retry, as offline does.
						tipInfoLinearLayout.setTipRefreshButtonText(jsonResultEntity.getCode() == null ? R.string.comm_network_reconnection : 0);
						tipInfoLinearLayout.setTipImage(R.drawable.page_nodd);
						// With no code the network tip is shown; otherwise the server's own
						// message is shown.
						tipInfoLinearLayout.setTipInfo(jsonResultEntity.getCode() == null ? getString(R.string.comm_network_tip) : jsonResultEntity.getMessage());
						tipInfoLinearLayout.getTipRemarkTextView().setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
}
