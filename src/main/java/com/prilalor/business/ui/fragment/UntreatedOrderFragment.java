/*
 * Shows a pull-to-refresh list of orders under a header with counts of orders being sent and
 * completed, loading a first page of 20 and then pages of 10 as the user scrolls to the bottom.
 * Each request runs on a new Thread and posts its result to mHandler (what 0 for a refresh, 1 for
 * more), which updates the adapter, the static counts and the header on the handler's thread.
 * mLoadFooterData lets only one page load run at a time. Tapping a row opens another screen for
 * result, and an OK result removes that row.
 */
package com.prilalor.business.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.OrderEntity;
import com.prilalor.business.bean.OrderManageEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.EmployeeChooseActivity;
import com.prilalor.business.ui.activity.OrderInfoActivity;
import com.prilalor.business.ui.adapter.AptNoCompleteOrder;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

//未完成的订单
public class UntreatedOrderFragment extends FBase {
    private Resources res;
    private LinearLayout llMenu;
    private TextView tvCommpanyName;
    private TextView tvNoCompleteOrder,tvIncomplete;
    private AptNoCompleteOrder aptNoCompleteOrder;
    private JsonResultEntity<OrderManageEntity> orderManageEntityOne;
    private PullToRefreshListView lvMain;

    /**
     * Starts false, so no page can load on scroll until the first refresh result has been handled;
     * loadDataMore clears it and both result handlers set it again.
     */
    private boolean mLoadFooterData;
    /**
     * Both screens use this one request code, so onActivityResult cannot tell which of them
     * returned.
     */
    private final int req_code_select =1;
    /**
     * Set on every tap and read later by onActivityResult to choose the row to delete.
     */
    private int selectIndex;//打开的订单所在行
    /**
     * Becomes true once a page comes back shorter than its request size, which stops onScroll from
     * loading until a refresh returns a full page of 20.
     */
    private boolean mHasNoMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_order, container, false);
        res = getResources();

        llMenu= (LinearLayout) v.findViewById(R.id.llMenu);
        llMenu.setVisibility(View.GONE);
        tvCommpanyName= (TextView) v.findViewById(R.id.tvCommpanyName);
        tvCommpanyName.setText(LocalSharedPreferences.getCompanyName(getActivity()));
        CircleImageView tvPic= (CircleImageView) v.findViewById(R.id.tvCommpanyCover);
        ImageLoader.getInstance().displayImage(LocalSharedPreferences.getLogoUrl(getActivity()),tvPic, Utils.getDisplayImageOptions(0));
        tvIncomplete= (TextView) v.findViewById(R.id.tvIncomplete);
        // The header labels show 0 until show() or a refresh result writes real counts.
        tvIncomplete.setText(StringUtils.getHtmlStr(R.string.order_state_incomplete_lbl, 0 + ""));
        tvNoCompleteOrder= (TextView) v.findViewById(R.id.tvNoCompleteOrder);
        tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.order_state_complete_lbl, 0 + ""));

        lvMain= (PullToRefreshListView) v.findViewById(R.id.lv_pulltorefresh_main);
        lvMain.setOnRefreshListener(mOnRefreshListener);
        // Pulling stays off until initRefDataView switches the mode to PULL_FROM_START after the
        // first result.
        lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
        lvMain.setOnScrollListener(mOnScrollListener);
        lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));
        aptNoCompleteOrder = new AptNoCompleteOrder(getActivity(), new ArrayList<OrderEntity>(),mAptOnClickListener);
        lvMain.setAdapter(aptNoCompleteOrder);

        show();
        return v;
    }

    @Override
    public void show() {
        // Repaints the header from the counts stored by the last successful load, so returning to
        // this fragment shows them without a request.
        onHeadChangListener.setText(com.prilalor.business.common.Constant.sendOrdering, com.prilalor.business.common.Constant.completing);
        // Loads only when nothing has been loaded yet or the last attempt failed; after a success
        // the existing list is reused.
        if (aptNoCompleteOrder.getDataState() == Constant.DataState.DEFAULT
                || aptNoCompleteOrder.getDataState() == Constant.DataState.ERROR) {//初次进来界面、网络错误时
            loadData();
        }
    }

    @Override
    public void hide() {

    }

    private View.OnClickListener mAptOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int po;
            Intent intent = null;
            OrderEntity orderEntity;
            switch (v.getId()) {
                case R.id.tv_order_state://选择配送达人
                    // The clicked view's tag holds the row position as text; parseInt throws if it
                    // is not a number.
                    po = Integer.parseInt(v.getTag().toString());
                    orderEntity = aptNoCompleteOrder.getByPosition(po);
                    intent = new Intent(getActivity(), EmployeeChooseActivity.class);
                    intent.putExtra("orderId",orderEntity.getOrderId());
                    // The request is started on the activity, so the result reaches the activity's
                    // onActivityResult first, and this fragment's onActivityResult sees it only if
                    // the activity passes it on.
                    getActivity().startActivityForResult(intent, req_code_select);
                    break;
                default://订单详情页面
                    po = Integer.parseInt(v.getTag().toString());
                    orderEntity = aptNoCompleteOrder.getByPosition(po);
                    intent = new Intent(getActivity(), OrderInfoActivity.class);
                    intent.putExtra("orderId",orderEntity.getOrderId());
                    getActivity().startActivityForResult(intent,req_code_select);
                    break;
            }
            // Both branches set po, so the tapped row is always recorded here for
            // onActivityResult.
            selectIndex = po;
        }
    };


    // 刷新、加载更多的结果处理
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The worker threads only post messages, and this handler applies them on its looper,
            // so the adapter and views are changed there and not on the worker threads.
            switch (msg.what) {
                case 0://下拉刷新数据初始化
                    initRefDataView((JsonResultEntity<OrderManageEntity>) msg.obj);
                    break;

                case 1://上拉加载数据初始化
                    initMoreDataView((JsonResultEntity<OrderManageEntity>) msg.obj);
                    break;

            }
        }
    };

    private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The mode is only ever set to DISABLED or PULL_FROM_START in this class, so every
            // refresh that fires passes this check.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                long lastUpdateTime = LocalSharedPreferences.getLetspumpListUpdateTime();
                if (lastUpdateTime > 0) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getBeforeDateTime(lastUpdateTime));
                }
                // A pull reloads the first page of 20, which replaces the current list.
                loadData();
            }

        }
    };
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // onScroll fires on every scroll frame; a page loads only when the last row is visible
            // (for example position 19 of 20), the list state is SUCCESS, no load is running and
            // more data may exist.
            int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();
            if (lastItemid + 1 == totalItemCount
                    && aptNoCompleteOrder.getDataState() == Constant.DataState.SUCCESS
                    && mLoadFooterData && !mHasNoMoreData) {

                if (Utils.haveInternet()) {
                    loadDataMore();
                } else {//没网情况下，提示网络未连接
                    // The gate is left open, so each further scroll event at the bottom repeats
                    // this check and the toast.
                    mLoadFooterData = true;
                    ToastUtils.show(R.string.common_toast_network_unconnect);
                }

            }

        }
    };
    private OnHeadChangListener onHeadChangListener = new OnHeadChangListener() {
        @Override
        public void setText(int sendOrdering, int completing) {
            // The completing count goes to tvNoCompleteOrder and the sendOrdering count goes to
            // tvIncomplete.
            tvNoCompleteOrder.setText(StringUtils.getHtmlStr(R.string.order_state_complete_lbl, completing + ""));//已完成订单
            tvIncomplete.setText(StringUtils.getHtmlStr(R.string.order_state_incomplete_lbl,sendOrdering + ""));
        }
    };

    private void loadData() {

        // The loading state is set only for an empty list, so during a refresh the rows already
        // shown stay visible.
        if (aptNoCompleteOrder.getDataCount() == 0) {
            aptNoCompleteOrder.setDataState(Constant.DataState.LOADING);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Passes 0 where loadDataMore passes the last order id; the 20 matches the page
                // size checked in initRefDataView.
                JsonResultEntity<OrderManageEntity> orderManageEntity = ServerHelper.getInstance().getOrderList(0,0,0,20);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = orderManageEntity;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 从最后一条订单之后加载更多数据
     */
    private void loadDataMore() {
        // The gate closes before the thread starts, so further scroll frames cannot start a second
        // request.
        mLoadFooterData = false;
        aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.REFRESHING);
        aptNoCompleteOrder.notifyDataSetChanged();
        // The last loaded order's id is the cursor for the next page, read here on the main thread
        // that changes the list. onScroll only calls this when the state is SUCCESS, and a refresh
        // sets SUCCESS only with at least one order, so this position exists.
        final OrderEntity orderEntity = aptNoCompleteOrder.getByPosition(aptNoCompleteOrder.getDataCount()-1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                long id = orderEntity.getOrderId();
                // The page size of 10 matches the size % 10 check in initMoreDataView.
                JsonResultEntity<OrderManageEntity> orderManageEntity = ServerHelper.getInstance().getOrderList(0,0,id,10);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = orderManageEntity;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case req_code_select:
                if(resultCode==getActivity().RESULT_OK){
                    // Any OK result for req_code_select removes the row tapped last, whichever
                    // screen returned it; when the list becomes empty, the state changes to NULL.
                    aptNoCompleteOrder.delete(selectIndex);
                    if (aptNoCompleteOrder.getDataCount() == 0) {
                        aptNoCompleteOrder.setDataState(Constant.DataState.NULL);
                    }
                    aptNoCompleteOrder.notifyDataSetChanged();
                }

                break;
        }
    }


    public static interface OnHeadChangListener {
        void setText(int sendOrdering, int completing);
    }



    /**
     * 初始化下拉刷新的数据
     */
    private void initRefDataView(JsonResultEntity<OrderManageEntity> jsonResultEntity) {
        // Pulling is turned on after the first result, whether it succeeded or failed.
        lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Only the code "000000" counts as success; any other code takes the failure branch.
        if ("000000".equals(jsonResultEntity.getCode())) {
            // The counts are kept in static fields so that show() can repaint the header later.
            com.prilalor.business.common.Constant.sendOrdering=jsonResultEntity.getData().getSendOrdering();
            com.prilalor.business.common.Constant.completing=jsonResultEntity.getData().getCompleting();
            onHeadChangListener.setText(com.prilalor.business.common.Constant.sendOrdering, com.prilalor.business.common.Constant.completing);
            // setData is used here, while initMoreDataView calls addData.
            aptNoCompleteOrder.setData(jsonResultEntity.getData().getOrders());

            int size = jsonResultEntity.getData().getOrders().size();
            // For example, 0 orders gives state NULL and no more data; 13 gives 13 % 20 = 13, so
            // SUCCESS with a hidden footer and no more data; 20 gives SUCCESS with a NORMAL
            // footer, so scrolling can load more.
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
            // On failure a list that already has rows stays in SUCCESS; an empty one becomes
            // ERROR, so the next show() tries again.
            if (aptNoCompleteOrder.getDataCount() > 0) {
                aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);
            } else {
                aptNoCompleteOrder.setDataState(Constant.DataState.ERROR);
            }

            ToastUtils.show(R.string.comm_network_toast_tip);
        }


        // Ends the pull animation and reopens the gate so that scrolling can load the next page.
        lvMain.onRefreshComplete();
        mLoadFooterData = true;
    }


    /**
     * 初始化更多的数据
     */
    private void initMoreDataView(JsonResultEntity<OrderManageEntity> jsonResultEntity) {

        // SUCCESS is set whatever the outcome, so onScroll can still trigger another load after a
        // failed page.
        aptNoCompleteOrder.setDataState(Constant.DataState.SUCCESS);

        if ("000000".equals(jsonResultEntity.getCode())) {
            com.prilalor.business.common.Constant.sendOrdering=jsonResultEntity.getData().getSendOrdering();
            com.prilalor.business.common.Constant.completing=jsonResultEntity.getData().getCompleting();
            onHeadChangListener.setText(com.prilalor.business.common.Constant.sendOrdering, com.prilalor.business.common.Constant.completing);
            aptNoCompleteOrder.addData(jsonResultEntity.getData().getOrders());


            int size = jsonResultEntity.getData().getOrders().size();
            // For example, 10 orders keep the footer NORMAL; 7 or 0 orders set mHasNoMoreData and
            // disable the footer.
            if (size == 0 || size % 10 != 0) {
                mHasNoMoreData = true;
                aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.DESIABLE);
            } else {
                aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);
            }
        } else {
            // mHasNoMoreData is left unchanged on failure, so the next scroll to the bottom tries
            // the same page again.
            aptNoCompleteOrder.setState(AptPullToBaseAdapter.PullState.NORMAL);
            ToastUtils.show(R.string.comm_network_toast_tip);
        }

        aptNoCompleteOrder.notifyDataSetChanged();
        // Reopens the gate that loadDataMore closed.
        mLoadFooterData = true;
    }


}
