/*
 * Title bar with a message icon on the left and three tab labels in the centre, inflated from
 * widget_title_six into this RelativeLayout. Unlike TitleFourView it reads no XML text attributes:
 * the labels' text and which one is selected are left to the caller through the getters. One
 * listener from setmOnClickListener receives clicks on the left area and on all three tabs, so it
 * must switch on the view id.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalor.lib.R;

/**
 * 标题栏：左边消息图标（点击区 tv_left，图标 iv_left），中间三个切换标签
 * （tv_center_one / tv_center_two / tv_center_three，选中的标签由调用者 setSelected）。
 */
public class TitleSixView extends RelativeLayout {
	private View tvLeft;
	private ImageView ivLeft;
	private TextView tvCenterOne;
	private TextView tvCenterTwo;
	private TextView tvCenterThree;

	public TitleSixView(Context context) {
		this(context, null);
	}

	public TitleSixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() == null) {
			setBackgroundResource(R.color.c_1a9ef2);
		}
		LayoutInflater.from(context).inflate(R.layout.widget_title_six, this, true);
		tvLeft = findViewById(R.id.tv_left);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		tvCenterOne = (TextView) findViewById(R.id.tv_center_one);
		tvCenterTwo = (TextView) findViewById(R.id.tv_center_two);
		tvCenterThree = (TextView) findViewById(R.id.tv_center_three);
	}

	/**
	 * 消息图标和三个标签的点击事件
	 * 
	 * @param listener
	 */
	public void setmOnClickListener(View.OnClickListener listener) {
		// The icon iv_left gets no listener of its own; clicks are taken by the tv_left area.
		tvLeft.setOnClickListener(listener);
		tvCenterOne.setOnClickListener(listener);
		tvCenterTwo.setOnClickListener(listener);
		tvCenterThree.setOnClickListener(listener);
	}

	public ImageView getIvLeft() {
		return ivLeft;
	}

	public TextView getTvCenterOne() {
		return tvCenterOne;
	}

	public TextView getTvCenterTwo() {
		return tvCenterTwo;
	}

	public TextView getTvCenterThree() {
		return tvCenterThree;
	}
}
