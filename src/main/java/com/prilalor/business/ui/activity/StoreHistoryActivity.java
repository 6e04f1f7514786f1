/*
 * Shows store orders in a list with pull-to-refresh and paging that starts when the user scrolls
 * to the end. loadData fetches the first 20 orders starting from id 0 and posts them as what 0.
 * loadDataMore fetches 10 more using the last loaded order's id and posts them as what 1. mHandler
 * passes these to initRefDataView and initMoreDataView on the main thread. mLoadFooterData guards
 * against more than one paging request at a time, and mHasNoMoreData stops paging once a short
 * page arrives. Tapping an item opens StoreOrderInfoActivity with that order's id.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.StoreOrderEntity;
import com.prilalor.business.bean.StoreOrderManageEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.AptOrderSuper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

import java.util.ArrayList;

public class StoreHistoryActivity extends BaseActivity {

    private PullToRefreshListView lvMain;
    private AptOrderSuper aptNoCompleteOrder;

    private TitleFourView titleFourView;
    private Resources res;
    /**
     * True when a page request may start, and false while loadDataMore's request is running. It
     * starts false, so scrolling cannot page until the first load has finished.
     */
    private boolean mLoadFooterData;
    /**
     * Set when a page comes back shorter than its requested size. It is reset to false only by a
     * refresh that returns a full page of 20.
     */
    private boolean mHasNoMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_store_order);
        titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);

        res = getResources();
        lvMain = (PullToRefreshListView) findViewById(R.id.lv_pulltorefresh_main);
        lvMain.setOnRefreshListener(mOnRefreshListener);
        // Pulling stays disabled until the first result arrives; initRefDataView then switches the
        // mode to PULL_FROM_START.
        lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
        lvMain.setOnScrollListener(mOnScrollListener);
        lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));

        // The adapter receives mOnClickListener so item views send their clicks here, with the row
        // position stored in the view's tag.
        aptNoCompleteOrder = new AptOrderSuper(this, new ArrayList<StoreOrderEntity>(), mOnClickListener);
        lvMain.setAdapter(aptNoCompleteOrder);

        loadData();
    }

    /**
     * 点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                default:
                    // Any id other than tv_left is treated as an order item; the tag must hold the
                    // position as a decimal string, or parseInt throws.
                    int position = Integer.parseInt(v.getTag().toString());
                    StoreOrderEntity storeOrderEntity = aptNoCompleteOrder.getByPosition(position);
                    Intent intent = new Intent(StoreHistoryActivity.this, StoreOrderInfoActivity.class);
                    intent.putExtra("orderId", storeOrderEntity.getStoreOrderId());
                    startActivity(intent);
                    break;
            }

        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initRefDataView((JsonResultEntity<StoreOrderManageEntity>) msg.obj);
                    break;
                case 1:
                    initMoreDataView((JsonResultEntity<StoreOrderManageEntity>) msg.obj);
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only the pull-from-start gesture reloads; other modes do nothing here.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                long lastUpdateTime = LocalSharedPreferences.getLetspumpListUpdateTime();
                // The "last updated" label is set only when a stored time exists, that is, when it
                // is greater than 0.
                if (lastUpdateTime > 0)
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getBeforeDateTime(lastUpdateTime));

                loadData();
            }
        }
    };

    private void loadData() {

        // The loading state is shown only on an empty list, so a refresh over loaded orders keeps
        // showing them.
        if (aptNoCompleteOrder.getDataCount() == 0) {
            aptNoCompleteOrder.setDataState(Constant.DataState.LOADING);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // First page: page 1, id 0, 20 items. The 20 must match the size % 20 check in
                // initRefDataView.
                JsonResultEntity<StoreOrderManageEntity> jsonResultEntity = ServerHelper.getInstance().getStoreOrderList(1, 0L, 20);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = jsonResultEntity;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with 20 items, when the last visible position is 19, 19 + 1 == 20 and a
            // page load is considered.
            int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();
            if (lastItemid + 1 == totalItemCount) {
                // Paging starts only after a successful first load, when no request is in flight
                // and a short page has not yet arrived.
                if (aptNoCompleteOrder.getDataState() == Constant.DataState.SUCCESS && mLoadFooterData && !mHasNoMoreData) {
                    if (Utils.haveInternet()) {
                        loadDataMore();
                    } else {
                        // The guard stays true, so the next scroll to the end retries after the
                        // toast.
                        mLoadFooterData = true;
                        ToastUtils.show(R.string.common_toast_network_unconnect);
                    }
                }
            }
        }
    };

    private void loadDataMore() {
        // Cleared before the thread starts, so repeated onScroll calls cannot start a second
        // request.
        mLoadFooterData = false;
        aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.REFRESHING);
        aptNoCompleteOrder.notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The id of the last order in the adapter is passed as the cursor, with a page
                // size of 10.
                StoreOrderEntity storeOrderEntity = aptNoCompleteOrder.getByPosition(aptNoCompleteOrder.getDataCount() - 1);
                long id = storeOrderEntity.getStoreOrderId();

                JsonResultEntity<StoreOrderManageEntity> orderManageEntity = ServerHelper.getInstance().getStoreOrderList(1, id, 10);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = orderManageEntity;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void initRefDataView(JsonResultEntity<StoreOrderManageEntity> orderManageResult) {
        int size;

        // Pull-to-refresh is turned on after any first result, whether it succeeded or failed.
        lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        if ("000000".equals(orderManageResult.getCode())) {

            aptNoCompleteOrder.setData(orderManageResult.getData().getOrders());

            size = orderManageResult.getData().getOrders().size();

            if (size == 0) {
                aptNoCompleteOrder.setDataState(Constant.DataState.NULL);
                aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
                aptNoCompleteOrder.notifyDataSetChanged();
                mHasNoMoreData = true;

            } else {
                // A count that is not a multiple of 20 means a short page, so paging ends: 13
                // gives 13 % 20 = 13, so no more; 20 gives 0, so the footer stays NORMAL.
                if (size % 20 != 0) {
                    aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
                    aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.INVISIBLE);

                    mHasNoMoreData = true;
                } else {
                    aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
                    aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);

                    mHasNoMoreData = false;
                }
            }

            ToastUtils.show(R.string.common_ok_ref_ok);
        } else {
            // On failure, orders already shown are kept, and the error state is used only when the
            // list is empty.
            if (aptNoCompleteOrder.getDataCount() > 0) {
                aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
            } else {
                aptNoCompleteOrder.setDataState(Constant.DataState.ERROR);
            }

            ToastUtils.show(R.string.comm_network_toast_tip);
        }

        // The refresh spinner is stopped and paging is re-enabled whichever branch ran.
        lvMain.onRefreshComplete();
        mLoadFooterData = true;

    }

    private void initMoreDataView(JsonResultEntity<StoreOrderManageEntity> orderManageResult) {
        aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
        int size;

        if ("000000".equals(orderManageResult.getCode())) {
            aptNoCompleteOrder.addData(orderManageResult.getData().getOrders());
            size = orderManageResult.getData().getOrders().size();

            // A full page of 10 keeps paging on; 0 or a short count such as 7 marks the end and
            // sets the footer to DESIABLE.
            if (size != 0 && size % 10 == 0) {
                aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);
            } else {
                mHasNoMoreData = true;
                aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.DESIABLE);
            }
        } else {
            // On failure the footer goes back to NORMAL and mHasNoMoreData is left unchanged, so
            // scrolling again retries.
            aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);
            ToastUtils.show(R.string.comm_network_toast_tip);
        }
        aptNoCompleteOrder.notifyDataSetChanged();
        // Re-opens the guard cleared in loadDataMore, so the next scroll to the end can request
        // another page.
        mLoadFooterData = true;
    }
}
