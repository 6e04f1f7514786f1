/*
 * Shows one order's details for the order id passed in the starting intent, and lets the user call
 * the staff, the receiver or the hotline, or reassign the order. onCreate binds the views and
 * calls loadData, which fetches the detail on a worker thread into orderInfoEntity and signals
 * mHandler. On the main thread the handler either fills the screen through initDataView or shows a
 * refresh tip. setOrderState highlights the progress steps up to the order's state. A RESULT_OK
 * from EmployeeChooseActivity sets the state to 4 locally and redraws, and back then returns
 * RESULT_OK to the caller.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.OrderDetail;
import com.prilalor.business.bean.OrderEntity;
import com.prilalor.business.bean.OrderInfoEntity;
import com.prilalor.business.common.Constant;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.AptOrderInfo;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.CircleImageView;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.ui.widget.VNoScrollListView;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderInfoActivity extends BaseActivity{
    private VNoScrollListView vnoScrollListView;
    private View llLineThree;
    private View rlPeopleInfo;
    private CircleImageView ivOrderCover;
    private TextView ivOrderStateOne;
    private ImageView ivTwoOrderStateOne;
    private TextView tvOrderStateTwo;
    private ImageView ivTwoOrderStateTwo;
    private TextView tvOrderStateThree;
    private TextView tvOrderStateFour;
    private ImageView ivTwoOrderStateThree;
    
    private TextView tvOrderId;
    private TextView tvOrderAddress;
    private TextView tvOrderTime;
    private TextView tvOrderPeopleInfo;
    private TextView tvOrderRemark;
    private TextView tvTotal;
    private TextView tvSecondCategoryName;
    private TextView tvOrderName;
    private TextView tvOrderPricelbl;
    private TextView tvOrderState;
    
    /**
     * Written by the loader thread and read on the main thread once mHandler gets its message; the
     * click handlers and dial callbacks take the order's names and phones from it.
     */
    private JsonResultEntity<OrderInfoEntity> orderInfoEntity;
    /**
     * Taken from the "orderId" long extra; it is 0 when the extra is absent.
     */
    private long orderId;
    /**
     * Replaced each time a dialog is opened; the dial callbacks dismiss whichever dialog it holds.
     */
    private VCustomDialog mVDialog;
    private TipInfoLinearLayout tipInfoLinearLayout;
    private LoadingLinearLayout llLoading;
    
    /**
     * Shared by both ways into EmployeeChooseActivity, so onActivityResult handles their results
     * the same way.
     */
    private final int req_code_select = 1;
    private Resources res;
    
    /**
     * Set once an employee selection returns RESULT_OK; back() reads it to decide whether to set
     * RESULT_OK before finishing.
     */
    private boolean isOrderStateChange = false; 
     
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        orderId = getIntent().getLongExtra("orderId", 0);
        setContentView(R.layout.act_order_info);
        TitleFourView titleFour = (TitleFourView) findViewById(R.id.title_four);
        titleFour.setmOnClickListener(mOnClickListener);
        vnoScrollListView = (VNoScrollListView) findViewById(R.id.lvOrder);
        
        tvOrderPricelbl = (TextView) findViewById(R.id.tvOrderPricelbl);
        // Shows the completed-count label with "0" until initDataView puts in the staff member's
        // real count.
        tvOrderPricelbl.setText(StringUtils.getHtmlStr(R.string.order_complete_number, "0"));
        
        findViewById(R.id.ll_complaints_and_suggestions).setOnClickListener(mOnClickListener);
        tvOrderState = (TextView) findViewById(R.id.tv_order_state);
        tvOrderState.setOnClickListener(mOnClickListener);
        tvOrderId = (TextView) findViewById(R.id.tvOrderId);
        tvOrderAddress = (TextView) findViewById(R.id.tvOrderAddress);
        tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
        tvOrderPeopleInfo = (TextView) findViewById(R.id.tvOrderPeopleInfo);
        tvOrderRemark = (TextView) findViewById(R.id.tvOrderRemark);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvSecondCategoryName = (TextView) findViewById(R.id.tvSecondCategoryName);
        
        //后面的状态效果
        rlPeopleInfo = findViewById(R.id.rlPeopleInfo);
        ivOrderStateOne = (TextView) findViewById(R.id.ivOrderStateOne);
        ivTwoOrderStateOne = (ImageView) findViewById(R.id.ivTwoOrderStateOne);
        tvOrderStateTwo = (TextView) findViewById(R.id.tvOrderStateTwo);
        ivTwoOrderStateTwo = (ImageView) findViewById(R.id.ivTwoOrderStateTwo);
        tvOrderStateThree = (TextView) findViewById(R.id.tvOrderStateThree);
        ivTwoOrderStateThree = (ImageView) findViewById(R.id.ivTwoOrderStateThree);
        tvOrderStateFour = (TextView) findViewById(R.id.tvOrderStateFour);
        ivOrderCover = (CircleImageView) findViewById(R.id.ivOrderCover);
        tvOrderName = (TextView) findViewById(R.id.tvOrderName);
        findViewById(R.id.tvOrderAgainGo).setOnClickListener(mOnClickListener);
        
        findViewById(R.id.tvReminders).setOnClickListener(mOnClickListener);
        
        llLineThree = findViewById(R.id.llLineThree);
        tipInfoLinearLayout = (TipInfoLinearLayout) findViewById(R.id.tipInfoLinearLayout);
        llLoading = (LoadingLinearLayout) findViewById(R.id.llLoading);
        // Runs last, so every view that loadData and the handler touch is already bound.
        loadData();
    }
    
    /**
     * Shows the loading view, then fetches the order detail on a new thread. The result is stored
     * in orderInfoEntity, and an empty message to mHandler moves the rest of the work to the main
     * thread, where views may be changed. Called from onCreate and from the refresh button.
     */
    private void loadData(){ 
        llLoading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                orderInfoEntity = ServerHelper.getInstance().getOrderDetail(orderId);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }
    
    /**
     * A Handler built without a Looper binds to the creating thread; this field is set while the
     * activity is constructed, so messages are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code "000000" hides both overlays and draws the data; any other code hides the
            // loading view and shows the tip layout, handed mOnClickListener, whose bt_tip_refresh
            // case reloads.
            if ("000000".equals(orderInfoEntity.getCode())) {
                tipInfoLinearLayout.hide();
                llLoading.hide();
                initDataView();
            }else{
                llLoading.hide();
                tipInfoLinearLayout.show();
                Utils.initNetWorkTipInfo(tipInfoLinearLayout, mOnClickListener);
            }
        };
    };
    
    /**
     * Fills every detail view from the loaded entity: line items go to a new AptOrderInfo adapter,
     * order fields go to text views, and setOrderState then draws progress. Runs again after an
     * employee is picked, rebuilding the adapter and all texts.
     */
    public void  initDataView(){
        List<OrderDetail> orderDetails = orderInfoEntity.getData().getOrderDetailList();
        vnoScrollListView.setAdapter(new AptOrderInfo(this, orderDetails));
        
        
        OrderEntity orderEntity = orderInfoEntity.getData().getOrder();
        // The amount is followed by the order_yuan string; for example, an amount of 120 is shown
        // as "120" plus that label.
        tvTotal.setText(orderEntity.getAmount() + res.getString(R.string.order_yuan));
        
        tvOrderId.setText(res.getString(R.string.order_info_orderno_lbl)+orderEntity.getOrderNo());
        tvOrderAddress.setText(orderEntity.getAddress());
        tvOrderTime.setText(res.getString(R.string.order_info_comeTime_lbl)+orderEntity.getComeTime());
        tvOrderPeopleInfo.setText(orderEntity.getReceiveMan()+"  "+orderEntity.getReceivePhone());
        tvOrderPeopleInfo.setOnClickListener(mOnClickListener);
        tvSecondCategoryName.setText(orderEntity.getSecondCategoryName());
        String remark = orderEntity.getRemark();
        // A remark that StringUtils.isEmpty counts as empty is replaced with order_no_remark_lbl,
        // so the remark label is never shown alone.
        if(StringUtils.isEmpty(remark)){
            remark = res.getString(R.string.order_no_remark_lbl);
        }
        tvOrderRemark.setText(res.getString(R.string.order_remark)+remark);
        setOrderState(orderEntity.getState());
        
        // The staff portrait path is appended to ServerUtils.imgPrefix to form the image URL.
        ImageLoader.getInstance().displayImage(ServerUtils.imgPrefix+orderEntity.getStaffHeadPortraitPath(), ivOrderCover, Utils.getDisplayImageOptions(0));
        tvOrderName.setText(orderEntity.getStaffName());
        tvOrderName.setOnClickListener(mOnClickListener);
        tvOrderPricelbl.setText(StringUtils.getHtmlStr(R.string.order_complete_number, orderEntity.getStaffCompletedOrderCount()+""));
    }
    
    /**
     * Replays every step from 1 up to orderState in order, so later cases override the visibility
     * that earlier ones set. Example: state 5 runs case 1 (state button shown, staff row hidden),
     * then 2 and 3 repeat that, case 4 hides the button and shows the staff row and line three,
     * and case 5 highlights step three. A state of 0 or less runs no case, and steps above 7 match
     * nothing.
     */
    private void setOrderState(int orderState){
        for (int i = 1; i < orderState+1; i++) {
            switch (i) {
            case 1:
            case 2:
            case 3:
                // States 1 to 3 all highlight only the first step, keep the assign button visible
                // and keep the staff row hidden.
                tvOrderState.setVisibility(View.VISIBLE);
                llLineThree.setVisibility(View.GONE);
                rlPeopleInfo.setVisibility(View.GONE);
                ivOrderStateOne.setTextColor(res.getColor(R.color.c_1a9ef2));
                ivTwoOrderStateOne.setImageResource(R.drawable.page_jd_selected);
                Utils.setDrawableTop(getResources(), ivOrderStateOne, R.drawable.page_xd_selected);
                break;
            case 4:
                // From step 4 on, the assign button is hidden and the staff row and line three are
                // shown.
                tvOrderState.setVisibility(View.GONE);
                llLineThree.setVisibility(View.VISIBLE);
                rlPeopleInfo.setVisibility(View.VISIBLE);
                tvOrderStateTwo.setTextColor(res.getColor(R.color.c_1a9ef2));
                ivTwoOrderStateTwo.setImageResource(R.drawable.page_jd_selected);
                Utils.setDrawableTop(getResources(), tvOrderStateTwo, R.drawable.page_pg_selected);
                break;
            case 5:
                ivTwoOrderStateThree.setImageResource(R.drawable.page_jd_selected);
                tvOrderStateThree.setTextColor(res.getColor(R.color.c_1a9ef2));
                Utils.setDrawableTop(getResources(), tvOrderStateThree, R.drawable.page_sm_selected);
                break;
            case 6:
            case 7:
                // Steps 6 and 7 hide line three again, undoing what case 4 showed, and highlight
                // the last step.
                llLineThree.setVisibility(View.GONE);
                tvOrderStateFour.setTextColor(res.getColor(R.color.c_1a9ef2));
                Utils.setDrawableTop(getResources(), tvOrderStateFour, R.drawable.page_wc_selected);
                break;
            }
        }
    }
    
    
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tvReminders:
            // Both the reminder button and the staff name open a dialog offering to call the staff
            // member; its OK is handled by dialogClick.
            case R.id.tvOrderName:
                mVDialog = new VCustomDialog(OrderInfoActivity.this, dialogClick);
                mVDialog.setCusContent(res.getString(R.string.phone_tip_info,orderInfoEntity.getData().getOrder().getStaffName()));
                mVDialog.setOkTitle(getString(R.string.comm_dial_lbl));
                mVDialog.show();
                break;
            case R.id.tv_order_state:
                // Opens employee selection for a result; any state change is applied in
                // onActivityResult.
                Intent intent = new Intent(OrderInfoActivity.this, EmployeeChooseActivity.class);
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, req_code_select);
                break;
            case R.id.tvOrderPeopleInfo:
                mVDialog = new VCustomDialog(OrderInfoActivity.this, orderPeopleInfoClick);
                mVDialog.setCusContent(res.getString(R.string.phone_tip_info,orderInfoEntity.getData().getOrder().getReceiveMan()));
                mVDialog.setOkTitle(getString(R.string.comm_dial_lbl));
                mVDialog.show();
                break;
            case R.id.tv_left:
                back();
                break;
            case R.id.ll_complaints_and_suggestions:
                mVDialog = new VCustomDialog(OrderInfoActivity.this, complaintsAndSuggestions);
                mVDialog.setCusContent(res.getString(R.string.order_customer_service));
                mVDialog.setOkTitle(getString(R.string.comm_dial_lbl));
                mVDialog.show();
                break;
            case R.id.bt_tip_refresh:
                // The refresh button from the tip layout reloads only when Utils.haveInternet
                // reports a connection; otherwise a toast is shown and the screen stays as it is.
                if(!Utils.haveInternet()){
                    ToastUtils.show(R.string.comm_network_toast_tip);
                    return ;
                }
                loadData();
                break;
            case R.id.tvOrderAgainGo:
                // Resending asks for confirmation first; its OK, dialogClickTwo, opens the same
                // employee selection but takes the order id from the loaded order instead of the
                // intent.
                mVDialog = new VCustomDialog(OrderInfoActivity.this, dialogClickTwo);
                mVDialog.setCusContent(res.getString(R.string.order_resend_lbl));
                mVDialog.show();
                break;
            }
            
        }
    };
    //投诉与建议
    private VCustomDialog.DialogClick complaintsAndSuggestions = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View v) {
            // ACTION_CALL dials at once rather than opening the dialer, and Android requires the
            // CALL_PHONE permission for it.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constant.consumerHotline));
            startActivity(intent);
            mVDialog.dismiss();
        }

        @Override
        public void onCancelClick(View v) {
        }
    };
    
    /**
     * The staff dialog's OK dials the staff phone taken from the loaded order.
     */
    private VCustomDialog.DialogClick dialogClick = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+orderInfoEntity.getData().getOrder().getStaffPhone()));
            startActivity(intent);
            mVDialog.dismiss();
        }
        @Override
        public void onCancelClick(View v) {

        }
    };
    
    /**
     * The receiver dialog's OK dials the receiver phone taken from the loaded order.
     */
    private VCustomDialog.DialogClick orderPeopleInfoClick = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+orderInfoEntity.getData().getOrder().getReceivePhone()));
            startActivity(intent);
            mVDialog.dismiss();
        }
        @Override
        public void onCancelClick(View v) {
        }
    };
    
    /**
     * The resend confirmation's OK opens employee selection under req_code_select.
     */
    private VCustomDialog.DialogClick dialogClickTwo = new VCustomDialog.DialogClick() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(OrderInfoActivity.this, EmployeeChooseActivity.class);
            intent.putExtra("orderId", orderInfoEntity.getData().getOrder().getOrderId());
            startActivityForResult(intent, req_code_select);
        }

        @Override
        public void onCancelClick(View v) {
        }
    };
    
    /**
     * Both the title's back view and the system back key come here; if no selection succeeded, the
     * result is left at Android's default, RESULT_CANCELED.
     */
    private void back(){
        if(isOrderStateChange){ 
            setResult(RESULT_OK);
        }
        finish();
    }
    @Override
    public void onBackPressed() {
        back();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK selection marks the order as changed, sets its state to 4 locally and
        // redraws without reloading. setOrderState then runs steps 1 to 4, which hides the assign
        // button and shows the staff row.
        if(requestCode == req_code_select && resultCode == RESULT_OK){
            isOrderStateChange = true;
            orderInfoEntity.getData().getOrder().setState(4);
            initDataView();
        }
    }
}
