/*
 * Shows one store order fetched by id and lets the user call the buyer, advance the order state or
 * request a refund. Each server call runs on a new worker thread. The thread stores its result in
 * a field and then posts a message to mHandler, whose main-thread branches read that field, update
 * the local order and redraw through initDataView. orderJsonResultEntity is shared by all of these
 * and must be loaded before any click that reads it. After a state change or refund succeeds,
 * isOrderChang makes back or the left title button return the updated order to the caller.
 */
package com.prilalor.business.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.StoreOrderEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.AptSuperOrderInfo;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.ui.widget.VNoScrollListView;
import com.prilalor.lib.utils.LogUtils;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;


/**
 * 门店订单详情界面
 */
public class StoreOrderInfoActivity extends BaseActivity {
    // 标题栏
    private TitleFourView titleFourView;
    // 加载框
    private LoadingLinearLayout llLoading;
    // 提示信息布局
    private TipInfoLinearLayout tipInfoLinearLayout;

    // 订单菜品列表
    private VNoScrollListView mVNoScrollListView;
    // 订单编号
    private TextView tvOrderNo;
    // 下单时间
    private TextView tvOrderTime;
    // 上门时间
    private TextView tvOrderGoType;
    // 订单备注
    private TextView tvOrderRemark;
    // 订单合计
    private TextView tvOrderCount;
    // 买单人联系方式
    private TextView tvPeopleInfo;
    // 买单人地址
    private TextView tvPeopleAddress;

    // 下单状态
    private TextView tvOrderStateTwo;
    // 根据点击切换的状态
    private LinearLayout rlOrderState;
    // 订单状态详情,点击可执行下一步操作
    private TextView tvOrderState;

    // 订单状态提示信息
    private TextView tvTipOrderInfo;
    // 订单uid
    private long orderId;
    // 资源
    private Resources res;

    // 提示对话框
    private VCustomDialog mVDialog;
    // 加载框
    private VCustomLoadingDialog mVCustomLoadingDialog;

    // 订单详情
    private JsonResultEntity<StoreOrderEntity> orderJsonResultEntity;
    // 订单状态修改
    private JsonResultEntity<String> orderStateJsonResultEntity;
    // 退款返回实体
    private JsonResultEntity<String> orderRefundJsonResultEntity;
    // 消息处理参数标识
    private final int msg_type_ref = 0, msg_type_update_state = 1,
	    msg_type_order_refund = 2;
    // 订单详情是否更新
    private boolean isOrderChang = false;

    @Override	
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	res = getResources();
	// orderId is 0 when the starting intent carries no long "orderId" extra, and it is sent as-is
	// to the detail and refund requests.
	orderId = getIntent().getLongExtra("orderId", 0);

	setContentView(R.layout.act_super_order_info);
	// initView must run before loadData, which shows or hides the llLoading and
	// tipInfoLinearLayout views found there.
	initView();
	loadData();

    }

    private void initView() {
	titleFourView = (TitleFourView) findViewById(R.id.title_four);
	titleFourView.setmOnClickListener(mOnClickListener);
	// The right title button, which opens the refund dialog, stays hidden until initDataView sees
	// state 2 or 3.
	titleFourView.getTvRight().setVisibility(View.GONE);
	llLoading = (LoadingLinearLayout) findViewById(R.id.llLoading);
	tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);

	mVNoScrollListView = (VNoScrollListView) findViewById(R.id.lvOrder);

	tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
	tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
	tvOrderGoType = (TextView) findViewById(R.id.tvOrderGoType);
	tvOrderRemark = (TextView) findViewById(R.id.tvOrderRemark);
	tvOrderCount = (TextView) findViewById(R.id.tvOrderCount);
	tvPeopleInfo = (TextView) findViewById(R.id.tvPeopleInfo);
	tvPeopleInfo.setOnClickListener(mOnClickListener);
	tvPeopleAddress = (TextView) findViewById(R.id.tvPeopleAddress);
	tvOrderStateTwo = (TextView) findViewById(R.id.tvOrderStateTwo);
	tvOrderStateTwo.setVisibility(View.GONE);
	rlOrderState = (LinearLayout) findViewById(R.id.llOrderState);
	tvOrderState = (TextView) findViewById(R.id.tvOrderState);
	tvOrderState.setOnClickListener(mOnClickListener);
	tvTipOrderInfo = (TextView) findViewById(R.id.tvTipOrderInfo);
	tvTipOrderInfo.setVisibility(View.GONE);
    }

    /**
     * Without network it shows the tip layout, whose refresh button (bt_tip_refresh) comes back
     * here through mOnClickListener; otherwise it fetches the detail off the main thread.
     */
    private void loadData() {
	// 判断网络
	if (!Utils.haveInternet()) {
	    llLoading.hide();
	    tipInfoLinearLayout.show();
	    Utils.initNetWorkTipInfo(tipInfoLinearLayout, mOnClickListener);
	} else {
	    llLoading.show();
	    new Thread(new Runnable() {
		@Override
		public void run() {
		    // The field is assigned before sendEmptyMessage, so the msg_type_ref branch of the
		    // handler reads the fresh result.
		    orderJsonResultEntity = ServerHelper.getInstance()
			    .getStoreOrderDetail(orderId);
		    mHandler.sendEmptyMessage(msg_type_ref);
		}
	    }).start();
	}
    }

    /** 初始化数据 **/
    private void initDataView() {
	// Called only after a "000000" detail code or after a local state change, it redraws every
	// field from the current entity and may be called repeatedly.
	StoreOrderEntity storeOrderEntity = orderJsonResultEntity.getData();
	// 订单菜品列表
	mVNoScrollListView.setAdapter(new AptSuperOrderInfo(this,
		storeOrderEntity.getStoreGoodsDetailList()));
	// 订单编号
	tvOrderNo
		.setText(res.getString(R.string.order_store_orderno_lbl)
			+ storeOrderEntity.getStoreOrderNo());
	// 下单时间
	tvOrderTime.setText(res.getString(R.string.order_store_ordertime_lbl)
		+ storeOrderEntity.getCreationDate());
	// 上门时间
	tvOrderGoType.setText(Html.fromHtml(res.getString(
		R.string.order_store_ordergotime_lbl_two,
		storeOrderEntity.getSendDescription())));
	// 订单备注
	String remark = storeOrderEntity.getRemark();
	// An empty remark is replaced by a placeholder string, so the remark label never ends blank.
	if (StringUtils.isEmpty(remark)) {
	    remark = res.getString(R.string.order_no_remark_lbl);
	}
	tvOrderRemark
		.setText(res.getString(R.string.order_store_orderremark_lbl)
			+ remark);
	// 订单合计
	tvOrderCount.setText(Html.fromHtml(res.getString(
		R.string.order_store_ordercount_lbl_two,
		"￥ " + storeOrderEntity.getStoreOrderAmount())));
	// 买单人联系方式
	tvPeopleInfo
		.setText(res
			.getString(R.string.order_store_ordercontact_information_lbl)
			+ storeOrderEntity.getContacts()
			+ "  "
			+ storeOrderEntity.getContactPhone());
	// 买单人地址
	tvPeopleAddress.setText(storeOrderEntity.getAddress());

	// 订单状态
	int orderState = storeOrderEntity.getOrderState();
	LogUtils.printLogHurley(Log.ERROR, "----------------", "orderState:"
		+ orderState);
	// States 4 through 7 hide the action row and show only a fixed status text, one string per
	// state.
	if (orderState == 4 || orderState == 5 || orderState == 6
		|| orderState == 7) {
	    rlOrderState.setVisibility(View.GONE);
	    tvOrderStateTwo.setVisibility(View.VISIBLE);
	    if (orderState == 4) {
		tvOrderStateTwo.setText(R.string.super_order_state_four);
	    } else if (orderState == 5) {
		tvOrderStateTwo.setText(R.string.super_order_state_five);
	    } else if (orderState == 6) {
		tvOrderStateTwo.setText(R.string.super_order_state_six);
	    } else if (orderState == 7) {
		tvOrderStateTwo.setText(R.string.super_order_state_seven);
	    }

	} else {
	    rlOrderState.setVisibility(orderState == 2 || orderState == 3 ? View.VISIBLE : View.GONE);
	    tvOrderStateTwo.setVisibility(View.GONE);
	    // Only states 2 and 3 show the button, as they alone may be refunded (see the refund check
	    // below). State 2 offers "start going" and state 3 offers "goed"; confirming either
	    // moves the order one state forward.
	    if (orderState == 2) {
		tvOrderState.setText(R.string.order_start_go_lbl);
	    } else {
		tvOrderState.setText(R.string.order_goed_lbl);
	    }
	}

	// The title-bar refund entry follows the same 2-or-3 rule as the action button, so advancing
	// from 3 to 4 hides it.
	if (orderState == 2 || orderState == 3) {
	    titleFourView.getTvRight().setVisibility(View.VISIBLE);
	} else {
	    titleFourView.getTvRight().setVisibility(View.GONE);
	}

	// State 6 is the value a successful refund sets locally, so this tip appears right after a
	// refund goes through.
	if (orderState == 6) {
	    tvTipOrderInfo.setVisibility(View.VISIBLE);
	} else {
	    tvTipOrderInfo.setVisibility(View.GONE);
	}
    }

    // 点击事件
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    // 消费者信息
	    case R.id.tvPeopleInfo:
		mVDialog = new VCustomDialog(StoreOrderInfoActivity.this,
			dialogClick);
		mVDialog.setCusContent(res.getString(R.string.phone_tip_info,
			orderJsonResultEntity.getData().getContacts()));
		mVDialog.setOkTitle(res.getString(R.string.comm_dial_lbl));
		mVDialog.show();
		break;
	    // 操作订单状态
	    case R.id.tvOrderState:
		// The state is read again at click time, so the dialog matches the order after any local
		// advance rather than the state at first load.
		if (orderJsonResultEntity.getData().getOrderState() == 2) {
		    VCustomDialog stateDialog = new VCustomDialog(StoreOrderInfoActivity.this,
			    click);
		    stateDialog.setCusContent(getString(R.string.dlg_tip_start_tip));
		    stateDialog.setOkTitle(getString(R.string.order_start_go_lbl));
		    stateDialog.show();
		} else {
		    VCustomDialog stateDialog = new VCustomDialog(StoreOrderInfoActivity.this,
			    click);
		    stateDialog.setCusContent(getString(R.string.dlg_tip_goed_tip));
		    stateDialog.setOkTitle(getString(R.string.order_goed_lbl));
		    stateDialog.show();
		}
		break;
	    // 头部布局中
	    // 右键
	    case R.id.tv_right:
		// Confirming stores a new loading dialog in mVCustomLoadingDialog, which the refund branch
		// of mHandler later dismisses.
		VCustomDialog refundDialog = new VCustomDialog(StoreOrderInfoActivity.this,
			new VCustomDialog.DialogClick() {

			    @Override
			    public void onClick(View v) {
				mVCustomLoadingDialog = new VCustomLoadingDialog(
					StoreOrderInfoActivity.this);
				mVCustomLoadingDialog.show();
				// 请求退款
				orderRefund();
			    }

			    @Override
			    public void onCancelClick(View v) {

			    }
			});
		refundDialog.setCusContent(getString(R.string.order_cancel_title_tip));
		refundDialog.setOkTitle(getString(R.string.common_ok_lbl));
		refundDialog.show();
		break;
	    // 左键
	    case R.id.tv_left:
		// A changed order is returned with RESULT_OK and the updated entity only after a
		// successful state change or refund; otherwise no result is set here.
		if (isOrderChang) {
		    Intent intent = new Intent();
		    intent.putExtra("storeOrderEntity",
			    orderJsonResultEntity.getData());
		    setResult(RESULT_OK, intent);
		}
		finish();
		break;
	    // 加载错误界面中
	    case R.id.bt_tip_refresh:
		// The network is checked again before retrying, so a tap while still offline only shows a
		// toast.
		if (!Utils.haveInternet()) {
		    ToastUtils.show(R.string.comm_network_toast_tip);
		} else {
		    loadData();
		}
		break;
	    }
	}
    };

    /** dialog点击 **/
    VCustomDialog.DialogClick dialogClick = new VCustomDialog.DialogClick() {
	@Override
	public void onClick(View v) {

	    // 请求拨打电话接口
	    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
		    + orderJsonResultEntity.getData().getContactPhone()));
	    // ACTION_CALL dials directly, using the buyer phone from the loaded order.
	    startActivity(intent);
	    mVDialog.dismiss();
	}

	@Override
	public void onCancelClick(View v) {

	}
    };

    /** dialog点击 **/
    VCustomDialog.DialogClick click = new VCustomDialog.DialogClick() {
	@Override
	public void onClick(View v) {
	    // Each confirm replaces the field with a new loading dialog, and msg_type_update_state
	    // dismisses it.
	    mVCustomLoadingDialog = new VCustomLoadingDialog(
		    StoreOrderInfoActivity.this);
	    mVCustomLoadingDialog.show();
	    updataState();
	}

	@Override
	public void onCancelClick(View v) {
	}
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    // 查询订单信息
	    case msg_type_ref:
		llLoading.hide();
		// A code other than "000000" shows the same tip layout as the no-network case, with its
		// refresh button.
		if ("000000".equals(orderJsonResultEntity
			.getCode())) {
		    tipInfoLinearLayout.hide();
		    initDataView();
		} else {
		    llLoading.hide();
		    tipInfoLinearLayout.show();
		    Utils.initNetWorkTipInfo(tipInfoLinearLayout,
			    mOnClickListener);
		}
		break;
	    case msg_type_update_state:
		// This dismisses the loading dialog created by the most recent confirm click, since each click
		// replaces mVCustomLoadingDialog.
		mVCustomLoadingDialog.dismiss();
		if ("000000".equals(orderStateJsonResultEntity
			.getCode())) {
		    // The local state is advanced by one to match what updataState sent, so 2 becomes 3
		    // and the screen redraws without a reload.
		    isOrderChang = true;
		    orderJsonResultEntity.getData().setOrderState(
			    orderJsonResultEntity.getData().getOrderState() + 1);
		    initDataView();
		    ToastUtils
			    .show(R.string.order_update_state_success_tip);

		} else {
		    ToastUtils.show(R.string.order_update_state_fail_tip);
		}
		break;
	    // 订单退款
	    case msg_type_order_refund:
		mVCustomLoadingDialog.dismiss();
		// The code "000001" gets its own failure message, and any other code that is not success
		// gets the generic one.
		if ("000000".equals(orderRefundJsonResultEntity
			.getCode())) {
		    isOrderChang = true;
		    // A successful refund sets state 6, which hides the action row and the title refund
		    // button and shows tvTipOrderInfo.
		    orderJsonResultEntity.getData().setOrderState(6);
		    initDataView();
		    ToastUtils.show(R.string.order_refund_success_tip);
		} else if ("000001".equals(orderRefundJsonResultEntity.getCode())) {
		    ToastUtils.show(R.string.order_refund_fail_tip_one);
		} else {
		    ToastUtils.show(R.string.order_refund_fail_tip);
		}
		break;
	    }
	}
    };

    /** 订单退款请求 **/
    private void orderRefund() {
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		orderRefundJsonResultEntity = ServerHelper.getInstance()
			.orderRefund(orderId);
		mHandler.sendEmptyMessage(msg_type_order_refund);
	    }
	}).start();
    }

    /**
     * It uses the same result rule as the left title button, returning the entity only when
     * isOrderChang is set.
     */
    @Override
    public void onBackPressed() {
	if (isOrderChang) {
	    Intent intent = new Intent();
	    intent.putExtra("storeOrderEntity", orderJsonResultEntity.getData());
	    setResult(RESULT_OK, intent);
	}
	finish();
    }

    /** 修改订单状态 **/
    private void updataState() {
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		// It sends the current state plus one, read on the worker thread from the shared entity,
		// so state 3 requests 4.
		orderStateJsonResultEntity = ServerHelper.getInstance()
			.updateStoreOrderStatus(
				orderJsonResultEntity.getData().getStoreOrderId(),
				orderJsonResultEntity.getData().getOrderState()+1);
		mHandler.sendEmptyMessage(msg_type_update_state);
	    }
	}).start();
    }

}
