/*
 * Logs every exception that reaches the top of a thread uncaught and prints its stack trace when
 * asked. It then passes the exception on to the default handler that was installed before it.
 * getInstance always returns the same single object, and nothing is installed until init runs,
 * which records the previous handler and puts this one in its place.
 */
package com.example.exceptiondemo;

import android.content.Context;
import android.util.Log;

import com.prilalor.lib.utils.LogUtils;

/**
 * 未捕获异常处理：记录日志后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String tag = "---- CrashHandler ----";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mPrintStackTrace;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理器
	 * @param printStackTrace 是否同时把异常打印到System.err
	 */
	public void init(boolean printStackTrace) {
		mPrintStackTrace = printStackTrace;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logging comes first so the message is written even when the earlier handler ends the
		// process.
		LogUtils.printLogHurley(Log.ERROR, tag, "thread " + thread.getName() + ": " + LogUtils.getErrorMessage(ex));
		if (mPrintStackTrace) {
			ex.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
