package com.prilalor.business.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.OrderEntity;
import com.prilalor.business.bean.OrderManageEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.AptCompleteOrder;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

import java.util.ArrayList;

/**
 * 已处理订单列表
 */
public class ProcessedOrderFragment extends FBase {
	
	private PullToRefreshListView lvMain;//订单列表
	private AptCompleteOrder aptPullToBaseAdapter;//列表适配器
	private Resources res;
	int queryState = 0;
	private boolean mLoadFooterData;
	private boolean mHasNoMoreData = false;
	
	// 重建时系统用无参构造，queryState和onHeadChangListener由ProcessedManagementOrderFragment重新设置
	public ProcessedOrderFragment() {
	}

	public ProcessedOrderFragment(int queryState, UntreatedOrderFragment.OnHeadChangListener onHeadChangListener) {
		this.queryState = queryState;
		this.onHeadChangListener = onHeadChangListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_order_accomplish, container, false);
		res = getResources();
		
		lvMain = (PullToRefreshListView) view.findViewById(R.id.lv_pulltorefresh_main);
		lvMain.setOnRefreshListener(mOnRefreshListener);
		lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
		lvMain.setOnScrollListener(mOnScrollListener);
		
		lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));
		aptPullToBaseAdapter = new AptCompleteOrder(getActivity(), new ArrayList<OrderEntity>());
		lvMain.setAdapter(aptPullToBaseAdapter);
		return view;
	}
	
	@Override
	public void show() {
		if(aptPullToBaseAdapter.getDataState()==Constant.DataState.DEFAULT 
				|| aptPullToBaseAdapter.getDataState() == Constant.DataState.ERROR) {
			loadData();
		}
	}
	
	@Override
	public void hide() {
		
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		if (aptPullToBaseAdapter.getDataCount() == 0) {
			aptPullToBaseAdapter.setDataState(Constant.DataState.LOADING);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonResultEntity<OrderManageEntity> orderManageEntity = ServerHelper.getInstance().getOrderList(1, queryState, 0L, 20);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = orderManageEntity;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void loadDataMore() {
		mLoadFooterData = false;
		aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.REFRESHING);
		aptPullToBaseAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				OrderEntity orderEntity = aptPullToBaseAdapter.getByPosition(aptPullToBaseAdapter.getDataCount() - 1);
				long id = orderEntity.getOrderId();
				JsonResultEntity<OrderManageEntity> orderManageEntity = ServerHelper.getInstance().getOrderList(1, queryState, id, 10);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = orderManageEntity;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取消息返回
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					@SuppressWarnings("unchecked")
					JsonResultEntity<OrderManageEntity> jsonResultEntity = (JsonResultEntity<OrderManageEntity>) msg.obj;
					initRefDataView(jsonResultEntity);
					break;
				case 1:
					@SuppressWarnings("unchecked")
					JsonResultEntity<OrderManageEntity> jsonResultEntity2 = (JsonResultEntity<OrderManageEntity>) msg.obj;
					initMoreDataView(jsonResultEntity2);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * 初始化更新视图
	 */
	private void initRefDataView(JsonResultEntity<OrderManageEntity> jsonResultEntity) {
		lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		if ("000000".equals(jsonResultEntity.getCode())) {
			com.prilalor.business.common.Constant.sendOrdering = jsonResultEntity.getData().getSendOrdering();
			com.prilalor.business.common.Constant.completing = jsonResultEntity.getData().getCompleting();
			onHeadChangListener.setText(com.prilalor.business.common.Constant.sendOrdering,
					com.prilalor.business.common.Constant.completing);
			aptPullToBaseAdapter.setData(jsonResultEntity.getData().getOrders());
			
			//如果返回的数据为空则显示暂无数据
			int size = jsonResultEntity.getData().getOrders().size();
			if (size == 0) {
				aptPullToBaseAdapter.setDataState(Constant.DataState.NULL);
				aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
				aptPullToBaseAdapter.notifyDataSetChanged();
				mHasNoMoreData = true;
			} else {
				if (size % 20 != 0) {
					aptPullToBaseAdapter.setDataState(Constant.DataState.SUCCESS);
					aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
					mHasNoMoreData = true;
				} else {
					aptPullToBaseAdapter.setDataState(Constant.DataState.SUCCESS);
					aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.NORMAL);
					mHasNoMoreData = false;
				}
			}
			
			ToastUtils.show(R.string.common_ok_ref_ok);
		} else {
			if (aptPullToBaseAdapter.getDataCount() > 0) {
				aptPullToBaseAdapter.setDataState(Constant.DataState.SUCCESS);
			} else {
				aptPullToBaseAdapter.setDataState(Constant.DataState.ERROR);
			}
			ToastUtils.show(R.string.comm_network_toast_tip);
		}
		lvMain.onRefreshComplete();
		mLoadFooterData = true;
	}
	
	private void initMoreDataView(JsonResultEntity<OrderManageEntity> jsonResultEntity) {
		aptPullToBaseAdapter.setDataState(Constant.DataState.SUCCESS);
		if ("000000".equals(jsonResultEntity.getCode())) {
			com.prilalor.business.common.Constant.sendOrdering = jsonResultEntity.getData().getSendOrdering();
			com.prilalor.business.common.Constant.completing = jsonResultEntity.getData().getCompleting();
			onHeadChangListener.setText(com.prilalor.business.common.Constant.sendOrdering,
					com.prilalor.business.common.Constant.completing);
			aptPullToBaseAdapter.addData(jsonResultEntity.getData().getOrders());
			
			int size = jsonResultEntity.getData().getOrders().size();
			if (size == 0 || size % 10 != 0) {
				mHasNoMoreData = true;
				aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.DESIABLE);
			} else {
				aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.NORMAL);
			}
		} else {
			aptPullToBaseAdapter.setState(AptPullToBaseAdapter.PullState.NORMAL);
			ToastUtils.show(R.string.comm_network_toast_tip);
		}
		aptPullToBaseAdapter.notifyDataSetChanged();
		mLoadFooterData = true;
	}
	
	/**
	 * 滚动监听-用于加载更多使用
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();
			if (lastItemid + 1 == totalItemCount) {// 最后一个可见的item的位置+1 == listview的item的总数
				if (aptPullToBaseAdapter.getDataState() == Constant.DataState.SUCCESS) {
					if (mLoadFooterData) {
						if (!mHasNoMoreData) {
							// 网络未连接
							if (!Utils.haveInternet()) {
								mLoadFooterData = true;
								ToastUtils.show(R.string.common_toast_network_unconnect);
							} else {
								loadDataMore();
							}
						}
					}
				}
			}
		}
	};
	
	/** 刷新动作 **/
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				long ts = LocalSharedPreferences.getLetspumpListUpdateTime();
				if (ts > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getBeforeDateTime(ts));
				}
				loadData();
			}
		}
	};
	
	UntreatedOrderFragment.OnHeadChangListener onHeadChangListener;
}
