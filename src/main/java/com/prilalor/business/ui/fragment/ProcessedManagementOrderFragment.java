package com.prilalor.business.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.common.Constant;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.CustomViewPagerView;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 订单管理：已处理订单合并
 */
public class ProcessedManagementOrderFragment extends FBase {
	
	private CustomViewPagerView mVPMain;
	private TextView tvOrderStateAll, tvOrderStateToday, tvOrderStateHistory;
	private LinearLayout llMenu;
	private TextView tvNoCompleteOrder,tvIncomplete,tvCommpanyName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_order_processed, container, false);
		llMenu = (LinearLayout) view.findViewById(R.id.llMenu);
		llMenu.setVisibility(View.VISIBLE);
		tvOrderStateAll = (TextView) view.findViewById(R.id.tvOrderStateAll);
		tvOrderStateAll.setSelected(true);
		tvOrderStateAll.setOnClickListener(mOnClickListener);
		tvOrderStateToday = (TextView) view.findViewById(R.id.tvOrderStateToday);
		tvOrderStateToday.setOnClickListener(mOnClickListener);
		tvOrderStateHistory = (TextView) view.findViewById(R.id.tvOrderStateHistory);
		tvOrderStateHistory.setOnClickListener(mOnClickListener);
		
		tvCommpanyName = (TextView) view.findViewById(R.id.tvCommpanyName);
		tvCommpanyName.setText(LocalSharedPreferences.getCompanyName(getActivity()));
		CircleImageView imageView = (CircleImageView) view.findViewById(R.id.tvCommpanyCover);
		ImageLoader.getInstance().displayImage(LocalSharedPreferences.getLogoUrl(getActivity()), imageView, Utils.getDisplayImageOptions(0));
		
		tvIncomplete = (TextView) view.findViewById(R.id.tvIncomplete);
		tvIncomplete.setText(StringUtils.getHtmlStr(R.string.order_state_incomplete_lbl, "0"));
		tvNoCompleteOrder = (TextView) view.findViewById(R.id.tvNoCompleteOrder);
		tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.order_state_complete_lbl, "0"));
		mVPMain = (CustomViewPagerView) view.findViewById(R.id.vpMainTwo);
		mVPMain.setOffscreenPageLimit(3);
		mVPMain.setOnPageChangeListener(onPageChangeListener);
		mVPMain.setCurrentItem(0);
		mVPMain.setAdapter(new FragmentPagerAdapter(this.getActivity().getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return 3;
			}
			
			@Override
			public Fragment getItem(int position) {
				FBase orderFragment = new ProcessedOrderFragment(position,onHeadChangListener);
				mFBases[position] = orderFragment;
				return orderFragment;
			}

			// 重建后pager直接复用已保存的页面而不调用getItem，这里记下每一页并交回它的参数
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ProcessedOrderFragment orderFragment = (ProcessedOrderFragment) super.instantiateItem(container, position);
				orderFragment.queryState = position;
				orderFragment.onHeadChangListener = onHeadChangListener;
				return mFBases[position] = orderFragment;
			}
		});
		return view;
	}
	/**
	 * 保存所有的Fragment，用于后续管理
	 */
	private FBase[] mFBases = new FBase[3];
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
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
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	/**
	 * 顶部点击listener
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvOrderStateAll://全部订单
				tvOrderStateAll.setSelected(true);
				tvOrderStateToday.setSelected(false);
				tvOrderStateHistory.setSelected(false);
				mVPMain.setCurrentItem(0, false);
				break;
			case R.id.tvOrderStateToday://已处理
				tvOrderStateAll.setSelected(false);
				tvOrderStateToday.setSelected(true);
				tvOrderStateHistory.setSelected(false);
				mVPMain.setCurrentItem(1, false);
				break;
			case R.id.tvOrderStateHistory://已完成
				tvOrderStateAll.setSelected(false);
				tvOrderStateToday.setSelected(false);
				tvOrderStateHistory.setSelected(true);
				mVPMain.setCurrentItem(2, false);
				break;
			default:
				break;
			}
		}
	};
	
	private UntreatedOrderFragment.OnHeadChangListener onHeadChangListener = new UntreatedOrderFragment.OnHeadChangListener() {
		@Override
		public void setText(int incomplete, int noCompleteOrder) {
			tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.order_state_complete_lbl, noCompleteOrder+""));
			tvIncomplete.setText(StringUtils.getHtmlStr(R.string.order_state_incomplete_lbl, incomplete+""));
		}
	};
	
	@Override
	public void show() {
		onHeadChangListener.setText(Constant.sendOrdering, Constant.completing);
		if (mFBases[0] != null) {
			mFBases[0].show();
		}
	}

	@Override
	public void hide() {
		
	}
}
