/*
 * Makes every subclass record itself as BaseApplication.currentActivity.
 */
package com.prilalor.lib.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prilalor.lib.BaseApplication;

/**
 * 所有界面的基类
 * <p>
 * Records itself as BaseApplication.currentActivity, which the session-expired dialog of
 * ServerUtils is shown on.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.currentActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume because returning to an earlier screen does not call onCreate, and
		// currentActivity would otherwise still name the screen that was left.
		BaseApplication.currentActivity = this;
	}
}
