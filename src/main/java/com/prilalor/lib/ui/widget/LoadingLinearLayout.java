/*
 * Vertical, centered layout holding the inflated loading view; its icon spins while the layout is
 * shown.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilalor.lib.R;

/**
 * 加载中的提示：旋转的图标加文字
 */
public class LoadingLinearLayout extends LinearLayout {
	private ImageView ivLoading;

	public LoadingLinearLayout(Context context) {
		this(context, null);
	}

	public LoadingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// attachToRoot set to true places the layout's views directly inside this LinearLayout,
		// which is why findViewById below finds the icon.
		LayoutInflater.from(context).inflate(R.layout.widget_loading, this, true);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
	}

	/**
	 * 显示并开始转动
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		// A new animation is loaded on every call, so calling show twice restarts the rotation.
		ivLoading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate));
	}

	/**
	 * 停止转动并隐藏
	 */
	public void hide() {
		// The animation is cleared so the icon holds no running animation while the view is gone.
		ivLoading.clearAnimation();
		setVisibility(View.GONE);
	}
}
