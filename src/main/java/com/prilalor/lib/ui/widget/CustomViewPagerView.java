/*
 * ViewPager that ignores touch swipes while scrollable is false, and that defers measuring of
 * pages added during its own measure pass.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可关闭滑动翻页的ViewPager。默认不能滑动，只由代码（如底部标签）切换页面。
 */
public class CustomViewPagerView extends ViewPager {
	/**
	 * Nothing here ever sets this to true, so pages change only through calls such as
	 * setCurrentItem.
	 */
	private boolean scrollable = false;
	/** 正在onMeasure：这时加入的页面由onMeasure随后统一测量 */
	private boolean measuring = false;

	public CustomViewPagerView(Context context) {
		super(context);
	}

	public CustomViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuring = false;
	}

	/**
	 * 测量中加入的页面不立即测量：页面里若还有用同一个FragmentManager的ViewPager，
	 * 立即测量会在Fragment事务执行中再次执行事务（Recursive entry to executePendingTransactions）。
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (measuring) {
			// addViewInLayout attaches the child without requesting a new layout, so the measure
			// pass already under way measures it.
			addViewInLayout(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrollable false the base class never sees the event, so a swipe neither starts
		// paging nor is consumed.
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
