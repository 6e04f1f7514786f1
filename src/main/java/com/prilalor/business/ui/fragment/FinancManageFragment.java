/*
 * Shows a finance screen with a company header, monthly totals and a paged list of order finance
 * records. The list can be filtered by month, category and staff through three drop-down popup
 * panels. Every server call runs on a plain background thread and posts its result to mHandler,
 * which updates views on the main thread according to msg.what. The filter fields and the paging
 * cursor orderId are shared by every request builder, and each filter change resets the cursor and
 * reloads the first page. show() must run after onCreateView, because it builds the panels that
 * startAnimation, showPopup and hideView index into.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilalor.business.R;
import com.prilalor.business.bean.ChildrenEntity;
import com.prilalor.business.bean.EmployeeInfoEntity;
import com.prilalor.business.bean.OrderFinanceEntity;
import com.prilalor.business.bean.OrderFinanceInfoEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.CapitalWithdrawActivity;
import com.prilalor.business.ui.activity.InformationListActivity;
import com.prilalor.business.ui.adapter.FinancManageAdapter;
import com.prilalor.business.ui.widget.PrintReportDialogView;
import com.prilalor.business.ui.widget.PrintReportHintDialogView;
import com.prilalor.business.ui.widget.ViewBaseAction;
import com.prilalor.business.ui.widget.ViewLeft;
import com.prilalor.business.ui.widget.ViewMiddle;
import com.prilalor.business.ui.widget.ViewRight;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.adapter.AptPullToBaseAdapter;
import com.prilalor.lib.ui.widget.RoundImageView;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;
import com.prilalor.lib.ui.widget.TitleTwoView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财务管理
 */
public class FinancManageFragment extends FBase implements PopupWindow.OnDismissListener {
	
	/**
	 * Codes for msg.what in mHandler. Refresh and load-more use the literals 0 and 1, so these
	 * codes and msgType_NewMessage (4) must stay distinct from them.
	 */
	private static final int msgType_OrderFinanceInfo = 2;
	private static final int msgType_doPrintReport = 3;
	

	private Resources res;
	private LinearLayout ly_unified;
	private VCustomLoadingDialog vCustomLoadingDialog;
	private PullToRefreshListView lvMain;
	private ListView lvFinancmanage;
	private FinancManageAdapter financManageAdapter;
	// 增量更新时是否可以显示脚布局
	private boolean mLoadFooterData;
	private TipInfoLinearLayout tipInfoLinearLayout;
	/**
	 * Month filter in "yyyy-MM" form; empty means all months. It is read by loadData, loadDataMore
	 * and the report request.
	 */
	private String orderComeTime = "";//时间
	private String categoryId = "";// 工种
	private String staffId = "";// 员工
	/**
	 * Paging cursor sent as "id". Empty asks for the first page, and every filter change resets it
	 * to empty before calling loadData.
	 */
	private String orderId = "";//排序
	/**
	 * Sent to the server and also used to detect the last page: a page whose size is not a
	 * multiple of 20 ends the list.
	 */
	private int pageSize = 20;
	private int total = 0;
	private TextView tv_order_totalname;
	private TextView tv_order_getmoneyname;
	private TextView tvGetmoney;
	private TextView tvPrintReport;
	private TextView tv_ordername;
	private TextView tv_order_ymoneyname;
	private TextView tv_cometime;
	private TextView tv_categoryname;
	private TextView tv_staffname;
	private RoundImageView ivCompanyHead;
	private TextView tv_companyname;
	private TextView tv_currentMonthOrderCount;
	private TextView tv_currentMonthAmount;
	private RelativeLayout rlTimeSelect;
	private RelativeLayout rlCategorySelect;
	private RelativeLayout rlStaffnameSelect;
	private PopupWindow popupWindow;
	/**
	 * Index into mViewArray of the panel last tapped: 0 is time, 1 is category, 2 is staff.
	 */
	private int selectPosition;
	/**
	 * Screen size in pixels, captured in initView. The popup is created at this full size, and
	 * each panel inside it takes half the height.
	 */
	private int displayWidth;
	private int displayHeight;
	/**
	 * A true flag means the next tap on that header opens its panel; each header's click handler
	 * flips its flag after startAnimation has read it.
	 */
	private boolean isSelect1 = true;
	private boolean isSelect2 = true;
	private boolean isSelect3 = true;
	/**
	 * One wrapper layout per filter panel, in time, category, staff order. It stays null until
	 * show() builds it.
	 */
	private ArrayList<RelativeLayout> mViewArray;
	private TitleTwoView titleTwoView;

	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * Address entered in the report dialog, kept so the confirmation dialog can display it after
	 * the request returns.
	 */
	private String strMailBox;
	private ChildrenEntity childrenEntity;
	private EmployeeInfoEntity employeeInfoEntity;
	private final int msgType_NewMessage = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_financmanage, container, false);
		// Views must be looked up first, because initData writes into them.
		initView(view);
		initData();
		// Asks for the unread message count so the title icon can reflect it.
		getNewMessage();
		return view;
	}
	/**
	 * Fills the header from saved preferences and resets the filters to the current month, all
	 * categories, all staff and the first page. The month filter is stored as "yyyy-MM" while the
	 * label uses the "yyyy年MM月" form.
	 */
	public void initData(){
		ImageLoader.getInstance().displayImage(LocalSharedPreferences.getLogoUrl(getActivity()), ivCompanyHead,Utils.getDisplayImageOptions(R.drawable.page_pg_selected));
		tv_companyname.setText(LocalSharedPreferences.getCompanyName(getActivity()));
		orderComeTime = Utils.format(new Date(), "yyyy-MM");
		tv_cometime.setText(Utils.format(new Date(), "yyyy年MM月"));
		orderId = "";
		staffId = "";
		categoryId = "";
	}

	/**
	 * 获取服务器数据
	 */
	public void loadData() {
		// The loading state is shown only when the list is empty, so pulling to refresh over
		// existing rows keeps them on screen.
		if (financManageAdapter.getDataCount() == 0)
			financManageAdapter.setDataState(Constant.DataState.LOADING);
		// The result comes back through mHandler as what 0, where initRefDataView replaces the
		// whole list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {

					json.put("orderComeTime", orderComeTime);
					json.put("categoryId", categoryId);
					json.put("staffId", staffId);
					json.put("pageSize", pageSize);
					// orderId is empty after initData and after every filter change, so this
					// request is for the first page.
					json.put("id", orderId);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity = ServerHelper
						.getInstance().getOrderFinanceList(json);

				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = jsonResultEntity;
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	private void loadDataMore() {
		// Blocks the scroll listener from starting a second request until initMoreDataView sets
		// the flag back to true.
		mLoadFooterData = false;
		financManageAdapter.setState(AptPullToBaseAdapter.PullState.REFRESHING);
		financManageAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				//获取最后一个数据的id
				OrderFinanceEntity orderFinanceEntity=financManageAdapter
						.getByPosition(financManageAdapter.getDataCount() - 1);
				// The id of the last loaded row is the cursor, so the server returns the rows that
				// follow it.
				int id = orderFinanceEntity.getId();
				JSONObject json = new JSONObject();
				try {
					
					
					json.put("orderComeTime", orderComeTime);
					json.put("categoryId", categoryId);
					json.put("staffId", staffId);
					json.put("pageSize", pageSize);
					json.put("id", id);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity = ServerHelper
						.getInstance().getOrderFinanceList(json);

				Message msg = Message.obtain();
				// what 1 makes the handler append these rows instead of replacing the list.
				msg.what = 1;
				msg.obj = jsonResultEntity;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取服务器数据,刷新
	 */
	private void initRefDataView(JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity) {
		// Pull-down refresh stays disabled in initView until the first response arrives here.
		lvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// "000000" is the success code checked for every response in this class.
		if ("000000".equals(jsonResultEntity.getCode())) {
			OrderFinanceInfoEntity orderFinanceInfoEntity = jsonResultEntity.getData();
			financManageAdapter.setData(orderFinanceInfoEntity.getOrderList());

			int size = orderFinanceInfoEntity.getOrderList().size();
			
			// With pageSize 20: 0 rows hides the summary bar and shows the empty state; 13 rows
			// shows them and marks the end; 20 or 40 rows leaves the footer NORMAL, so scrolling
			// to the bottom loads more.
			if(size==0){
				
				ly_unified.setVisibility(View.GONE);
				financManageAdapter.setDataState(Constant.DataState.NULL);
				financManageAdapter.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
				financManageAdapter.notifyDataSetChanged();
				mHasNoMoreData=true;
			}else if (size%pageSize != 0) {

				
				financManageAdapter.setDataState(Constant.DataState.SUCCESS);
				
				ly_unified.setVisibility(View.VISIBLE);
				tv_currentMonthOrderCount.setText(StringUtils.getHtmlStr(R.string.financ_order_ytotal, String.valueOf(orderFinanceInfoEntity.getCurrentMonthOrderCount())));
				tv_currentMonthAmount.setText(StringUtils.getHtmlStr(R.string.financ_order_ymoney, orderFinanceInfoEntity.getCurrentMonthAmount()));
				financManageAdapter.setState(AptPullToBaseAdapter.PullState.INVISIBLE);
				mHasNoMoreData = true;
			} else {
				
				ly_unified.setVisibility(View.VISIBLE);
				financManageAdapter.setDataState(Constant.DataState.SUCCESS);
				tv_currentMonthOrderCount.setText(StringUtils.getHtmlStr(R.string.financ_order_ytotal, String.valueOf(orderFinanceInfoEntity.getCurrentMonthOrderCount())));
				tv_currentMonthAmount.setText(StringUtils.getHtmlStr(R.string.financ_order_ymoney, orderFinanceInfoEntity.getCurrentMonthAmount()));
				financManageAdapter.setState(AptPullToBaseAdapter.PullState.NORMAL);
				mHasNoMoreData = false;
				
			}
			ToastUtils.show(R.string.common_ok_ref_ok);
		} else {
			// On failure, existing rows stay visible; only an empty list switches to the error
			// state.
			if (financManageAdapter.getDataCount() > 0)
				financManageAdapter.setDataState(Constant.DataState.SUCCESS);
			else
				financManageAdapter.setDataState(Constant.DataState.ERROR);
			ToastUtils.show(R.string.comm_network_toast_tip);
		}
		// Runs for success and failure alike, stopping the pull spinner and allowing load-more
		// again.
		lvMain.onRefreshComplete();
		mLoadFooterData = true;
	}

	/**
	 * 获取服务器数据,更多
	 */
	private void initMoreDataView(JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity) {
		// The data state is set to SUCCESS even on failure, because the scroll listener only loads
		// more while the state is SUCCESS.
		financManageAdapter.setDataState(Constant.DataState.SUCCESS);
		if ("000000".equals(jsonResultEntity.getCode())) {

			OrderFinanceInfoEntity orderFinanceInfoEntity = jsonResultEntity.getData();

			financManageAdapter.addData(orderFinanceInfoEntity.getOrderList());
			// 端返回数量为0或不是pageSize的整数倍，则说明已取所有数据
			int size = orderFinanceInfoEntity.getOrderList().size();
			// For example, 20 appended rows keep the footer NORMAL, while 7 or 0 rows disable it
			// and set mHasNoMoreData.
			if (size == 0 || size % pageSize != 0) {
				mHasNoMoreData = true;
				financManageAdapter.setState(AptPullToBaseAdapter.PullState.DESIABLE);				
			} else {
				financManageAdapter.setState(AptPullToBaseAdapter.PullState.NORMAL);
			}
			
		} else {
			// On error mHasNoMoreData is left unchanged, so a later scroll retries from the same
			// last row.
			financManageAdapter.setState(AptPullToBaseAdapter.PullState.NORMAL);
			ToastUtils.show(R.string.comm_network_toast_tip);
		}
		financManageAdapter.notifyDataSetChanged();
		mLoadFooterData = true;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * every view update below runs there and not on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initRefDataView((JsonResultEntity<OrderFinanceInfoEntity>) msg.obj);
				break;
			case 1:
				initMoreDataView((JsonResultEntity<OrderFinanceInfoEntity>) msg.obj);
				break;
			// Summary totals requested in show(). "000001" shows the server's message, "999999"
			// shows a generic error, and any other code is ignored.
			case msgType_OrderFinanceInfo:
				JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity=(JsonResultEntity<OrderFinanceInfoEntity>) msg.obj;
				
				if(null != jsonResultEntity){
					if ("000000".equals(jsonResultEntity.getCode())) {
						
						OrderFinanceInfoEntity orderFinanceInfoEntity=jsonResultEntity.getData();
						
						tv_order_totalname.setText(StringUtils.getHtmlStr(R.string.financ_order_total, String.valueOf(orderFinanceInfoEntity.getTotalOrderCount())));
						tv_order_getmoneyname.setText(StringUtils.getHtmlStr(R.string.financ_order_getmoney, String.valueOf(orderFinanceInfoEntity.getAmount())));
						tv_ordername.setText(StringUtils.getHtmlStr(R.string.financ_order, String.valueOf(orderFinanceInfoEntity.getCurrentMonthOrderCount())));
						tv_order_ymoneyname.setText(StringUtils.getHtmlStr(R.string.financ_order_ymoney, String.valueOf(orderFinanceInfoEntity.getCurrentMonthAmount())));
					
					}else if ("000001".equals(jsonResultEntity.getCode())) {
						ToastUtils.show(jsonResultEntity.getMessage());
					}else if ("999999".equals(jsonResultEntity.getCode())) {
						ToastUtils.show("系统错误");
					}
				}
				break;
				case msgType_doPrintReport:
					// The loading dialog is closed before the result is checked, so it closes
					// whether the request succeeded or failed.
					vCustomLoadingDialog.dismiss();
					JsonResultEntity jsonResultEntity1=(JsonResultEntity) msg.obj;
					
					if(null != jsonResultEntity1){
						if ("000000".equals(jsonResultEntity1.getCode())) {
							// On success a confirmation dialog shows the address stored in
							// strMailBox; both of its buttons only close it.
							final PrintReportHintDialogView printReportHintDialogView=new PrintReportHintDialogView(getActivity());
							printReportHintDialogView.show();
							printReportHintDialogView.setMailbox(strMailBox);
							printReportHintDialogView.setClicklistener(new PrintReportHintDialogView.ClickListenerInterface() {

								@Override
								public void doConfirm(String operationType) {
									printReportHintDialogView.dismiss();
									
								}

								@Override
								public void doCancel(String operationType) {
									printReportHintDialogView.dismiss();
								}
							});
						}else if ("000001".equals(jsonResultEntity1.getCode())) {
							ToastUtils.show(jsonResultEntity1.getMessage());
						}else if ("999999".equals(jsonResultEntity1.getCode())) {
							ToastUtils.show("系统错误");
						}
					}
					break;
					case msgType_NewMessage:
						// The response may arrive after the fragment has left its activity, when
						// getResources would throw, so the message is dropped.
						if (!isAdded()) {// 请求返回前界面已离开
							return;
						}
						JsonResultEntity<String> jsonResultUserInfo=(JsonResultEntity<String>) msg.obj;
						
						if(null != jsonResultUserInfo
								&& "000000".equals(jsonResultUserInfo.getCode())){
							String newMessage=jsonResultUserInfo.getData();
							
							if( (null != newMessage) && (!newMessage.trim().equals("")) ){
								// A positive count switches the title icon to the unread variant;
								// zero or less restores the plain icon.
								if(Integer.parseInt(newMessage) > 0){
									titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
								}else{
									titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
								}
								
							}
						}
						break;
			}
		}
	};

	/**
	 * 下拉刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Only pull-from-start is handled; this class sets the mode only to PULL_FROM_START or
			// DISABLED.
			if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				long lastUpdateTime = LocalSharedPreferences.getLetspumpListUpdateTime();
				// A label is shown only when a previous update time has been stored.
				if (lastUpdateTime > 0) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							Utils.getBeforeDateTime(lastUpdateTime));
				}
				loadData();
			}
		}
	};

	/**
	 * 滚动监听器
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// When the last visible index plus one equals the item count, the final item is on
			// screen. For example, with 21 items the trigger is last visible index 20.
			int lastItemid = lvMain.getRefreshableView()
					.getLastVisiblePosition();
			// 滑动到底部
			if ((lastItemid + 1) == totalItemCount
					&& financManageAdapter.getDataState() == Constant.DataState.SUCCESS && mLoadFooterData) {

				// 没有更多数据时不再加载
				if (mHasNoMoreData) {
					return;
				}
				// 网络状态不好
				if (Utils.haveInternet()) {
					loadDataMore();
				} else {
					// Without a connection no request starts; the next scroll event checks again.
					mLoadFooterData = true;
					ToastUtils.show(R.string.common_toast_network_unconnect);
				}
			}
		}
	};

	/**
	 * 是否还有加载更多数据（公用方法） true 没有 false 有
	 */
	private boolean mHasNoMoreData = false;

	/**
	 * Binds every view and its listener and attaches an empty adapter; no data is loaded here.
	 */
	private void initView(View view) {
		titleTwoView = (TitleTwoView) view.findViewById(R.id.settingTitle);
		titleTwoView.setmOnClickListener(mOnClickListener);

		tvGetmoney = (TextView) view
				.findViewById(R.id.tv_getmoney);
		tvGetmoney.setOnClickListener(mOnClickListener);

		tvPrintReport = (TextView) view
				.findViewById(R.id.tv_print_report);
		tvPrintReport.setOnClickListener(mOnClickListener);
		tv_order_totalname = (TextView) view.findViewById(R.id.tv_order_totalname);
		tv_order_getmoneyname = (TextView) view.findViewById(R.id.tv_order_getmoneyname);
		tv_ordername = (TextView) view.findViewById(R.id.tv_ordername);
		tv_order_ymoneyname = (TextView) view.findViewById(R.id.tv_order_ymoneyname);
		
		tv_cometime = (TextView) view.findViewById(R.id.tv_cometime);
		tv_categoryname = (TextView) view.findViewById(R.id.tv_categoryname);
		tv_staffname = (TextView) view.findViewById(R.id.tv_staffname);
		ivCompanyHead=(RoundImageView)view.findViewById(R.id.ivCompanyHead);
		tv_companyname=(TextView)view.findViewById(R.id.tv_companyname);
		tv_currentMonthOrderCount=(TextView)view.findViewById(R.id.tv_currentMonthOrderCount);
		tv_currentMonthAmount=(TextView)view.findViewById(R.id.tv_currentMonthAmount);
		tipInfoLinearLayout = (TipInfoLinearLayout) view
				.findViewById(R.id.tipInfoLinearLayout);
		ly_unified=(LinearLayout)view.findViewById(R.id.ly_unified);
		
		lvMain = (PullToRefreshListView) view
				.findViewById(R.id.lv_pulltorefresh_main);
		lvMain.setOnRefreshListener(mOnRefreshListener);
		// 默认不可以下拉和上拉，增量更新
		lvMain.setMode(PullToRefreshBase.Mode.DISABLED);
		// The scroll listener drives load-more, which is separate from pull-down refresh.
		lvMain.setOnScrollListener(mOnScrollListener);
		financManageAdapter = new FinancManageAdapter(getActivity(),
				new ArrayList<OrderFinanceEntity>());
		lvMain.setAdapter(financManageAdapter);
		rlTimeSelect = (RelativeLayout) view.findViewById(R.id.rl_time_select);
		rlCategorySelect = (RelativeLayout) view.findViewById(R.id.rl_category_select);
		rlStaffnameSelect = (RelativeLayout) view.findViewById(R.id.rl_staffname_select);

		// Read once here and reused when the popup and the panel wrappers are sized in
		// startAnimation and show.
		displayWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		displayHeight=getActivity().getWindowManager().getDefaultDisplay().getHeight();
	}
	/**
	 * Runs only when logged in. It reads the stored InfoId for the current phone, falls back to
	 * "0" when that is empty, and posts the server's unread count as msgType_NewMessage.
	 */
	private void getNewMessage(){
		boolean loginState = LocalSharedPreferences.isLoginState();
		
		if (loginState) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String strInfoId = LocalSharedPreferences.getCompanyInfo(FinancManageFragment.this.getActivity() , LocalSharedPreferences.getPhone(FinancManageFragment.this.getActivity()) , "InfoId");
					if( (null == strInfoId) || (strInfoId.trim().equals("")) ){
						
						strInfoId = "0";
					}
					JsonResultEntity<String> jsonResultEntity = ServerHelper
							.getInstance().getNewMessage(strInfoId);
					
					Message msg = Message.obtain();
					msg.what = msgType_NewMessage;
					msg.obj = jsonResultEntity;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Only warns about the connection; no data is loaded here.
		if (!Utils.haveInternet()) {
			ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
		}

	}

	/**
	 * 按下物理返回键时调用
	 * 
	 * @return true:自己消化掉；false：告诉系统不自己消化
	 */
	public boolean onPressBack() {
		// Closing the popup resets all three flags, so the next tap on any header opens its panel.
		// The selection listeners and the dim background also call this to close the panel.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			isSelect1 = true;
			isSelect2 = true;
			isSelect3 = true;
			hideView();
			return true;
		} else {
			return false;
		}
	}

	private void hideView() {
		// Calls hide on the panel at selectPosition when it implements ViewBaseAction.
		View view = mViewArray.get(selectPosition).getChildAt(0);
		if (view instanceof ViewBaseAction) {
			ViewBaseAction viewBaseAction = (ViewBaseAction) view;
			viewBaseAction.hide();
		}
	}

	private void startAnimation() {
		// The popup is created on the first header tap with that panel as content. Later taps
		// reuse it, and showPopup swaps the content. It takes no focus but closes when touched
		// outside.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mViewArray.get(selectPosition), displayWidth, displayHeight);
			// 设置动画
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(true);
		}
		// The three branches differ only in which flag they read. Tapping one header sets the
		// other two flags to true. For example, with the time panel open, tapping category finds
		// the popup showing, dismisses it with onDismiss attached, and onDismiss then reopens it
		// with the category panel.
		if (selectPosition == 0) {
			isSelect2 = isSelect3 = true;
			if (isSelect1) {
				if (!popupWindow.isShowing()) {
					// 开启动画
					showPopup(selectPosition);
				} else {
					popupWindow.setOnDismissListener(this);
					popupWindow.dismiss();
					hideView();
				}
			} else {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					hideView();
				}
			}
		} else if (selectPosition == 1) {
			isSelect1 = isSelect3 = true;
			if (isSelect2) {
				if (!popupWindow.isShowing()) {
					// 开启动画
					showPopup(selectPosition);
				} else {
					popupWindow.setOnDismissListener(this);
					popupWindow.dismiss();
					hideView();
				}
			} else {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					hideView();
				}
			}
		} else if (selectPosition == 2) {
			isSelect1 = isSelect2 = true;
			if (isSelect3) {
				if (!popupWindow.isShowing()) {
					// 开启动画
					showPopup(selectPosition);
				} else {
					popupWindow.setOnDismissListener(this);
					popupWindow.dismiss();
					hideView();
				}
			} else {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					hideView();
				}
			}
		}

	}

	private void showPopup(int position) {
		 // Every caller passes selectPosition, so the panel shown here is the same one set as
		 // content below.
		 View view = mViewArray.get(selectPosition).getChildAt(0);
		 if(view instanceof ViewBaseAction){
		 ViewBaseAction viewBaseAction = (ViewBaseAction) view;
		 viewBaseAction.show();
		 }
		 
		 // The content is replaced only when a different panel is requested.
		 if (popupWindow.getContentView() != mViewArray.get(position)) {
		 popupWindow.setContentView(mViewArray.get(position));
		 }
		 // All three panels drop down below the time header.
		 popupWindow.showAsDropDown(rlTimeSelect, 0, 0);
	}

	@Override
	public void show() {
		// Refreshes the unread count and then requests the summary totals, which are posted as
		// msgType_OrderFinanceInfo.
		getNewMessage();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JsonResultEntity<OrderFinanceInfoEntity> jsonResultEntity = ServerHelper
						.getInstance().getOrderFinanceInfo();
				
				Message msg = Message.obtain();
				msg.what = msgType_OrderFinanceInfo;
				msg.obj = jsonResultEntity;
				mHandler.sendMessage(msg);
			}
		}).start();
		// The panels and their wrappers are rebuilt on every call, so mViewArray is replaced each
		// time the fragment is shown.
		viewLeft = new ViewLeft(getActivity());
		viewMiddle = new ViewMiddle(getActivity());
		viewMiddle.refurbishData();
		viewRight = new ViewRight(getActivity());
		viewRight.refurbishData();
 
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				// The panel is closed first, and then the choice is applied.
				onPressBack();
				ToastUtils.show(showText);
				
				if( (null == showText) || (showText.trim().equals("")) ){
					
					return;
				}
				// "全部" clears the month filter and reloads every month from the first page.
				if(showText.trim().equals("全部")){
					orderComeTime="";
					tv_cometime.setText("全部");
					orderId="";
					loadData();
				}else{
					
					// Expects a year part and a month part separated by a comma, such as
					// "<year>年,<month>月". The digits before 年 and before 月 are joined with "-" to
					// form yyyy-MM, and text with fewer than two parts is ignored.
					String[] strings=showText.split(",");
					if(null == strings || strings.length <= 1){
						
						return;
					}
					tv_cometime.setText(strings[0]+strings[1]);
					
					orderComeTime="";
					// yyyy-MM
					orderComeTime=strings[0].substring(0, strings[0].indexOf("年")) + "-";
					orderComeTime+= strings[1].substring(0, strings[1].indexOf("月"));
					orderId="";
					loadData();
				}
				
				
			}
		});
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
			}

			@Override
			public void getValue(ChildrenEntity childrenEntity) {
				onPressBack();
				
				// A null entity or a missing name is ignored, leaving the filters unchanged.
				if( (null == childrenEntity) || (null == childrenEntity.getCategoryName()) ){
					
					return;
				}
				if(childrenEntity.getCategoryName().trim().equals("全部")){
					tv_categoryname.setText("全部品类");
					categoryId="";
					orderId="";
					loadData();
				}else{
					
					tv_categoryname.setText(childrenEntity.getCategoryName());
					categoryId=childrenEntity.getCategoryId();
					orderId="";
					loadData();
				}

			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String showText) {
			}

			@Override
			public void getValue(final EmployeeInfoEntity employeeInfoEntity) {
				onPressBack();
				
				if( (null == employeeInfoEntity) || (null == employeeInfoEntity.getName()) ){
					
					return;
				}
				if(employeeInfoEntity.getName().trim().equals("全部")){
					staffId="";
					tv_staffname.setText("全部员工");
					orderId="";
					loadData();
				}else{
					
					tv_staffname.setText(employeeInfoEntity.getName());
					// The staff filter is sent as the decimal string of the employee id.
					staffId=String.valueOf(employeeInfoEntity.getId());
					orderId="";
					loadData();
				}

			}
		});
		ArrayList<View> viewArray = new ArrayList<View>();
		viewArray.add(viewLeft);
		viewArray.add(viewMiddle);
		viewArray.add(viewRight);
		mViewArray = new ArrayList<RelativeLayout>();
		for (int i = 0; i < viewArray.size(); i++) {
			// Each panel sits in a full-width wrapper at half the screen height on a translucent
			// background. Tapping the wrapper outside the panel closes it through onPressBack.
			RelativeLayout itemLayout = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, (int) (displayHeight * 0.5));
			itemLayout.addView(viewArray.get(i), layoutParams);
			mViewArray.add(itemLayout);
			itemLayout.setTag(i);
			itemLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.c_7f000000));
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
		}
		rlTimeSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startAnimation reads the flag before it is flipped below, so this order decides
				// whether the tap opens or closes.
				selectPosition = 0;
				startAnimation();
				if(isSelect1){
					isSelect1 = false;
				}else{
					isSelect1 = true;
				}
			}
		});
		rlCategorySelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPosition = 1;
				startAnimation();
				if(isSelect2){
					isSelect2 = false;
				}else{
					isSelect2 = true;
				}
			}
		});
		rlStaffnameSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPosition = 2;
				startAnimation();
				if(isSelect3){
					isSelect3 = false;
				}else{
					isSelect3 = true;
				}
			}
		});
		// Loads the list only if it was never loaded or the last load failed, so showing the
		// fragment again keeps the current rows.
		if(financManageAdapter.getDataState()==Constant.DataState.DEFAULT||financManageAdapter.getDataState()==Constant.DataState.ERROR){
			loadData();
		}
	}
	public void pushInformation(){
		
		// Marks messages as unread directly, without asking the server.
		titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
	}
	@Override
	public void hide() {
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tv_left:
				
				// Opening the message list resets the icon to the read state.
				titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
				Intent intentInformation=new Intent(FinancManageFragment.this.getActivity(),InformationListActivity.class);
				FinancManageFragment.this.getActivity().startActivity(intentInformation);
				break;
			case R.id.tv_getmoney:
				
				Intent intentCapitalWithdraw=new Intent(FinancManageFragment.this.getActivity(),CapitalWithdrawActivity.class);
				FinancManageFragment.this.getActivity().startActivity(intentCapitalWithdraw);
				break;
			case R.id.tv_print_report:
				// The dialog is prefilled with the saved email. On confirm the request carries the
				// current filters but no paging fields, and its result is posted as
				// msgType_doPrintReport.
				final PrintReportDialogView printReportDialogView=new PrintReportDialogView(FinancManageFragment.this.getActivity());
				printReportDialogView.show();
				printReportDialogView.setMailBox(LocalSharedPreferences.getUserEmail());
				printReportDialogView.setClicklistener(new PrintReportDialogView.ClickListenerInterface() {

					@Override
					public void doConfirm(String operationType) {
						printReportDialogView.dismiss();
						// Kept so the success dialog in mHandler can show this address.
						strMailBox=printReportDialogView.getMailBox();
						// Created here and dismissed in mHandler when the report response arrives.
						vCustomLoadingDialog=new VCustomLoadingDialog(FinancManageFragment.this.getActivity());
						vCustomLoadingDialog.show();
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								JSONObject json = new JSONObject();
								try {

									json.put("orderComeTime", orderComeTime);
									json.put("categoryId", categoryId);
									json.put("staffId", staffId);
									json.put("email", printReportDialogView.getMailBox());
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								JsonResultEntity jsonResultEntity = ServerHelper
										.getInstance().doPrintReport(json);

								Message msg = Message.obtain();
								msg.what = msgType_doPrintReport;
								msg.obj = jsonResultEntity;
								mHandler.sendMessage(msg);
							}
						}).start();

					}

					@Override
					public void doCancel(String operationType) {
						printReportDialogView.dismiss();
					}
				});
				
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onDismiss() {
		// Attached only when switching panels, so the popup reopens with the new panel. It then
		// removes itself so that ordinary dismissals do not reopen the popup.
		showPopup(selectPosition);
		popupWindow.setOnDismissListener(null);
	}

}
