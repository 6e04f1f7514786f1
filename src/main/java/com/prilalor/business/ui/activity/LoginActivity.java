/*
 * Validates a phone number and password, hashes the password with MD5 and sends the login request
 * on a background thread, then hands the server's result back to the UI thread through mHandler.
 * The click listener builds a UserInfoEntity and shows a loading dialog. The handler closes that
 * dialog, saves the returned session and profile to LocalSharedPreferences, and opens MainActivity
 * or CompanyInfoActivity according to the returned state. The other clicks open the disclaimer web
 * page, or open RegisterActivity in forgot-password or register mode.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalor.business.R;
import com.prilalor.business.bean.UserInfoEntity;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.net.ServerUtils;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.LoadingLinearLayout;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.CheckUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

public class LoginActivity extends BaseActivity {
	private Button btnRegister, btnLogin;
	private TextView tvForgetPwd;
	private EditText et_login_number, et_login_pwd;
	private VCustomLoadingDialog vCustomLoadingDialog;

	/**
	 * MD5 digest of the trimmed password. It is set on each login click and read later by the
	 * handler, which saves it under comment_userpwd.
	 */
	private String userPwd;
	private UserInfoEntity userInfoEntity;
	/**
	 * Tags the worker thread's message so the handler can tell the login result apart from other
	 * messages.
	 */
	private static final int msgType_userLogin = 0;
	private LoadingLinearLayout llLoading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initView();
	}

	/**
	 * Must run after setContentView so findViewById can resolve ids from act_login. All clickable
	 * views share mOnClickListener, which dispatches on the view id.
	 */
	private void initView() {
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvForgetPwd = (TextView)findViewById(R.id.tv_forget_pwd);
		et_login_number = (EditText) findViewById(R.id.et_login_number);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);

		btnLogin.setOnClickListener(mOnClickListener);
		btnRegister.setOnClickListener(mOnClickListener);
		tvForgetPwd.setOnClickListener(mOnClickListener);
		llLoading = (LoadingLinearLayout)findViewById(R.id.llLoading);

		findViewById(R.id.iv_login_statement).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				// The network check comes before field validation, so an offline tap shows only
				// the network toast.
				if (!Utils.haveInternet()) {
					ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
					return;
				}
				// Only the first failing check shows a toast: empty number, then empty password,
				// then format. The emptiness tests use the raw text, so an entry of only spaces
				// passes them and reaches the trimmed format check.
				if (TextUtils.isEmpty(et_login_number.getText())) {
					// 提示用户名为空
					ToastUtils.show(R.string.login_number_empty);
				} else if (TextUtils.isEmpty(et_login_pwd.getText())) {
					// 密码为空
					ToastUtils.show(R.string.login_pwd_empty);
				} else if (!CheckUtils
						.isPhoneNumberValid(
								et_login_number.getText().toString().trim())) {
					// 手机号格式不正确
					ToastUtils.show(R.string.login_number_format);
				} else {
					// A new dialog is made for each request, and the field keeps the latest one so
					// the handler can dismiss it.
					vCustomLoadingDialog = new VCustomLoadingDialog(
							LoginActivity.this);
					vCustomLoadingDialog.show();
					// The password is trimmed before hashing, so leading or trailing spaces do not
					// change the digest.
					userPwd = Utils.md5(et_login_pwd.getText().toString().trim());
					userInfoEntity = new UserInfoEntity();
					userInfoEntity.setOs("2");
					userInfoEntity.setPhone(et_login_number.getText().toString().trim());
					userInfoEntity.setPassword(userPwd);
					// 进行网络请求
					new Thread(new Runnable(){
						// The network call runs off the main thread, and its result, which may be
						// null, travels back as msg.obj.
						public void run() {
							JsonResultEntity<UserInfoEntity> jsonResultEntity = ServerHelper.getInstance().userLogin(userInfoEntity);
							Message msg = Message.obtain();
							msg.what = msgType_userLogin;
							msg.obj = jsonResultEntity;
							// mHandler was created on the main thread, so handleMessage runs there
							// and can touch views and start activities.
							mHandler.sendMessage(msg);
						}
						}).start();
				}
				break;
			case R.id.iv_login_statement:
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("title", "免责声明");
				intent.putExtra("page", "login");
				// The page URL is built by appending a fixed path to ServerUtils.imgPrefix.
				intent.putExtra("url", ServerUtils.imgPrefix + "/html5/agreement/merchantsDisclaimer.html");
				startActivity(intent);
				break;
			case R.id.tv_forget_pwd:
				// The forgot-password and register flows both open RegisterActivity, and the
				// "operation" extra selects the mode.
				Intent intentForgetPwd = new Intent(LoginActivity.this, RegisterActivity.class);
				intentForgetPwd.putExtra("operation", "ForgetPwd");
				startActivity(intentForgetPwd);
				break;
			case R.id.btn_register:
				Intent intentRegister = new Intent(LoginActivity.this, RegisterActivity.class);
				intentRegister.putExtra("operation", "Register");
				startActivity(intentRegister);
				break;
			default:
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgType_userLogin:
				// The dialog is dismissed first, so it closes on every outcome, including a null
				// result, which produces no toast at all.
				vCustomLoadingDialog.dismiss();
				JsonResultEntity<UserInfoEntity> jsonResultEntity = (JsonResultEntity<UserInfoEntity>) msg.obj;
				if (jsonResultEntity != null) {
					if ("000000".equals(jsonResultEntity.getCode())) {
						UserInfoEntity userInfoEntity = jsonResultEntity.getData();
						// Image paths are stored with ServerUtils.imgPrefix in front of them. The
						// logo and licence URLs are each written under two keys, for example
						// logoAttachmentUrl and uploadLogoUrl get the same value.
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "sessionID", jsonResultEntity.getJsessionID());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "logoAttachmentUrl", ServerUtils.imgPrefix+ userInfoEntity.getLogoAttachmentPath());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "company_name", userInfoEntity.getName());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "comment_phone", userInfoEntity.getPhone());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "comment_userpwd", userPwd);
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "yyzzAttachmentUrl", ServerUtils.imgPrefix+ userInfoEntity.getYyzzAttachmentPath());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "cityAddress",userInfoEntity.getCityAddress());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "address",userInfoEntity.getAddress());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "linkman",userInfoEntity.getLinkman());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "linkphone",userInfoEntity.getLinkphone());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "payman",userInfoEntity.getPayMan());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "bankNo",userInfoEntity.getBankNo());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "email",userInfoEntity.getEmail());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "state",userInfoEntity.getState());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "uploadLogoUrl", ServerUtils.imgPrefix+ userInfoEntity.getLogoAttachmentPath());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "uploadBusUrl", ServerUtils.imgPrefix+ userInfoEntity.getYyzzAttachmentPath());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "shopBankId",userInfoEntity.getShopBankId());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "idCard",userInfoEntity.getIdCard());
						LocalSharedPreferences.setPreferenStr(LoginActivity.this, "bankName",userInfoEntity.getBankName());
						// login_state is set to true before any navigation, even when the state
						// value below matches no branch.
						LocalSharedPreferences.setPreferenBoolean(LoginActivity.this,	"login_state", true);

						// If the state is null, blank or outside "0" to "3", no activity is
						// started and the login screen stays open after the data is saved.
						if (userInfoEntity.getState() != null && !userInfoEntity.getState().trim().equals("")) {
							// {0: 未上传 1:待审核 2:审核通过 3:审核失败}
							if (userInfoEntity.getState().trim().equals("1") || userInfoEntity.getState().trim().equals("2")) {
								// 审核通过或者待审核
								Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(intentMain);
								LoginActivity.this.finish();
							} else if (userInfoEntity.getState().trim().equals("0") || userInfoEntity.getState().trim().equals("3")) {
								// 未上传信息或信息审核失败
								Intent intentCompany = new Intent(LoginActivity.this, CompanyInfoActivity.class);
								startActivity(intentCompany);
								LoginActivity.this.finish();
							}
						}
					} else if ("000001".equals(jsonResultEntity.getCode())) {
						ToastUtils.show(jsonResultEntity.getMessage());
					} else {
						ToastUtils.show("系统错误");
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Repeats the offline warning each time the screen becomes visible.
		if (!Utils.haveInternet()) {
			ToastUtils.show(getResources().getString(R.string.comm_network_toast_tip));
		}
	}
}
