/*
 * Untitled loading dialog whose image spins while it is shown. Touches outside the dialog do not
 * close it, while the back key still can, since setCancelable is left at its default.
 */
package com.prilalor.lib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prilalor.lib.R;

/**
 * 加载中对话框：显示时图标转动，点外面不关闭
 */
public class VCustomLoadingDialog extends Dialog {
	private ImageView ivLoading;

	public VCustomLoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
	}

	@Override
	public void show() {
		super.show();
		// The animation starts after super.show(), once the view is on screen, and is started
		// afresh on every show.
		ivLoading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate));
	}
}
