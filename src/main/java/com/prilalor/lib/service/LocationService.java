/*
 * Keeps the given Context and has no other behavior.
 */
package com.prilalor.lib.service;

import android.content.Context;

/**
 * 定位服务
 */
public class LocationService {
	// 只保存context：定位没有被任何功能使用
	private Context mContext;

	public LocationService(Context context) {
		mContext = context;
	}
}
