/*
 * ListView that measures itself tall enough for all of its rows, so that a surrounding ScrollView
 * scrolls it as a whole.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 不滚动的ListView：按全部内容的高度测量，可放在ScrollView里
 */
public class VNoScrollListView extends ListView {

	public VNoScrollListView(Context context) {
		super(context);
	}

	public VNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec becomes AT_MOST with a huge size; the shift by two keeps the size clear
		// of the two mode bits of the MeasureSpec.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
