/*
 * Shows a paged list of information messages. Each page is fetched on a new background thread, and
 * the result is posted to a Handler that applies it on the main thread. Handler message 0 carries
 * a first page or pull-refresh result, and message 1 carries a next page. The first request sends
 * orderId as the id; each next page sends the id of the last item now in the adapter. A page
 * shorter than pageSize marks the end of the data. The mLoadFooterData flag keeps the scroll
 * listener from starting another load-more until the previous one has been handled. After each
 * successful non-empty refresh, the id of the first item is saved in shared preferences under
 * "InfoId", keyed by the stored phone.
 */
package com.prilalor.business.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.InformationEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.adapter.InformationListAdapter;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant.DataState;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter.PullState;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationListActivity extends BaseActivity {

    private TitleFourView titleFourView;
    private LinearLayout lySelectedDelete;
    private ListView lvInfo;
    private CheckBox cbCheckAll;
    private Resources res;
    private boolean isOperationState = true;
    private List<String> list;
    private InformationListAdapter informationListAdapter;
    private PullToRefreshListView lvMain;
    /**
     * Set once a response returns fewer items than a full page, or none. While set, scrolling to
     * the bottom starts no load-more.
     */
    private boolean mHasNoMoreData = false;
    /**
     * False until the first successful refresh. On that first refresh infoId keeps the value read
     * from preferences; each later successful non-empty refresh replaces it with the first item's
     * id.
     */
    private boolean mInitLoad = false;
    /** 是否可以加载更加 **/
    private boolean mLoadFooterData;

    /**
     * Stays 0 when no "InfoId" value is stored for the current phone.
     */
    private int infoId = 0;

    /**
     * Sent as the id of every first-page and pull-refresh request; nothing in this class changes
     * it.
     */
    private String orderId = "0";
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_information_list);
        initView();
        initData();
    }

    private void initView() {
        res = this.getResources();
        titleFourView = (TitleFourView) findViewById(R.id.title_four);
        titleFourView.setmOnClickListener(mOnClickListener);

        informationListAdapter = new InformationListAdapter(this, new ArrayList<InformationEntity>());
        lvMain = (PullToRefreshListView) this.findViewById(R.id.lv_pulltorefresh_main);
        lvMain.setOnRefreshListener(mOnRefreshListener);
        // Pull-to-refresh stays off until the first response arrives; initRefDataView then
        // switches it to PULL_FROM_START.
        lvMain.setMode(Mode.DISABLED);
        lvMain.setOnScrollListener(mOnScrollListener);

        lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));
        lvMain.setAdapter(informationListAdapter);
    }

    private void initData() {
        String strInfoId = LocalSharedPreferences.getCompanyInfo(this, LocalSharedPreferences.getPhone(this), "InfoId");
        if (strInfoId == null || strInfoId.trim().equals("")) {

        } else {
            // A stored value that is not a whole number makes parseInt throw NumberFormatException
            // here.
            infoId = Integer.parseInt(strInfoId);
        }
        if (informationListAdapter.getDataState() == DataState.DEFAULT || informationListAdapter.getDataState() == DataState.ERROR) {
            loadData();
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and can touch
     * the adapter and views that the worker threads must not.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                initRefDataView((JsonResultEntity<List<InformationEntity>>) msg.obj);
                break;
            case 1:
                initMoreDataView((JsonResultEntity<List<InformationEntity>>) msg.obj);
                break;

            default:
                break;
            }
        }
    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // http请求
            if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
                long update = LocalSharedPreferences.getLetspumpListUpdateTime();
                if (update > 0) {
                    String label = Utils.getBeforeDateTime(update);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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
            int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();// 为listView最后一行数据的索引
            // Example: with 10 rows, the last visible position 9 gives 9 + 1 == 10, so reaching
            // the last row triggers a load. It also needs data in SUCCESS state, an open gate and
            // more data to fetch.
            if ((lastItemid + 1) == totalItemCount && informationListAdapter.getDataState() == DataState.SUCCESS && mLoadFooterData && !mHasNoMoreData) {// 当指定的“加载”view为可见时，执行
                if (Utils.haveInternet()) {
                    loadDataMore();
                } else {
                    // With no connection, only a toast is shown and nothing is fetched, so a later
                    // scroll to the bottom tries again.
                    mLoadFooterData = true;
                    ToastUtils.show(R.string.common_toast_network_unconnect);
                }
            }
        }
    };

    // 获取消息列表
    private void loadData() {
        // LOADING is set only when the list is empty, so a pull refresh keeps the existing rows
        // visible.
        if (informationListAdapter.getDataCount() == 0) {
            informationListAdapter.setDataState(DataState.LOADING);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject json = new JSONObject();

                // A JSONException here is only logged, and the request is still sent.
                try {
                    json.put("pageSize", pageSize);
                    json.put("id", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonResultEntity<List<InformationEntity>> jsonResultEntity = ServerHelper.getInstance().getMessageList(json);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = jsonResultEntity;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    // 加载更多数据
    private void loadDataMore() {
        // Closes the gate before the thread starts; initMoreDataView opens it again when the reply
        // is handled.
        mLoadFooterData = false;
        informationListAdapter.setState(PullState.REFRESHING);
        informationListAdapter.notifyDataSetChanged();
        // 获取id（在改动列表的主线程上读取）
        final InformationEntity informationEntity = informationListAdapter.getByPosition(informationListAdapter
                .getDataCount() - 1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The id of the last shown item is sent as the paging key for the next page.
                int id = informationEntity.getId();
                JSONObject json = new JSONObject();
                try {
                    json.put("pageSize", pageSize);
                    json.put("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonResultEntity<List<InformationEntity>> jsonResultEntity = ServerHelper.getInstance().getMessageList(json);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = jsonResultEntity;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    // 初始化下拉刷新数据
    @SuppressWarnings("unchecked")
    private void initRefDataView(JsonResultEntity<List<InformationEntity>> jsonResultEntity) {
        // Enabled after every refresh response, whether it succeeded or failed.
        lvMain.setMode(Mode.PULL_FROM_START);
        // Only a result code equal to this literal takes the success branch; any other code goes
        // to the else branch.
        if ("000000".equals(jsonResultEntity.getCode())) {
            informationListAdapter.setData(jsonResultEntity.getData());
            int size = jsonResultEntity.getData().size();
            if (size == 0) {
                // An empty result shows the NULL state with no footer and stops any load-more.
                informationListAdapter.setDataState(DataState.NULL);
                informationListAdapter.setState(PullState.INVISIBLE);
                informationListAdapter.notifyDataSetChanged();
                mHasNoMoreData = true;
            } else {
                // With pageSize 10, a reply of 7 items gives 7 % 10 != 0, so it is treated as the
                // last page and the footer is hidden. A reply of 10 items gives 0, so the footer
                // stays NORMAL for more.
                if (size % pageSize != 0) {
                    informationListAdapter.setDataState(DataState.SUCCESS);
                    // 保存最大的InfoID
                    LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "InfoId",
                            String.valueOf(jsonResultEntity.getData().get(0).getId()));

                    // On the first successful refresh this is skipped, so the adapter still gets
                    // the id that was stored before this reply was saved.
                    if (mInitLoad) {
                        infoId = jsonResultEntity.getData().get(0).getId();
                    }
                    informationListAdapter.setInfoId(infoId);
                    informationListAdapter.setState(PullState.INVISIBLE);
                    mHasNoMoreData = true;
                    mLoadFooterData = true;

                } else {
                    informationListAdapter.setDataState(DataState.SUCCESS);
                    informationListAdapter.setState(PullState.NORMAL);
                    // 保存最大的InfoID
                    LocalSharedPreferences.setCompanyInfo(this, LocalSharedPreferences.getPhone(this), "InfoId",
                            String.valueOf(jsonResultEntity.getData().get(0).getId()));
                    if (mInitLoad) {
                        infoId = jsonResultEntity.getData().get(0).getId();
                    }
                    informationListAdapter.setInfoId(infoId);
                    mHasNoMoreData = false;
                    mLoadFooterData = true;
                }
            }
            mInitLoad = true;
            ToastUtils.show(R.string.common_ok_ref_ok);
        } else {
            // On failure, rows that are already shown stay in SUCCESS state and load-more stays
            // possible; an empty list shows ERROR instead.
            if (informationListAdapter.getDataCount() > 0) {
                informationListAdapter.setDataState(DataState.SUCCESS);
                mLoadFooterData = true;
            } else {
                informationListAdapter.setDataState(DataState.ERROR);
            }
            ToastUtils.show(R.string.comm_network_toast_tip);
        }

        // Called in every branch, so the pull-to-refresh indicator always stops.
        lvMain.onRefreshComplete();
    }

    // 获取更多
    @SuppressWarnings("unchecked")
    private void initMoreDataView(JsonResultEntity<List<InformationEntity>> jsonResultEntity) {
        // Set before the code check, so a failed next page never replaces the existing rows with
        // an error state.
        informationListAdapter.setDataState(DataState.SUCCESS);
        if ("000000".equals(jsonResultEntity.getCode())) {
            informationListAdapter.addData(jsonResultEntity.getData());
            int size = jsonResultEntity.getData().size();
            // A reply of 4 items, for example, gives 4 % 10 != 0, so no more pages are requested
            // and the footer is disabled.
            if (size == 0 || size % 10 != 0) {
                mHasNoMoreData = true;
                informationListAdapter.setState(PullState.DESIABLE);
            } else {
                informationListAdapter.setState(PullState.NORMAL);
            }
        } else {
            // A failed page leaves mHasNoMoreData as it was and the footer NORMAL, so scrolling to
            // the bottom again retries the same page.
            informationListAdapter.setState(PullState.NORMAL);
            ToastUtils.show(R.string.comm_network_toast_tip);
        }
        informationListAdapter.notifyDataSetChanged();
        // Opened after every next-page reply, whether it succeeded or failed.
        mLoadFooterData = true;
    }

    // 加载数据
    private void loadData(final int actType) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Waits three seconds, then sends an empty message 0.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(0);
            }
        }).start();

    }

    // 添加点击事件
    private OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tv_left:
                // Closes the screen without setting any result; the right title button does
                // nothing.
                finish();
                break;
            case R.id.tv_right:
                break;
            }
        }
    };
}
