// Stand-in for the analytics library, which is not served here: it only keeps the channel
// the app sets and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
	private static String channel;

	public static void setChannel(String value) {
		channel = value;
	}

	/**
	 * Ignores the context and gives null before setChannel, with no manifest fallback.
	 */
	public static String getChannel(Context context) {
		return channel;
	}
}
