/*
 * TextView whose setMText simply forwards to setText and adds no behavior of its own.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示多行正文的TextView
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置正文
	 * 
	 * @param text
	 */
	public void setMText(CharSequence text) {
		setText(text);
	}
}
