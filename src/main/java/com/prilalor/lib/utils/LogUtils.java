/*
 * Thin wrappers over android.util.Log.println with a default tag, plus a helper that renders a
 * throwable's full stack trace as a string, which other utilities use to log caught exceptions.
 */
package com.prilalor.lib.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志工具，level为android.util.Log的级别(Log.ERROR等)
 */
public class LogUtils {
	private static final String DEFAULT_TAG = "prilalor";

	public static void printLogHurley(int level, String tag, String msg) {
		// A null or empty tag falls back to DEFAULT_TAG, and String.valueOf turns a null message
		// into the text null rather than passing null on.
		Log.println(level, tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, String.valueOf(msg));
	}

	public static void printLiKai(int level, String tag, String msg) {
		printLogHurley(level, tag, msg);
	}

	/**
	 * 异常的堆栈信息
	 */
	public static String getErrorMessage(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
