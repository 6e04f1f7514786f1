/*
 * Reads the channel string from the application's manifest meta-data under CHANNEL_KEY. It returns
 * an empty string when the entry is missing, and also when the package lookup fails, in which case
 * the error is logged through LogUtils.
 */
package com.prilalor.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 渠道号，取自manifest里application的meta-data UMENG_CHANNEL
 */
public class ChannelUtil {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * @return 渠道号，没有配置时为""
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// get is used instead of getString because a purely numeric meta-data value is stored
			// as a number; toString turns either kind into text.
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				return info.metaData.get(CHANNEL_KEY).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		}
		return "";
	}
}
