/*
 * Merchant settings screen. It fills the company name, address, phone, logo and withdrawal account
 * from local preferences, and switches between a profile header and a review banner based on the
 * stored audit state. It sends taps on its rows to other activities, dialogs or logout. While
 * logged in, it asks the server for new messages on a background thread and posts the reply to
 * mHandler, which swaps the message icon in the title. initView must run before initData and
 * getNewMessage, because both use the views it looks up. show() repeats the poll, and
 * pushInformation() sets the unread icon directly.
 */
package com.prilalor.business.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalor.business.AppApplication;
import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.business.ui.activity.BindingMailboxActivity;
import com.prilalor.business.ui.activity.InformationListActivity;
import com.prilalor.business.ui.activity.LoginActivity;
import com.prilalor.business.ui.activity.ModifyCompanyInfoActivity;
import com.prilalor.business.ui.activity.SetCategoryChoiceActivity;
import com.prilalor.business.ui.activity.SetPwdActivity;
import com.prilalor.business.ui.activity.WebViewActivity;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.FBase;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.widget.CommonDialogView;
import com.prilalor.lib.ui.widget.CommonDialogView.ClickListenerInterface;
import com.prilalor.lib.ui.widget.RoundImageView;
import com.prilalor.lib.ui.widget.TitleTwoView;
import com.prilalor.lib.ui.widget.VCustomDialog;
import com.prilalor.lib.ui.widget.VCustomDialog.DialogClick;
import com.prilalor.lib.utils.StringUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("HandlerLeak")
public class SettingFragment extends FBase{

	private TitleTwoView		titleTwoView;
	private ImageView		ivEdit;
	private RelativeLayout rl_examine,rlSetHead;
	private TextView		tvBindingmailbox;
	private LinearLayout	lyTwo,lyFour,lyFive;
	private RoundImageView	ivUserCover;
	private TextView		tvCompanyName;
	private TextView		tvCompanyAddress;
	private TextView		tvCompanyTel;
	private LinearLayout	lyOne;
	private LinearLayout	lyThree;
	private LinearLayout	lySix;
	private VCustomDialog	vCustomDialog;
	private TextView		tvExit,tvWithdrawCash;
	/**
	 * The only what-code that getNewMessage sends and mHandler handles, so the two must agree on
	 * it.
	 */
	private final int msgType_NewMessage=0; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_setting, container, false);
		initView(view);
		initData();
		getNewMessage();
		return view;
	}

	private void initView(View view) {
		titleTwoView = (TitleTwoView) view.findViewById(R.id.settingTitle);
		titleTwoView.setmOnClickListener(mOnClickListener);
		ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
		rl_examine=(RelativeLayout)view.findViewById(R.id.rl_examine);
		tvBindingmailbox=(TextView)view.findViewById(R.id.tv_bindingmailbox);
		lyTwo = (LinearLayout) view.findViewById(R.id.llTwo);
		lyFour = (LinearLayout) view.findViewById(R.id.llFour);
		lyFive = (LinearLayout) view.findViewById(R.id.llFive);

		ivUserCover = (RoundImageView) view.findViewById(R.id.ivUserCover);
		tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
		tvCompanyAddress = (TextView) view.findViewById(R.id.tvCompanyAddress);
		tvCompanyTel = (TextView) view.findViewById(R.id.tvCompanyTel);
		lyOne = (LinearLayout) view.findViewById(R.id.llOne);
		lyThree = (LinearLayout) view.findViewById(R.id.llThree);
		lySix = (LinearLayout) view.findViewById(R.id.llSix);
		rlSetHead=(RelativeLayout) view.findViewById(R.id.rl_set_head);
		
		
		tvExit = (TextView) view.findViewById(R.id.tvExit);
		tvWithdrawCash = (TextView) view.findViewById(R.id.tvWithdrawCash);
		tvExit.setOnClickListener(mOnClickListener);
		
		lyTwo.setOnClickListener(mOnClickListener);
		lyFour.setOnClickListener(mOnClickListener);
		lyFive.setOnClickListener(mOnClickListener);

		lyOne.setOnClickListener(mOnClickListener);
		lyThree.setOnClickListener(mOnClickListener);
		lySix.setOnClickListener(mOnClickListener);
		rlSetHead.setOnClickListener(mOnClickListener);
		ivEdit.setOnClickListener(mOnClickListener);
	}

	private void initData() {
		// Shows the payee name and the bank number separated by two spaces.
		tvWithdrawCash.setText(LocalSharedPreferences.getPreferenStr(getActivity(), "payman")+"  "+LocalSharedPreferences.getPreferenStr(getActivity(), "bankNo"));  //提现户名账户
		ImageLoader.getInstance().displayImage(LocalSharedPreferences.getPreferenStr(getActivity(), "logoAttachmentUrl"), ivUserCover,
				Utils.getDisplayImageOptions(R.drawable.touxiang_normal));
		tvCompanyName.setText(LocalSharedPreferences.getPreferenStr(getActivity(), "company_name"));//公司名称
		// The city part and the street part are joined with no separator between them.
		tvCompanyAddress.setText(LocalSharedPreferences.getPreferenStr(getActivity(), "cityAddress")//公司地址
				+LocalSharedPreferences.getPreferenStr(getActivity(), "address"));
		// The phone number is put into the company_telephone1 string resource, which is rendered
		// as HTML.
		tvCompanyTel.setText(StringUtils.getHtmlStr(R.string.company_telephone1, LocalSharedPreferences.getPreferenStr(getActivity(), "linkphone")));//电话
	}

	/**
	 * Runs each time the fragment starts again, so the audit state and bound email set in other
	 * activities show up on return.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Without a network this only shows a toast, and the rest of the method still runs.
		if(!Utils.haveInternet()){
			ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
		}
		//审核状态
		String auditingState =	LocalSharedPreferences.getPreferenStr(AppApplication.application, "state");
		// A missing or blank state is handled like "2": the header shows and the banner hides. "1"
		// does the reverse, and any other value leaves both views as they were.
		if(auditingState==null || auditingState.trim().equals("")){
			rlSetHead.setVisibility(View.VISIBLE);
			rl_examine.setVisibility(View.GONE);
		}else{
			if(auditingState.trim().equals("2")){
				rlSetHead.setVisibility(View.VISIBLE);
	        	rl_examine.setVisibility(View.GONE);
			}else if(auditingState.trim().equals("1")){
				rlSetHead.setVisibility(View.GONE);
	        	rl_examine.setVisibility(View.VISIBLE);
			}
		}
		tvBindingmailbox.setText(LocalSharedPreferences.getUserEmail());
	}
	/**
	 * One listener serves every clickable view, including the title view it was given in initView,
	 * and picks the action by view id.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				// Resets the icon to the plain one before opening the message list.
				titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
				Intent intentInformation=new Intent(getActivity(),InformationListActivity.class);
				getActivity().startActivity(intentInformation);
				break;
			case R.id.ivEdit:
				Intent intentModifyCompanyInfo = new Intent(getActivity(),ModifyCompanyInfoActivity.class);
				getActivity().startActivity(intentModifyCompanyInfo);
				break;
			case R.id.llTwo:
				Intent intentSetCategoryChoice = new Intent(getActivity(),SetCategoryChoiceActivity.class);
				getActivity().startActivity(intentSetCategoryChoice);
				break;
			case R.id.llThree:
				Intent intentBindingMailbox = new Intent(getActivity(),BindingMailboxActivity.class);
				getActivity().startActivity(intentBindingMailbox);
				break;
			case R.id.llFour:
				Intent intentForgetPwd = new Intent(getActivity(),SetPwdActivity.class);
				intentForgetPwd.putExtra("operation", "ModifyPwd");
				getActivity().startActivity(intentForgetPwd);
				break;
			case R.id.llFive:
			    // On confirm, ACTION_CALL dials the customer_number resource directly, which
			    // Android only allows with the CALL_PHONE permission.
			    final CommonDialogView commonDialogView = new CommonDialogView(getActivity(), R.layout.dlg_manual_service);
			    commonDialogView.show();
			    commonDialogView.setClicklistener(new ClickListenerInterface() {

				    @Override
				    public void doConfirm(String operation) {
					    commonDialogView.dismiss();
					    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+getResources().getString(R.string.customer_number)));
					    getActivity().startActivity(intent);
				    }

				    @Override
				    public void doCancel(String operation) {
					    commonDialogView.dismiss();
				    }
			    });
				break;
			case R.id.llSix:
				Intent intent= new Intent(getActivity(),WebViewActivity.class);
				intent.putExtra("title", getResources().getString(R.string.setting_account_service_lbl));
				intent.putExtra("page", "SettingFragment");
				// The agreement page URL is ServerUtils.imgPrefix followed by a fixed path.
				intent.putExtra("url", new StringBuilder(ServerUtils.imgPrefix+"").append("/html5/agreement/merchantsAgreement.html").toString());
				startActivity(intent);
				break;
			case R.id.tvExit:
				// On confirm, the logout call and the clearing of login_state and sessionID run on
				// their own thread. LoginActivity starts and this activity finishes without
				// waiting for them.
				vCustomDialog = new VCustomDialog(getActivity(), new DialogClick() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								ServerHelper.getInstance().logout();
								LocalSharedPreferences.setPreferenBoolean(AppApplication.application, "login_state", false);
								LocalSharedPreferences.setPreferenStr(AppApplication.application, "sessionID", "");
							}
						}).start();
						Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
						startActivity(intentLogin);
						getActivity().finish();
					}

					@Override
					public void onCancelClick(View v) {
					}
				});
				vCustomDialog.setCusContent("退出登录");
				vCustomDialog.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Showing the fragment polls for new messages again.
	 */
	@Override
	public void show() {
		getNewMessage();
	}
	/**
	 * Does nothing unless logged in. The request runs off the main thread, and its reply goes
	 * through mHandler because only the main thread may touch the title icon.
	 */
	private void getNewMessage(){
		boolean loginState=LocalSharedPreferences.isLoginState();
		if(loginState){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The last known message id is read from the company info stored under the
					// current phone number.
					String strInfoId =LocalSharedPreferences.getCompanyInfo(AppApplication.application,LocalSharedPreferences.getPhone(AppApplication.application), "InfoId");//获取最新的一条消息id
					if(strInfoId==null||strInfoId.trim().equals("")){
						// With no stored id, the server is asked with "0".
						strInfoId="0";
					}
					JsonResultEntity<String> jsonResultEntity =ServerHelper.getInstance().getNewMessage(strInfoId);
					// Message.obtain takes a message from the system pool, so no new object is
					// allocated for each reply.
					Message msg = Message.obtain();
					msg.what = msgType_NewMessage;
					msg.obj = jsonResultEntity;
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	@Override
	public void hide() {
		
	}
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the fragment, and
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgType_NewMessage:
					// The reply can arrive after the fragment is detached. getResources would then
					// throw IllegalStateException, so the reply is dropped.
					if (!isAdded()) {
						return;
					}
					JsonResultEntity<String> jsonResultUserInfo = (JsonResultEntity<String>) msg.obj;
					// Only code "000000" counts as success. A null entity or any other code leaves
					// the icon unchanged.
					if (jsonResultUserInfo==null||!"000000".equals(jsonResultUserInfo.getCode())) {
						return;
					}else{
						String newMessage=jsonResultUserInfo.getData();
						if(newMessage==null||newMessage.trim().equals("")){
							return;
						}
						// The data is a message count written as a decimal string: "3" shows the
						// unread icon and "0" shows the plain one. A non-numeric string makes
						// parseInt throw NumberFormatException.
						if(Integer.parseInt(newMessage)>0){
							titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
						}else{
							titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_icon));
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Sets the unread icon without asking the server, and needs initView to have run first so that
	 * titleTwoView is set.
	 */
	public void pushInformation(){
		titleTwoView.getIvLeft().setImageDrawable(getResources().getDrawable(R.drawable.nav_xiaoxi_you));
	}
}
