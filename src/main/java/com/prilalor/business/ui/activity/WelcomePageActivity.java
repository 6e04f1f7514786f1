/*
 * Shows a splash layout and waits three seconds on a worker thread. It then routes by the saved
 * login flag and the locally stored "state" preference to the login, company info or main screen,
 * finishing itself after each route. Pause and resume are also reported to the JPush SDK.
 */
package com.prilalor.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.prilalor.business.AppApplication;
import com.prilalor.business.R;
import com.prilalor.business.net.ServerHelper;
import com.prilalor.lib.common.LocalSharedPreferences;
import com.prilalor.lib.ui.activity.BaseActivity;

/**
 * 欢迎界面,类似loading
 */
public class WelcomePageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome_page);
		
		load();
	}
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The three-second wait runs off the main thread, so the splash layout stays
					// drawn and responsive.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 登陆状态
				boolean loginState = LocalSharedPreferences.isLoginState();
				if (loginState) { // true 已经登录
					// Its result is not read here; the routing below depends only on the locally
					// stored "state" string.
					ServerHelper.getInstance().getUserInfo();
					// 从本地信息中获取状态
					String auditingState = LocalSharedPreferences
							.getPreferenStr(AppApplication.application, "state");
					// A null or blank state goes to login, and values are trimmed so that " 1 "
					// counts as "1".
					if (auditingState == null
							|| auditingState.trim().equals("")) {
						// 状态为空，转到登陆页面 
						Intent intent = new Intent(WelcomePageActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else if (auditingState.trim().equals("0")) {
						// 转到 公司信息填写页面
						Intent intentCompanyInfo = new Intent(
								WelcomePageActivity.this,
								CompanyInfoActivity.class);
						// Only the "0" route passes this extra; "3" opens the same screen without
						// it.
						intentCompanyInfo.putExtra("operationPage",
								"WelcomePageActivity");
						startActivity(intentCompanyInfo);
						finish();
					} else if (auditingState.trim().equals("2") || auditingState.trim().equals("1")) {
						// 转到主页
						Intent intentMain = new Intent(WelcomePageActivity.this,
								MainActivity.class);
						startActivity(intentMain);
						finish();
					} else if (auditingState.trim().equals("3")) {
						// 转到 公司信息填写页面
						Intent intentCompanyInfo = new Intent(WelcomePageActivity.this,
								CompanyInfoActivity.class);
						startActivity(intentCompanyInfo);
						finish();
					}

				} else { // 没有登录
				
					// 没有登录 转到登陆界面
					Intent intent = new Intent(WelcomePageActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}).start();// 开启欢迎界面
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    JPushInterface.onResume(this);
	}
}
