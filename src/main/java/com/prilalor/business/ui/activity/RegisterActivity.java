/*
 * Drives the phone-verification step shared by merchant registration and password recovery. The
 * "operation" intent extra picks the title and which server call a code request makes. Each click
 * first validates the phone number, then runs its server call on a new thread and posts the result
 * to mHandler, which updates views on the thread that created the activity. A ToTime thread and
 * the handler share iTime to run a 60-second cooldown on the code button. A code that checks out
 * opens SetPwdActivity with the operation and the number that was checked.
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

import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.bean.JsonResultEntity;
import com.prilalor.lib.ui.activity.BaseActivity;
import com.prilalor.lib.ui.widget.TitleFourView;
import com.prilalor.lib.ui.widget.VCustomLoadingDialog;
import com.prilalor.lib.utils.CheckUtils;
import com.prilalor.lib.utils.ToastUtils;
import com.prilalor.lib.utils.Utils;

/**
 * 商户注册
 * 忘记密码
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * Message what codes posted to mHandler. To_Time marks one countdown tick, and the other three
	 * each carry a JsonResultEntity from a server call.
	 */
	private static final int MsgType_CheckAccount = 3;

	private static final int MsgType_getValidate = 0;

	private static final int MsgType_ValidateCode = 1;

	private static final int To_Time = 2;

	private EditText et_number;
	private EditText et_verification;
	private Button btn_login_time;
	private Button btnNextStep;
	private VCustomLoadingDialog vCustomLoadingDialog;

	/**
	 * Holds "Register" or "ForgetPwd" from the launching intent and is compared after trimming.
	 * Any other non-null value leaves the default title, and a code request then posts no reply.
	 */
	private String operationPage;

	/**
	 * Countdown in seconds, where -1 or below means no countdown is running. ToTime decrements it,
	 * and the handler reads it to label the code button.
	 */
	private int iTime = -1;
	/**
	 * Number whose code was last submitted for checking, forwarded to SetPwdActivity.
	 */
	private String phone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_forget_pwd);
		operationPage = getIntent().getStringExtra("operation");
		initView();
	}

	private void initView() {
		TitleFourView titleFourView = (TitleFourView) findViewById(R.id.title_four);
		if (operationPage != null) {
			if (operationPage.trim().equals("Register")) {
				titleFourView.getTvCenter().setText(
						getResources().getString(R.string.register_title));
			} else if (operationPage.trim().equals("ForgetPwd")) {
				titleFourView.getTvCenter().setText(
						getResources().getString(R.string.forget_pwd_title));
			}
		}
		
		et_number = (EditText) findViewById(R.id.et_number);
		et_verification = (EditText) findViewById(R.id.et_verification);
		btn_login_time = (Button) findViewById(R.id.btn_login_time);
		btn_login_time.setOnClickListener(mOnClickListener);
		titleFourView.setmOnClickListener(mOnClickListener);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnNextStep.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 检测网络是否可用
		if (!Utils.haveInternet()) {
			ToastUtils.show(getResources().getString(
					R.string.comm_network_toast_tip));
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login_time:
				// 检测网络是否可用
				if (!Utils.haveInternet()) {
					ToastUtils.show(getResources().getString(
							R.string.comm_network_toast_tip));
				} else {
					if (TextUtils.isEmpty(et_number.getText().toString().trim())) {
						ToastUtils.show(R.string.login_number_empty);
					} else if (!CheckUtils.isPhoneNumberValid(et_number.getText()
							.toString().trim())) {
						ToastUtils.show(R.string.login_number_format);
					} else {
						// Clicks are ignored while a countdown runs. The button then reads 60s
						// down to 0s and is re-enabled once the handler sees -1. The loop ends
						// with iTime at -2, which still satisfies this test, so the next request
						// is allowed.
						if (iTime <= -1) {
							iTime = 60;
							ToTime toTime = new ToTime();
							toTime.start();
							btn_login_time.setEnabled(false);
							btn_login_time
									.setBackgroundResource(R.drawable.btn_gray_bg);
							et_verification.setFocusable(true);
							et_verification.setFocusableInTouchMode(true);
							et_verification.requestFocus();

							// The network call runs off the main thread, and its result returns as
							// a Message so that mHandler handles it on the thread that owns the
							// views.
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Registration asks for a code directly. Recovery calls
									// checkAccount instead, and its reply is handled under
									// MsgType_CheckAccount.
									if (operationPage.trim().equals("Register")) {
										JsonResultEntity jsonResultEntity = ServerHelper
												.getInstance()
												.getValidateCode(
														et_number.getText()
																.toString()
																.trim());
										Message msg = Message.obtain();
										msg.what = MsgType_getValidate;
										msg.obj = jsonResultEntity;
										mHandler.sendMessage(msg);
									} else if (operationPage.trim().equals(
											"ForgetPwd")) {
										JsonResultEntity jsonResultEntity = ServerHelper
												.getInstance()
												.checkAccount(
														et_number.getText()
																.toString()
																.trim());
										Message msg = Message.obtain();
										msg.what = MsgType_CheckAccount;
										msg.obj = jsonResultEntity;
										mHandler.sendMessage(msg);
									}
								}
							}).start();
						}
					}
				}
				break;
			case R.id.btn_next_step:
				// 检测网络是否可用
				if (!Utils.haveInternet()) {
					ToastUtils.show(getResources().getString(
					R.string.comm_network_toast_tip));
				} else {
					// These empty checks do not trim, unlike the code button. A number of only
					// spaces passes here and is left to the format check on the trimmed text.
					if (TextUtils.isEmpty(et_number.getText())) {
						ToastUtils.show(R.string.login_number_empty);
					} else if (TextUtils.isEmpty(et_verification.getText())) {
						ToastUtils
								.show(R.string.login_verification_empty);
					} else if (!CheckUtils.isPhoneNumberValid(et_number.getText()
							.toString().trim())) {
						ToastUtils.show(R.string.login_number_format);
					} else {
						// The dialog stays up until the MsgType_ValidateCode reply dismisses it.
						vCustomLoadingDialog = new VCustomLoadingDialog(RegisterActivity.this);
						vCustomLoadingDialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								JsonResultEntity jsonResultEntity = ServerHelper
										.getInstance().checkVerificationCode(
												et_number.getText().toString()
														.trim(),
												et_verification.getText()
														.toString().trim());
								// The trimmed number is stored before the message is sent, so the
								// handler can forward exactly the number that was checked.
								phone = et_number.getText().toString().trim();
								Message msg = Message.obtain();
								msg.what = MsgType_ValidateCode;
								msg.obj = jsonResultEntity;
								mHandler.sendMessage(msg);
							}
						}).start();
					}
				}
				break;
			// The back control in the title bar closes this screen.
			case R.id.tv_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each pass posts To_Time, sleeps one second, then decrements iTime. The loop continues while
	 * iTime is at least -1, so the last tick lets the handler restore the button.
	 */
	class ToTime extends Thread {

		@Override
		public void run() {
			while (iTime >= -1) {
				mHandler.sendEmptyMessage(To_Time);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				iTime--;
			}
		}

	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread
	 * constructing the activity. All view updates below run there, not on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType_getValidate:
				JsonResultEntity jsonResultEntity = (JsonResultEntity) msg.obj;
				// A "000000" reply needs no action, because the countdown and focus were already
				// set on click. "000001" shows the user_exist text, and any other code shows the
				// server message.
				if ("000000".equals(jsonResultEntity.getCode())) {

				} else if ("000001".equals(jsonResultEntity.getCode())) {
					ToastUtils.show(R.string.user_exist);
				} else {
					ToastUtils.show(jsonResultEntity.getMessage());
				}
				break;

			case To_Time:
				// The label uses iTime as it stands when the tick is handled, not as it was when
				// the tick was sent.
				if (iTime > -1) {
					btn_login_time.setText(iTime + "s");
				} else {
					btn_login_time.setEnabled(true);
					btn_login_time.setBackgroundResource(R.drawable.btn_blue_bg);
					btn_login_time.setText(getResources().getString(
							R.string.login_obtain_btn));
				}
				break;

			case MsgType_ValidateCode:
				// The dialog is dismissed before the code is inspected, so every reply clears it.
				vCustomLoadingDialog.dismiss();
				JsonResultEntity jsonResultEntity1 = (JsonResultEntity) msg.obj;
				if ("000000".equals(jsonResultEntity1.getCode())) {
					Intent intentSetPwd = new Intent(RegisterActivity.this,
							SetPwdActivity.class);
					intentSetPwd.putExtra("operation", operationPage);
					intentSetPwd.putExtra("userPhone", phone);
					startActivity(intentSetPwd);
				} else {
					ToastUtils.show(jsonResultEntity1.getMessage());
				}
				break;
			case MsgType_CheckAccount:
			  JsonResultEntity jsonResultEntity2 = (JsonResultEntity) msg.obj;
				// Only a "000000" reply refocuses the code field. "000001" shows the
				// user_not_exist text, and other codes show the server message.
				if ("000000".equals(jsonResultEntity2.getCode())) {
					et_verification.setFocusable(true);
					et_verification.setFocusableInTouchMode(true);
					et_verification.requestFocus();
				} else if("000001".equals(jsonResultEntity2.getCode())){
				    ToastUtils.show(R.string.user_not_exist);
				}else{
				    ToastUtils.show(jsonResultEntity2.getMessage());
				}
				break;
			default:
				break;
			}
		}
	};

}
