/*
 * Variant of TitleFourView that keeps its attribute handling and listener wiring but passes the
 * widget_title_two layout, which adds a message icon; the icon is looked up only after the parent
 * constructor has inflated that layout.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilalor.lib.R;

/**
 * 标题栏：左边消息图标（点击区 tv_left，图标 iv_left），中间标题（tv_center），右边按钮（tv_right）。
 * 布局里用 android:text 写标题，用 android:hint 写右边按钮的文字（不写则不显示右边按钮）。
 */
public class TitleTwoView extends TitleFourView {
	private ImageView ivLeft;

	public TitleTwoView(Context context) {
		this(context, null);
	}

	public TitleTwoView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.widget_title_two);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
	}

	/**
	 * 消息图标
	 */
	public ImageView getIvLeft() {
		return ivLeft;
	}
}
