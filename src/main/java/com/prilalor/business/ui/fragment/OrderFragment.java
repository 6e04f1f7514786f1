package com.prilalor.business.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.InformationListActivity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.widget.CustomViewPagerView;
import com.prilalor.lib.ui.widget.TitleSixView;

/**
 * @ClassName: OrderFragment
 * @Description: 订单管理container
 */
public class OrderFragment extends FBase {
	
	private TitleSixView titleSixView;
	private CustomViewPagerView mVPMain; 
	private FBase[] mFBases = new FBase[3];
	//消息类型
	private final int msgType_NewMessage = 0x00;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_order_management, container, false);
		titleSixView = (TitleSixView) view.findViewById(R.id.title_five);
		titleSixView.setmOnClickListener(mOnClickListener);
		titleSixView.getTvCenterOne().setSelected(true);
		
		initViewPager(view);
		getNewMessage();
		
		return view;
	}
	
	/**
	 * 初始化ViewPager
	 * @param view
	 */
	private void initViewPager(final View view) {
		mVPMain = (CustomViewPagerView) view.findViewById(R.id.customViewPagerViewMain);
		mVPMain.setOffscreenPageLimit(3);
		mVPMain.setCurrentItem(0);
		FragmentPagerAdapter fragmentPagerAdapter = null;
		try {
			fragmentPagerAdapter = new FragmentPagerAdapter(this.getActivity().getSupportFragmentManager()) {
				
				@Override
				public int getCount() {
					return 3;
				}
				
				@Override
				public Fragment getItem(int position) {
					Fragment f = null;
					if (position == 0) {
						FBase orderFragment = new StoreOrderFragment();
						f = orderFragment;
						mFBases[0] = orderFragment;
					} else if (position == 1) {
						FBase orderFragment = new UntreatedOrderFragment();
						mFBases[1] = orderFragment;
						f = orderFragment;
					} else if (position == 2) {
						FBase orderFragment = new ProcessedManagementOrderFragment();
						mFBases[2] = orderFragment;
						f = orderFragment;
					} else {
						f = new Fragment();
					}
					return f;
				}

				// 重建后pager直接复用已保存的页面而不调用getItem，这里记下每一页
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					return mFBases[position] = (FBase) super.instantiateItem(container, position);
				}
			};
			mVPMain.setAdapter(fragmentPagerAdapter);
			mVPMain.setOnPageChangeListener(onPageChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PageChangeListener
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageSelected(int index) {
			int length = mFBases.length;
			for (int i = 0; i < length; i++) {
				FBase f = mFBases[i];
				if (f == null) {
					break;
				} else {
					if (i == index) {
						f.show();
					} else {
						f.hide();
					}
				}
			}
		}
		
	};
	
	/**
	 * 推送过来的消息
	 */
	public void pushInformation() {
		titleSixView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mFBases[mVPMain.getCurrentItem()] != null) {
			mFBases[mVPMain.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 点击事件处理
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left://查看消息列表
				titleSixView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
				Intent intentInformation = new Intent(getActivity(),InformationListActivity.class);
				getActivity().startActivity(intentInformation);
				break;
			case R.id.tv_center_one://查看商城订单
				titleSixView.getTvCenterOne().setSelected(true);
				titleSixView.getTvCenterTwo().setSelected(false);
				titleSixView.getTvCenterThree().setSelected(false);
				mVPMain.setCurrentItem(0, false);// 切换到商城订单
				break;
			case R.id.tv_center_two://查看待处理列表
				titleSixView.getTvCenterOne().setSelected(false);
				titleSixView.getTvCenterTwo().setSelected(true);
				titleSixView.getTvCenterThree().setSelected(false);
				mVPMain.setCurrentItem(1, false);// 切换到待处理订单
				break;
			case R.id.tv_center_three://查看已处理列表
				titleSixView.getTvCenterOne().setSelected(false);
				titleSixView.getTvCenterTwo().setSelected(false);
				titleSixView.getTvCenterThree().setSelected(true);
				mVPMain.setCurrentItem(2, false);// 切换到已处理订单
				break;
			default:
				break;
			}
		}
	};
	
	/**获取消息的Handler**/
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isAdded()) {// 请求返回前界面已离开
				return;
			}
			switch (msg.what) {
			case msgType_NewMessage://获取新消息列表
				JsonResultEntity<String> jsonResultUserInfo = (JsonResultEntity<String>) msg.obj;
				if (jsonResultUserInfo != null && "000000".equals(jsonResultUserInfo.getCode())) {
					String newMessage = jsonResultUserInfo.getData();
					if (newMessage != null && !newMessage.trim().equals("")) {
						if (Integer.parseInt(newMessage) > 0) {
							titleSixView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
						} else {
							titleSixView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/***	获取系统最新消息	***/
	private void getNewMessage() {
		boolean loginState = LocalSharedPreferences.isLoginState();
		if (loginState) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String strInfoId = LocalSharedPreferences.getCompanyInfo(getActivity(), LocalSharedPreferences.getPhone(getActivity()), "InfoId");
					if (strInfoId == null || strInfoId.trim().equals("")) {
						strInfoId = "0";
					}
					JsonResultEntity<String> jsonResultEntity = ServerHelper.getInstance().getNewMessage(strInfoId);
					Message msg = Message.obtain();
					msg.what = msgType_NewMessage;
					msg.obj = jsonResultEntity;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	@Override
	public void show() {
		getNewMessage();
	}

	@Override
	public void hide() {
		
	}
	
}
