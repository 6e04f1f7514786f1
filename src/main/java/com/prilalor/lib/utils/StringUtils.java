/*
 * Static string helpers: filling a string resource through the BaseApplication instance and
 * parsing it as HTML, a label followed by black text, blank checks, mapping a business order state
 * to a label resource, creating directories and turning escaped newlines into real ones.
 */
package com.prilalor.lib.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.prilalor.lib.BaseApplication;
import com.prilalor.lib.R;

import java.io.File;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 用value填充字符串资源的%1$s，并按Html解析
	 */
	public static Spanned getHtmlStr(int resId, String value) {
		return Html.fromHtml(BaseApplication.getInstance().getString(resId, value));
	}

	/**
	 * 标签后接黑色的value，如 "服务项目：" + 黑色的服务名
	 */
	public static Spanned getHtmlStrBlack(String label, String value) {
		// Both parts are HTML-encoded, so characters such as < or & show as text; a null value
		// becomes the text null.
		return Html.fromHtml(TextUtils.htmlEncode(label) + "<font color=\"#000000\">"
				+ TextUtils.htmlEncode(String.valueOf(value)) + "</font>");
	}

	/**
	 * null或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		// Unlike TextUtils.isEmpty, a string of only whitespace counts as empty here.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 商家订单状态对应的文字资源：4 已派单，5 服务中，6、7 已完成
	 */
	public static int getOrderStateBusiness(int state) {
		// Every state other than 5, 6 and 7, including unknown ones, maps to the dispatched label.
		switch (state) {
		case 6:
		case 7:
			return R.string.order_state_finish_lbl;
		case 5:
			return R.string.order_state_serving_lbl;
		default:
			return R.string.order_state_dispatched_lbl;
		}
	}

	/**
	 * 创建目录(含上级目录)
	 */
	public static void mkFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 把文字中转义的"\\n"换成换行
	 */
	public static String toNewline(String str) {
		// Replaces the two characters backslash and n, not an existing line break.
		return str.replace("\\n", "\n");
	}
}
