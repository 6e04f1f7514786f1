/*
 * Shows short toasts through BaseApplication.showToast, resolving a string resource id to its text
 * first.
 */
package com.prilalor.lib.utils;

import android.widget.Toast;

import com.prilalor.lib.BaseApplication;

/**
 * 显示自定义Toast
 */
public class ToastUtils {

	public static void show(int resId) {
		show(BaseApplication.getInstance().getString(resId));
	}

	public static void show(String msg) {
		BaseApplication.showToast(msg, Toast.LENGTH_SHORT);
	}
}
