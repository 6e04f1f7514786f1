// Stand-in for the map SDK, which is not served here: the app only initializes it, and no map
// is drawn.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
