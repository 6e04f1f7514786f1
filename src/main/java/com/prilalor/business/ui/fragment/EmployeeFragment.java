/*
 * Shows the employee list in a pull-to-refresh view and keeps the title's message icon in step
 * with the server's new-message count. Each network call runs on a new thread and posts its result
 * to mHandler, which dispatches on msg.what. Code 0 carries the first page of 20, code 1 the next
 * page of 10 keyed by the last row's id, and msgType_NewMessage the message count. This way the
 * views are updated on the handler's thread rather than on the worker thread. The flags
 * mLoadFooterData and mHasNoMoreData gate the scroll listener, so no load-more starts while one is
 * pending or after a short page. Employees added or edited in other screens come back through
 * onActivityResult and are merged without a reload.
 */
package com.prilalor.business.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.prilalor.business.ui.activity.EmployeeAddActivity;
import com.prilalor.business.ui.activity.InformationListActivity;
import com.prilalor.business.ui.adapter.AptEmployee;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant.DataState;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter.PullState;
import com.prilalor.lib.ui.widget.TitleTwoView;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmployeeFragment extends FBase {

	/** ----------------------------- 使用到的Widget引用 ---------------------------- */
	private TitleTwoView titleTwoView;

	private PullToRefreshListView lvMain;

	/** ---------------------------------------常量-------------------------------------- */

	private final int requestCode_add = 1;

	/**
	 * Request code matched in onActivityResult for an edited employee.
	 */
	private final int requestCode_edit = 2;

	/** ----------------------------------数据相关的变量--------------------------------- */
	// 显示数据的适配器
	private AptEmployee aptEmployee;

	// 数据在没有数据的时候加载footer
	private boolean mLoadFooterData;

	// 判断列表的数据是否加载完毕
	private boolean mHasNoMoreData = false;

	// 资源
	private Resources res;

	/**
	 * What-code for the new-message reply; codes 0 and 1 are used by the page replies.
	 */
	private final int msgType_NewMessage = 2;

	/** --------------------------------- 初始化数据 --------------------------------- */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_employee, container, false);

		res = getResources();

		titleTwoView = (TitleTwoView) view.findViewById(R.id.title_two);
		titleTwoView.setmOnClickListener(mOnClickListener);

		lvMain = (PullToRefreshListView) view.findViewById(R.id.lv_pulltorefresh_main);
		lvMain.setOnRefreshListener(mOnRefreshListener);
		// Pulling stays disabled until initRefDataView enables it, so no pull refresh can start
		// before the first page reply.
		lvMain.setMode(Mode.DISABLED);
		lvMain.setOnScrollListener(mOnScrollListener);
		lvMain.setBackgroundColor(res.getColor(R.color.c_eff4f7));

		aptEmployee = new AptEmployee(getActivity(), new ArrayList<EmployeeInfoEntity>());
		lvMain.setAdapter(aptEmployee);

		// The icon check runs once when the view is made, and again on every show().
		getNewMessage();

		return view;
	}

	@Override
	public void show() {

		getNewMessage();

		// Loads only when nothing has loaded yet or the last load failed. After a success, show()
		// refreshes only the message icon.
		if (aptEmployee.getDataState() == DataState.DEFAULT || aptEmployee.getDataState() == DataState.ERROR) {
			loadData();
		}
	}

	@Override
	public void hide() {
	}

	/** ------------------------------------- 数据加载 ---------------------------------- */

	/** 加载数据 */
	private void loadData() {
		int size = aptEmployee.getDataCount();

		// The loading panel replaces the list only when it is empty. Rows already present stay
		// visible while the refresh runs.
		if (size == 0) {
			aptEmployee.setDataState(DataState.LOADING);
		}

		new Thread(new Runnable() {
			public void run() {
				// The page size of 20 must match the % 20 test in initRefDataView, which decides
				// whether more pages may exist.
				JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys = ServerHelper.getInstance().getStaffList(20, 0); // 传0表示查询起始页

				Message msg = new Message();
				msg.what = 0;
				msg.obj = employeeInfoEntitys;

				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/** LOAD MORE的数据 */
	private void loadDataMore() {
		// Cleared so that onScroll starts no further load until initMoreDataView sets it back.
		mLoadFooterData = false;

		aptEmployee.setState(PullState.REFRESHING);
		aptEmployee.notifyDataSetChanged();

		new Thread(new Runnable() {
			public void run() {
				// The current last row's id is sent with a page size of 10. That 10 must match the
				// % 10 test in initMoreDataView.
				EmployeeInfoEntity employeeInfoEntity = aptEmployee.getByPosition(aptEmployee.getDataCount() - 1);
				int id = employeeInfoEntity.getId();
				JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys = ServerHelper.getInstance().getStaffList(10, id);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = employeeInfoEntitys;

				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// 获取最新的消息
	private void getNewMessage() {
		// When not logged in, no request is made and the icon is left unchanged.
		boolean isLogin = LocalSharedPreferences.isLoginState();
		if (isLogin) {
			new Thread(new Runnable() {
				public void run() {
					String checkPhone = LocalSharedPreferences.getPhone(getActivity());
					String infoId = LocalSharedPreferences.getCompanyInfo(getActivity(), checkPhone, "InfoId");
					// A missing or blank stored id is sent as "0".
					if (infoId == null || infoId.trim().equals("")) {
						infoId = "0";
					}
					JsonResultEntity<String> jsonResultInfoList = ServerHelper.getInstance().getNewMessage(infoId);
					Message msg = Message.obtain();
					msg.what = msgType_NewMessage;
					msg.obj = jsonResultInfoList;
					mHandler.sendMessage(msg);
				}
			}).start();

		}
	}

	/** -------------------------------------- 数据的显示控制 ---------------------- */

	private void initRefDataView(JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys) {
		// Enables pull-from-start after the first reply, whether it succeeded or failed, so a
		// failed first load can be retried by pulling.
		lvMain.setMode(Mode.PULL_FROM_START);

		if ("000000".equals(employeeInfoEntitys.getCode())) {
			aptEmployee.setData(employeeInfoEntitys.getData());

			int _size = employeeInfoEntitys.getData().size();
			if (_size == 0) {
				aptEmployee.setDataState(DataState.NULL);
				aptEmployee.setState(PullState.INVISIBLE);
				aptEmployee.notifyDataSetChanged();

				mHasNoMoreData = true;
			} else {
				// Example: 15 rows gives 15 % 20 = 15, so the list is final and the footer is
				// hidden. Exactly 20 rows gives 0, so the footer stays NORMAL and reaching the end
				// asks for more.
				if (_size % 20 != 0) {
					aptEmployee.setDataState(DataState.SUCCESS);
					aptEmployee.setState(PullState.INVISIBLE);
					mHasNoMoreData = true;
				} else {
					aptEmployee.setDataState(DataState.SUCCESS);
					aptEmployee.setState(PullState.NORMAL);
					mHasNoMoreData = false;
				}
			}

			ToastUtils.show(R.string.common_ok_ref_ok);
		} else {
			// On failure, rows already shown stay visible in SUCCESS state; only an empty list
			// switches to the error panel.
			if (aptEmployee.getDataCount() > 0) {
				aptEmployee.setDataState(DataState.SUCCESS);
			} else {
				aptEmployee.setDataState(DataState.ERROR);
			}
			ToastUtils.show(R.string.comm_network_toast_tip);
		}

		lvMain.onRefreshComplete();
		// Re-opens load-more after every reply, including failed ones.
		mLoadFooterData = true;
	}

	private void initMoreDataView(JsonResultEntity<List<EmployeeInfoEntity>> employeeInfoEntitys) {
		// Set to SUCCESS before the result is checked, because load-more only starts from a list
		// that is already in SUCCESS state.
		aptEmployee.setDataState(DataState.SUCCESS);

		if ("000000".equals(employeeInfoEntitys.getCode())) {
			aptEmployee.addData(employeeInfoEntitys.getData());

			int _size = employeeInfoEntitys.getData().size();
			// Example: 10 rows gives 10 % 10 = 0, so more may follow. 7 rows or 0 rows marks the
			// last page and disables the footer.
			if (_size == 0 || _size % 10 != 0) { // 本次刷新的结果数不等于分页条数，表示已经是最后一页了
				mHasNoMoreData = true;
				aptEmployee.setState(PullState.DESIABLE);
			} else {
				aptEmployee.setState(PullState.NORMAL);
			}
		} else {
			// A failed page leaves mHasNoMoreData as it was, so the next scroll to the end tries
			// again.
			aptEmployee.setState(PullState.NORMAL);
			ToastUtils.show(R.string.comm_network_toast_tip);
		}

		aptEmployee.notifyDataSetChanged();
		mLoadFooterData = true;
	}

	/** -------------------------------------- 监听器 ---------------------- */

	/** UI的监听 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_right: {
				Intent intent = new Intent(getActivity(), EmployeeAddActivity.class);
				getActivity().startActivityForResult(intent, requestCode_add);
			}
				break;
			case R.id.tv_left: {
				// Resets the icon to its no-new-message image before opening the message list.
				titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
				Intent it = new Intent(getActivity(), InformationListActivity.class);
				getActivity().startActivity(it);

			}
				break;
			default:
				break;
			}
		}
	};

	/** 下拉刷新的监听 */
	private OnRefreshListener<ListView> mOnRefreshListener = new OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only pulls from the start trigger a reload.
			if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
				long lastUpdateTime = LocalSharedPreferences.getLetspumpListUpdateTime();
				// The last-updated label is set only when a time greater than 0 has been stored.
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.getBeforeDateTime(lastUpdateTime));
				}

				// #span# 加载数据
				loadData();
			}
		}
	};

	/** 上拉加载更多的监听 */
	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int lastItemid = lvMain.getRefreshableView().getLastVisiblePosition();
			// Runs on every scroll callback. A page is requested only when the last visible
			// position is the final item, the list is in SUCCESS state, no load is pending and
			// more data may exist.
			if (lastItemid + 1 == totalItemCount && aptEmployee.getDataState() == DataState.SUCCESS
					) {
				if (mLoadFooterData && !mHasNoMoreData) {
					if (Utils.haveInternet()) {
						loadDataMore();
					} else {
						// No request was started, so the flag stays open and the next scroll to
						// the end tries again.
						mLoadFooterData = true;
						ToastUtils.show(R.string.common_toast_network_unconnect);
					}
				}
			}
		}

	};
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: {
				@SuppressWarnings("unchecked")
				JsonResultEntity<List<EmployeeInfoEntity>> resultInfoEntity = (JsonResultEntity<List<EmployeeInfoEntity>>) msg.obj;

				initRefDataView(resultInfoEntity);
			}
				break;
			case 1: {
				@SuppressWarnings("unchecked")
				JsonResultEntity<List<EmployeeInfoEntity>> resultInfoEntity = (JsonResultEntity<List<EmployeeInfoEntity>>) msg.obj;

				initMoreDataView(resultInfoEntity);
			}
				break;

			case msgType_NewMessage: {
				// getResources below needs the fragment to be attached, so a late reply is
				// dropped.
				if (!isAdded()) {// 请求返回前界面已离开
					return;
				}
				@SuppressWarnings("unchecked")
				JsonResultEntity<String> jsonResultUserInfo = (JsonResultEntity<String>) msg.obj;
				if (jsonResultUserInfo != null && "000000".equals(jsonResultUserInfo.getCode())) {
					String strCount = jsonResultUserInfo.getData();
					if (strCount != null && !strCount.trim().equals("")) {
						// A count above 0 shows the new-message icon; 0 or less shows the plain
						// icon. A blank data string leaves the icon unchanged.
						int count = Integer.parseInt(strCount);
						if (count > 0) {
							titleTwoView.getIvLeft().setImageDrawable(
									getResources().getDrawable(R.drawable.nav_xiaoxi_you));
						} else {
							titleTwoView.getIvLeft().setImageDrawable(
									getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
						}
					}

				}
			}

				break;
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == requestCode_add && resultCode == getActivity().RESULT_OK) {// 新增数据返回的数据
			EmployeeInfoEntity employeeInfoEntity = (EmployeeInfoEntity) data.getSerializableExtra("employeeInfoEntity");
			// The new row is added and the state is set to SUCCESS, so a list that showed the
			// empty panel now shows rows.
			aptEmployee.add(employeeInfoEntity);
			aptEmployee.setDataState(DataState.SUCCESS);
		} else if (requestCode == requestCode_edit && resultCode == getActivity().RESULT_OK) { // 编辑数据返回的数据
			EmployeeInfoEntity employeeInfoEntity = (EmployeeInfoEntity) data.getSerializableExtra("employeeInfoEntity");
			int _size = aptEmployee.getDataCount();
			// Replaces only the first row with a matching id. If no row matches, the list is left
			// as it was.
			for (int i = 0; i < _size; i++) {
				EmployeeInfoEntity localEmployeeInfoEntity = aptEmployee.getByPosition(i);
				if (localEmployeeInfoEntity.getId() == employeeInfoEntity.getId()) {
					aptEmployee.updateData(i, employeeInfoEntity);
					break;
				}
			}

			aptEmployee.notifyDataSetChanged();
		}
	}

	public void pushInformation() {
		// Sets the new-message icon directly, without asking the server for a count.
		titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
	}

}
