/*
 * Lets the user pick one employee from a paged, pull-to-refresh list and assign to them the order
 * whose id arrives in the launching intent. onCreate builds the list with pulling disabled and
 * starts the first load. Each network call runs on its own background thread and posts its result
 * to mHandler, which dispatches on the message code (0 first page, 1 next page, 2 save) back on
 * the main thread. The fields mLoadFooterData and mHasNoMoreData are shared by the scroll listener
 * and the result handlers, and decide when another page may be fetched. A successful assignment
 * sets RESULT_OK and closes the screen.
 */
package com.prilalor.business.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.AptEmployeeChoose;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.Constant.DataState;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter.PullState;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmployeeChooseActivity extends BaseActivity {
    private PullToRefreshListView lvMain;
    private AptEmployeeChoose aptEmployeeChoose;
    private VCustomLoadingDialog vCustomLoadingDialog;
    private JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntity;
    private JsonResultEntity<String> saveJsonResultEntity;

    private Resources res;

    /**
     * Cleared when a next-page fetch starts and set again when a page result is handled, so the
     * scroll listener cannot start overlapping fetches; it starts false, so no paging happens
     * before the first page arrives.
     */
    private boolean mLoadFooterData;

    /**
     * Falls back to 0 when the intent carries no "orderId" extra.
     */
    private long orderId;

    private ListView mainListView;
    /**
     * Must stay distinct from codes 0 and 1, which mHandler uses for page results.
     */
    private final int msg_type_save = 2;

    /**
     * Set once a page comes back shorter than the size that was requested.
     */
    private boolean mHasNoMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        orderId = getIntent().getLongExtra("orderId", 0);
        setContentView(R.layout.act_employee_choose);
        TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);
        findViewById(R.id.tv_choose).setOnClickListener(mOnClickListener);
        lvMain = (PullToRefreshListView) findViewById(R.id.lv_pulltorefresh_main);
        lvMain.setOnRefreshListener(mOnRefreshListener);
        // Pulling stays off until the first response; initRefDataView switches it to
        // PULL_FROM_START.
        lvMain.setMode(Mode.DISABLED);
        lvMain.setOnScrollListener(mOnScrollListener);
        lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));
        aptEmployeeChoose = new AptEmployeeChoose(this,new ArrayList<EmployeeInfoEntity>());
        lvMain.setAdapter(aptEmployeeChoose);
        loadData();
    }

    private void loadData(){
        // The loading state is shown only for an empty list, so a pull refresh keeps the existing
        // rows visible.
        if(aptEmployeeChoose.getDataCount() == 0){
            aptEmployeeChoose.setDataState(DataState.LOADING);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The first page asks for 20 rows from 0; initRefDataView tests the returned size
                // against that same 20.
                JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys = ServerHelper.getInstance().getStaffList(20, 0);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = employeeInfoEntitys;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void loadDataMore() {
        // Cleared before the thread starts, so further onScroll calls while still at the bottom do
        // not start another fetch.
        mLoadFooterData = false;
        aptEmployeeChoose.setState(PullState.REFRESHING);
        aptEmployeeChoose.notifyDataSetChanged();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The id of the last loaded employee is the cursor for the next 10 rows, so this
                // relies on at least one row already being in the adapter.
                EmployeeInfoEntity employeeInfoEntity = aptEmployeeChoose.getByPosition(aptEmployeeChoose.getDataCount()-1);
                int id = employeeInfoEntity.getId();
                JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys
                        = ServerHelper.getInstance().getStaffList(10, id);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = employeeInfoEntitys;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void initSave(){
        vCustomLoadingDialog.dismiss();
        // Only the code "000000" counts as success; any other code keeps the screen open so the
        // user can try again.
        if("000000".equals(saveJsonResultEntity.getCode())){
            ToastUtils.show(R.string.employee_send_success_tip);
            setResult(RESULT_OK);
            finish();
        }else{
            ToastUtils.show(R.string.employee_send_error_tip);
        }
    }

    /**
     * Replaces the whole list with the first page. With 20 rows, 20 % 20 == 0, so the footer is
     * NORMAL and more may exist. With 13 rows the page is short, so the footer is hidden and
     * paging stops. With 0 rows the empty state is shown.
     */
    private void initRefDataView(JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys){
        lvMain.setMode(Mode.PULL_FROM_START);
        if("000000".equals(employeeInfoEntitys.getCode())){
            this.aptEmployeeChoose.setData(employeeInfoEntitys.getData());
            int size = employeeInfoEntitys.getData().size();
            if(size == 0){
                aptEmployeeChoose.setDataState(DataState.NULL);
                aptEmployeeChoose.setState(PullState.INVISIBLE);
                aptEmployeeChoose.notifyDataSetChanged();
                mHasNoMoreData = true;
            }else{
                if(size % 20 != 0){
                    aptEmployeeChoose.setDataState(DataState.SUCCESS);
                    aptEmployeeChoose.setState(PullState.INVISIBLE);
                    mHasNoMoreData = true;
                }else{
                    aptEmployeeChoose.setDataState(DataState.SUCCESS);
                    aptEmployeeChoose.setState(PullState.NORMAL);
                    mHasNoMoreData = false;
                }
            }
            ToastUtils.show(R.string.common_ok_ref_ok);
        }else{
            // On failure, rows loaded earlier stay on screen marked SUCCESS; the error state is
            // used only when nothing has been loaded.
            if(aptEmployeeChoose.getDataCount() > 0){
                aptEmployeeChoose.setDataState(DataState.SUCCESS);
            }else{
                aptEmployeeChoose.setDataState(DataState.ERROR);
            }
            ToastUtils.show(R.string.comm_network_toast_tip);
        }
        // This ends the pull animation, and the flag below re-enables paging whether the load
        // succeeded or failed.
        lvMain.onRefreshComplete();
        mLoadFooterData = true;
    }

    private void initMoreDataView(JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys){
        // Set to SUCCESS whatever the outcome, so the scroll guard, which requires SUCCESS, can
        // trigger again.
        aptEmployeeChoose.setDataState(DataState.SUCCESS);
        if("000000".equals(employeeInfoEntitys.getCode())){

            aptEmployeeChoose.addData(employeeInfoEntitys.getData());
            int size = employeeInfoEntitys.getData().size();
            // A page of exactly 10 keeps paging open. A page of 7 or 0 marks the end and disables
            // the footer. A failed request leaves mHasNoMoreData unchanged, so scrolling to the
            // bottom again retries.
            if(size == 0 || size % 10 != 0){
                mHasNoMoreData = true;
                aptEmployeeChoose.setState(PullState.DESIABLE);
            }else{
                aptEmployeeChoose.setState(PullState.NORMAL);
            }
        }else{
            aptEmployeeChoose.setState(PullState.NORMAL);
            ToastUtils.show(R.string.comm_network_toast_tip);
        }
        aptEmployeeChoose.notifyDataSetChanged();
        mLoadFooterData = true;
    }

    private void sendOrderToStaff(){
        if(aptEmployeeChoose.getDataCount() == 0){
            ToastUtils.show(R.string.employee_no_data_tip_info_go);
        }else{
            // The adapter tracks which row is selected; its id is captured as final for use inside
            // the worker thread.
            int selectIndex = aptEmployeeChoose.getSelectIndex();
            EmployeeInfoEntity employeeInfoEntity = aptEmployeeChoose.getByPosition(selectIndex);
            final int staffId = employeeInfoEntity.getId();
            // A new dialog is created for each send and dismissed in initSave once the reply is
            // handled.
            vCustomLoadingDialog = new VCustomLoadingDialog(EmployeeChooseActivity.this);
            vCustomLoadingDialog.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The reply is stored in a field rather than sent in the message; initSave
                    // reads it after the empty message arrives on the main thread.
                    saveJsonResultEntity = ServerHelper.getInstance().sendOrderToStaff(orderId, staffId);
                    mHandler.sendEmptyMessage(msg_type_save);
                }
            }).start();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initRefDataView((JsonResultEntity<List<EmployeeInfoEntity>>)(msg.obj));
                    break;
                case msg_type_save:
                    initSave();
                    break;
                case 1:
                    initMoreDataView((JsonResultEntity<List<EmployeeInfoEntity>>) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    private OnRefreshListener<ListView> mOnRefreshListener = new OnRefreshListener<ListView>(){

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only a pull from the top reloads. The last-updated label is set only when the stored
            // time is positive.
            if(refreshView.getCurrentMode() == Mode.PULL_FROM_START){
                long lastUpdateTime = LocalSharedPreferences.getLetspumpListUpdateTime();
                if (lastUpdateTime > 0) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getBeforeDateTime(lastUpdateTime));
                }
                loadData();
            }
        }

    };

    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();// 获取最后一个可见view的位置

            // Fetches the next page once the last visible position is the final item (position 20
            // of 21 items), the list is in SUCCESS state, no fetch is pending and more data may
            // exist.
            if (lastItemid + 1 == totalItemCount && aptEmployeeChoose.getDataState() == Constant.DataState.SUCCESS
                    && mLoadFooterData && mHasNoMoreData == false) {
                if (Utils.haveInternet()) {
                    loadDataMore();
                } else {
                    // Without a connection no fetch starts; the flag stays set, so a later scroll
                    // to the bottom tries again.
                    mLoadFooterData = true;
                    ToastUtils.show(R.string.common_toast_network_unconnect); // 没网络
                }
            }

        }
    };


    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Closes without setting a result.
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_choose:
                    sendOrderToStaff();
                    break;

                // Reloads the first page only when a connection is available; otherwise it shows a
                // network toast.
                case R.id.bt_tip_refresh:
                    if (Utils.haveInternet()) {
                        loadData();
                    } else {
                        ToastUtils.show(R.string.comm_network_toast_tip);
                    }
                    break;

                default:
                    break;
            }

        }
    };

}
