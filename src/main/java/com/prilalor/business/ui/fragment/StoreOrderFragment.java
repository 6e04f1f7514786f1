/*
 * Shows a store's unfinished orders with two header counts. The first page of up to 20 orders
 * loads on a background thread, and further pages of 10 are appended when the list is scrolled to
 * its last row. Worker threads call ServerHelper and post the result to mHandler, which updates
 * the adapter on the main thread by message code: 0 for a refresh, 1 for another page and 3 for a
 * status change. selectIndex is shared by the row click listener, both dialog callbacks and the
 * status update, so it must still point at the tapped row when the handler runs. Each confirmed
 * step raises an order's state by one, and reaching state 4 removes the order from the list.
 */
package com.prilalor.business.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.OrderManageEntity;
import com.prilalor.business.bean.StoreOrderEntity;
import com.prilalor.business.bean.StoreOrderManageEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.StoreHistoryActivity;
import com.prilalor.business.ui.activity.StoreOrderInfoActivity;
import com.prilalor.business.ui.adapter.AptOrderSuper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StoreOrderFragment extends FBase {

	private AptOrderSuper aptNoCompleteOrder;
	private PullToRefreshListView lvMain;
	private TextView tvNoCompleteOrder;
	private TextView tvCommpanyName;
	private TextView tvIncomplete;
	private Resources res;
	private VCustomLoadingDialog mVCustomLoadingDialog;
	private VCustomDialog mVDialog;
	private JsonResultEntity<OrderManageEntity> orderManageEntityOne;
	/**
	 * Written by the status-update worker thread and read in handler case 3; the handler runs only
	 * after the thread has assigned it and sent the message.
	 */
	private JsonResultEntity<String> orderStateJsonResultEntity;
	/**
	 * Request code passed when the detail screen is started and checked again in onActivityResult.
	 */
	private final int req_code_orderinfo = 1;
	/**
	 * Message code for a status-update result; 0 and 1 are already used for the first-page and
	 * next-page results.
	 */
	private final int msg_type_update_state=3;
	/**
	 * Adapter position of the row whose status or phone action is in progress, taken from the
	 * tapped view's tag.
	 */
	private int selectIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_store_order, container, false);
		res = getResources();

		tvCommpanyName = (TextView)view.findViewById(R.id.tvCommpanyName);
		tvCommpanyName.setText(LocalSharedPreferences.getCompanyName(getActivity()));
		
		CircleImageView tvCommpanyCover = (CircleImageView)view.findViewById(R.id.tvCommpanyCover);
		ImageLoader.getInstance().displayImage(LocalSharedPreferences.getLogoUrl(getActivity()), tvCommpanyCover,
				Utils.getDisplayImageOptions(0));
		
		tvIncomplete = (TextView)view.findViewById(R.id.tvIncomplete);
		tvNoCompleteOrder = (TextView) view.findViewById(R.id.tvNoCompleteOrder);
		
		// Both counters show 0 until the first successful refresh replaces them with server
		// totals.
		tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.store_order_state_complete_lbl,"0"));
		tvIncomplete.setText(StringUtils.getHtmlStr(R.string.store_order_state_incomplete_lbl,"0"));
		
		view.findViewById(R.id.llHistory).setOnClickListener(mAptOnClickListener);
		
		lvMain = (PullToRefreshListView) view.findViewById(R.id.lv_pulltorefresh_main);
		lvMain.setOnRefreshListener(mOnRefreshListener);
		// Pull-to-refresh stays off until the first load finishes; initRefDataView then enables
		// PULL_FROM_START.
		lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
		lvMain.setOnScrollListener(mOnScrollListener);
		lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));
		// The adapter starts empty with its default data state, which is what makes show() trigger
		// the first load.
		aptNoCompleteOrder = new AptOrderSuper(getActivity(),
				new ArrayList<StoreOrderEntity>(), mAptOnClickListener);
		lvMain.setAdapter(aptNoCompleteOrder);
		// 初始化页面
		show();

		return view;
	}

	@Override
	public void show() {
		// Loads only when nothing has been loaded yet (DEFAULT) or the last load failed (ERROR),
		// so showing the fragment again does not refetch a list that loaded, even if it was empty.
		if (aptNoCompleteOrder.getDataState() == Constant.DataState.DEFAULT|| aptNoCompleteOrder.getDataState() == Constant.DataState.ERROR) {
			loadData();
		}
	}
	
	@Override
	public void hide() {
		
	}
	
	private void loadData(){
		// The loading placeholder is used only when there are no rows, so a pull refresh keeps the
		// current rows visible.
		if (aptNoCompleteOrder.getDataCount() == 0) {
			aptNoCompleteOrder.setDataState(Constant.DataState.LOADING);
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Requests the first page with last id 0 and size 20; initRefDataView relies on
				// this 20 to decide whether more pages may exist.
				JsonResultEntity<StoreOrderManageEntity> jsonResultEntity = ServerHelper.getInstance()
						.getStoreOrderList(0, 0L, 20);
				Message msg = new Message();
				msg.what = 0;
				msg.obj = jsonResultEntity;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Sends the selected order's current state plus one, then signals handler case 3, which reads
	 * the response field and applies the same +1 locally.
	 */
	private void updataState(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				orderStateJsonResultEntity = ServerHelper
						.getInstance().updateStoreOrderStatus(
								aptNoCompleteOrder.getByPosition(selectIndex).getStoreOrderId(),aptNoCompleteOrder.getByPosition(selectIndex).getOrderState()+1);
				mHandler.sendEmptyMessage(msg_type_update_state);
			}
		}).start();
	}

	private View.OnClickListener mAptOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.llHistory) {
				Intent intent = new Intent(getActivity(),StoreHistoryActivity.class);
				getActivity().startActivity(intent);
			} else if (v.getId() == R.id.tvPay) {// 更新订单状态
				// The tag is parsed as an integer adapter position and kept in selectIndex for the
				// confirm callback.
				selectIndex = Integer.parseInt(v.getTag().toString());
				StoreOrderEntity superOrderEntity = aptNoCompleteOrder.getByPosition(selectIndex);
				
				// State 2 gets the start prompt and any other state gets the finished prompt; both
				// confirm through click, which runs updataState.
				if(superOrderEntity.getOrderState() == 2){
					VCustomDialog mVDialog = new VCustomDialog(getActivity(),click);
					mVDialog.setCusContent(getString(R.string.dlg_tip_start_tip));
					mVDialog.setOkTitle(getString(R.string.order_start_go_lbl));
					mVDialog.show();
				}else{
					VCustomDialog mVDialog = new VCustomDialog(getActivity(),click);
					mVDialog.setCusContent(getString(R.string.dlg_tip_goed_tip));
					mVDialog.setOkTitle(getString(R.string.order_goed_lbl));
					mVDialog.show();
				}
 				
			} else if(v.getId() == R.id.tvPeopleInfo){//打电话
				selectIndex = Integer.parseInt(v.getTag().toString());
				StoreOrderEntity superOrderEntity = aptNoCompleteOrder.getByPosition(selectIndex);
				// Kept in the field so dialogClick can dismiss this dialog after dialing.
				mVDialog = new VCustomDialog(getActivity(),
						dialogClick);
				mVDialog.setCusContent(res.getString(
						R.string.phone_tip_info,
						superOrderEntity.getContacts()));
				mVDialog.setOkTitle(res
						.getString(R.string.comm_dial_lbl));
				mVDialog.show();
			}else {//查看详情
				// Any other clickable view opens the order detail; its tag is also read as an
				// adapter position.
				int position = Integer.parseInt(v.getTag().toString());
				StoreOrderEntity superOrderEntity = aptNoCompleteOrder.getByPosition(position);

				Intent intent = new Intent(getActivity(),
						StoreOrderInfoActivity.class);
				intent.putExtra("orderId", superOrderEntity.getStoreOrderId());
				// Uses req_code_orderinfo, the request code that onActivityResult checks.
				getActivity().startActivityForResult(intent, req_code_orderinfo);
			}
		}
	};
	private VCustomDialog.DialogClick dialogClick = new VCustomDialog.DialogClick() {
		@Override
		public void onClick(View v) {
			StoreOrderEntity superOrderEntity = aptNoCompleteOrder.getByPosition(selectIndex);				
			// ACTION_CALL dials the contact phone of the row at selectIndex immediately instead of
			// only opening the dialer.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+superOrderEntity.getContactPhone()));
			getActivity().startActivity(intent);
			mVDialog.dismiss();
		}

		@Override
		public void onCancelClick(View v) {

		}
	};
	VCustomDialog.DialogClick click = new VCustomDialog.DialogClick() {
		@Override
		public void onClick(View v) {
			// The loading dialog stays up until handler case 3 dismisses it.
			mVCustomLoadingDialog = new VCustomLoadingDialog(getActivity());
			mVCustomLoadingDialog.show();
			
			updataState();
		}

		@Override
		public void onCancelClick(View v) {

		}
	};

	/**
	 * Created when the fragment is constructed, so every message from the worker threads is
	 * handled on that thread's looper and can touch views and the adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initRefDataView((JsonResultEntity<StoreOrderManageEntity>) msg.obj);
				break;
			case 1:
				initMoreDataView((JsonResultEntity<StoreOrderManageEntity>) msg.obj);
				break;
				
			case msg_type_update_state:
				mVCustomLoadingDialog.dismiss();
				// "000000" is the success code; the refresh and next-page handlers check for it
				// too.
				if ("000000".equals(orderStateJsonResultEntity.getCode())) {
					
					// Repeats the +1 sent to the server; for example, state 3 becomes 4 and the
					// row is deleted, while state 2 becomes 3 and is updated in place.
					int oderState = aptNoCompleteOrder.getByPosition(selectIndex).getOrderState()+1;
					
					if(oderState == 4){
						aptNoCompleteOrder.delete(selectIndex);
					}else{
						aptNoCompleteOrder.getByPosition(selectIndex).setOrderState(oderState);
					}
					
					// After deleting the last row, NULL switches the adapter to its empty state.
					if(aptNoCompleteOrder.getDataCount()==0){
						aptNoCompleteOrder.setDataState(Constant.DataState.NULL);
					}
					aptNoCompleteOrder.notifyDataSetChanged();
					ToastUtils.show(R.string.order_update_state_success_tip);
				} else {
					ToastUtils.show(R.string.order_update_state_fail_tip);
				}
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == req_code_orderinfo) {
			if (resultCode == Activity.RESULT_OK) {//更新了状态
				// Finds the returned order by id and changes at most the first match; state 4
				// removes it, any other state is copied in.
				StoreOrderEntity storeOrderEntity = (StoreOrderEntity) data
						.getSerializableExtra("storeOrderEntity");
				int len = aptNoCompleteOrder.getDataCount();
				for (int i = 0; i < len; i++) {
					StoreOrderEntity localStoreOrderEntity = aptNoCompleteOrder.getByPosition(i);
					
					if (storeOrderEntity.getStoreOrderId() == localStoreOrderEntity.getStoreOrderId()) {

						if(storeOrderEntity.getOrderState() == 4){
							aptNoCompleteOrder.delete(i);
						}else{
							localStoreOrderEntity.setOrderState(storeOrderEntity.getOrderState());
						}
						break;
					}
				}
				
				// Runs even when no id matched, so an emptied list always ends in the NULL state.
				if(aptNoCompleteOrder.getDataCount()==0){
					aptNoCompleteOrder.setDataState(Constant.DataState.NULL);
				}
				aptNoCompleteOrder.notifyDataSetChanged();
			}
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				
				long mlastUpdateTime = LocalSharedPreferences.getLetspumpListUpdateTime();
				// The last-updated label is set only when a positive stored time exists.
				if (mlastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getBeforeDateTime(mlastUpdateTime));
				}
				
				loadData();
			}
		}
	};


	/**
	 * Gate for next-page loads: cleared while a request is in flight and set again after each
	 * result is handled. Without it, repeated onScroll callbacks would start overlapping loads.
	 */
	private boolean mLoadFooterData;
	/**
	 * Set once a page comes back short; a refresh that returns a full first page clears it.
	 */
	private boolean mHasNoMoreData = false;
	// 底部自动加载回调
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();
			// True when the bottom row is visible; for example, with 20 items the last visible
			// position is 19.
			if (lastItemid + 1 == totalItemCount) {

				// Paging is allowed only after a successful load, so an empty or failed list never
				// asks for more.
				if (aptNoCompleteOrder.getDataState() == Constant.DataState.SUCCESS) {
					if (mLoadFooterData && !mHasNoMoreData) {
						if (Utils.haveInternet()) {
							loadDataMore();
						} else {
							// With no network the gate stays open, so scrolling to the bottom
							// again retries.
							mLoadFooterData = true;
							ToastUtils.show(R.string.common_toast_network_unconnect);
						}
					}
				}
			}
		}
	};

	private void loadDataMore() {
		
		// The gate closes before the thread starts, so later scroll callbacks cannot start a
		// second request.
		mLoadFooterData = false;
		aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.REFRESHING);
		aptNoCompleteOrder.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The next page is keyed on the id of the last loaded order and asks for 10
				// orders.
				StoreOrderEntity storeOrderEntity = aptNoCompleteOrder.getByPosition(aptNoCompleteOrder.getDataCount()-1);
				long id=storeOrderEntity.getStoreOrderId();
				
				JsonResultEntity<StoreOrderManageEntity> orderManageEntity = ServerHelper
						.getInstance().getStoreOrderList(0,id,10);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = orderManageEntity;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void initRefDataView(JsonResultEntity<StoreOrderManageEntity> jsonResultEntity) {
		
		// Pull-to-refresh is enabled after the first result, whether it succeeded or failed.
		lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		if ("000000".equals(jsonResultEntity.getCode())) {
			
			tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.store_order_state_complete_lbl,""+jsonResultEntity.getData().getCompleting()));
			tvIncomplete.setText(StringUtils.getHtmlStr(R.string.store_order_state_incomplete_lbl,""+jsonResultEntity.getData().getSendOrdering()));
			
			aptNoCompleteOrder.setData(jsonResultEntity.getData().getOrders());
			
			int size = jsonResultEntity.getData().getOrders().size();
			
			// For example, 0 orders gives the NULL state, 13 orders marks the end, and a full 20
			// shows a NORMAL footer so scrolling can fetch more.
			if (size == 0) {
				aptNoCompleteOrder.setDataState(Constant.DataState.NULL);
				aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
				aptNoCompleteOrder.notifyDataSetChanged();
				mHasNoMoreData = true;
			} else if (size % 20 != 0) {
				aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
				aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
				mHasNoMoreData = true;
			} else {
				aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
				aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);
				mHasNoMoreData = false;
			}
			
			ToastUtils.show(R.string.common_ok_ref_ok);
		} else {
			// A failed refresh keeps existing rows as SUCCESS; with no rows it sets ERROR, so the
			// next show() retries.
			if (aptNoCompleteOrder.getDataCount() > 0) {
				aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
			} else {
				aptNoCompleteOrder.setDataState(Constant.DataState.ERROR);
			}
			
			ToastUtils.show(R.string.comm_network_toast_tip);
		}
		// Ends the pull animation and reopens the paging gate whatever the outcome.
		lvMain.onRefreshComplete();
		mLoadFooterData = true;
	}

	private void initMoreDataView(
			JsonResultEntity<StoreOrderManageEntity> jsonResultEntity) {

		// SUCCESS is set before checking the code, so the scroll listener can still page after a
		// failed request.
		aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
		if ("000000".equals(jsonResultEntity.getCode())) {
			
			tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.store_order_state_complete_lbl,""+jsonResultEntity.getData().getCompleting()));
			tvIncomplete.setText(StringUtils.getHtmlStr(R.string.store_order_state_incomplete_lbl,""+jsonResultEntity.getData().getSendOrdering()));
			
			aptNoCompleteOrder.addData(jsonResultEntity.getData().getOrders());

			int size = jsonResultEntity.getData().getOrders().size();
			// A full page of 10 may have more after it; for example, 7 or 0 orders marks the end
			// and disables the footer.
			if (size == 0 || size % 10 != 0) {
				mHasNoMoreData = true;
				aptNoCompleteOrder
						.setState(AptPullToBaseAdapter.PullState.DESIABLE);
			} else {
				aptNoCompleteOrder
						.setState(AptPullToBaseAdapter.PullState.NORMAL);
			}
		} else {
			// 无成功获取数据
			aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);
			// mHasNoMoreData is left unchanged on failure, so the next scroll to the bottom tries
			// the same page again.
			ToastUtils.show(R.string.comm_network_toast_tip);
		}
		aptNoCompleteOrder.notifyDataSetChanged();
		mLoadFooterData = true;
	}

}
