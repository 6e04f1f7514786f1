/*
 * GridView that measures itself tall enough for all of its rows, so that a surrounding ScrollView
 * or list item scrolls it as a whole.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容的高度测量，可放在ScrollView或列表项里
 */
public class VNoScrollGridView extends GridView {

	public VNoScrollGridView(Context context) {
		super(context);
	}

	public VNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is replaced by AT_MOST with a very large size; MeasureSpec keeps the
		// mode in the top two bits, so the size is shifted right by two to fit the remaining 30.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
