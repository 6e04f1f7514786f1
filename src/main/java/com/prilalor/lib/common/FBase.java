package com.prilalor.lib.common;

import android.support.v4.app.Fragment;

/**
 * 页签Fragment的基类
 * <p>
 * The pager's page-change listener calls show() on the selected page and hide() on the others.
 */
public class FBase extends Fragment {
	/**
	 * 在ViewPager中的位置
	 */
	public int index;

	/**
	 * 页签被选中时调用
	 */
	public void show() {
	}

	/**
	 * 页签离开时调用
	 */
	public void hide() {
	}
}
