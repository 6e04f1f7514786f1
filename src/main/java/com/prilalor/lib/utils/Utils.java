/*
 * Assorted static helpers, most of which reach system services or resources through the
 * BaseApplication singleton. They cover a connectivity check, image-loader display options, a
 * relative-time label, date formatting, phone validation passed on to CheckUtils, an MD5 hex
 * digest, dp-to-px conversion, storage checks, bitmap saving, and setting up a TipInfoLinearLayout
 * for network errors.
 */
package com.prilalor.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prilalor.lib.BaseApplication;
import com.prilalor.lib.R;
import com.prilalor.lib.common.Constant;
import com.prilalor.lib.ui.widget.TipInfoLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具
 */
public class Utils {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean haveInternet() {
		ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network comes back as null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 图片显示配置，resId为加载中、地址为空和加载失败时显示的图片(0为不显示)
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		// One drawable stands for loading, an empty address and a failure; results are cached both
		// in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 距现在多久，如"刚刚"、"5分钟前"、"2小时前"，超过一天显示日期
	 * @param time 时间戳(毫秒)
	 */
	public static String getBeforeDateTime(long time) {
		// Integer division truncates: 59,999 ms ago is 0 minutes and gives the just-now text, 90
		// minutes gives 1 hour, and 1439 minutes gives 23 hours. A time in the future gives a
		// negative count and also lands in the first branch.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// From 1440 minutes on, the absolute date is shown with the pattern
		// Constant.DATE_FORMAT_MM_DD_HH_M.
		return format(new Date(time), Constant.DATE_FORMAT_MM_DD_HH_M);
	}

	public static String format(Date date, String pattern) {
		// A new SimpleDateFormat is built per call, since the class is not thread-safe; it uses
		// the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		return CheckUtils.isPhoneNumberValid(mobile);
	}

	/**
	 * 小写16进制的MD5
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0-255, so byte -1 prints as ff; the 16-byte
				// digest becomes 32 lowercase characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	public static int dip2px(float dpValue) {
		float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把图片以PNG保存到path，需要时创建目录
	 */
	public static void saveMyBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		// Missing parent directories are created; existing ones are left as they are.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			LogUtils.printLogHurley(Log.ERROR, null, LogUtils.getErrorMessage(e));
		}
	}

	/**
	 * 设置TextView上方的图片
	 */
	public static void setDrawableTop(Resources res, TextView textView, int resId) {
		Drawable drawable = res.getDrawable(resId);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its own minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * 显示"网络不给力"提示，点刷新按钮交给listener
	 */
	public static void initNetWorkTipInfo(TipInfoLinearLayout tipInfoLinearLayout, View.OnClickListener listener) {
		tipInfoLinearLayout.setTipInfo(R.string.comm_network_tip);
		tipInfoLinearLayout.setTipRemark(R.string.comm_network_tip_info);
		tipInfoLinearLayout.setTipRefreshButtonText(R.string.comm_network_reconnection);
		// Only the refresh button's listener is set here; showing and hiding the tip is left to
		// the caller.
		tipInfoLinearLayout.getRefreshButton().setOnClickListener(listener);
	}
}
