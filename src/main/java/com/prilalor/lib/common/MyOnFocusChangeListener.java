/*
 * Shows the clear icon only when the field gains focus while it holds text, and hides the icon in
 * every other case.
 */
package com.prilalor.lib.common;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框焦点监听：有焦点且有内容时显示清除图标，否则隐藏
 */
public class MyOnFocusChangeListener implements View.OnFocusChangeListener {
	private ImageView mDelImageView;

	public MyOnFocusChangeListener(ImageView delImageView) {
		mDelImageView = delImageView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The text is trimmed, so a field holding only spaces counts as empty; v must be an
		// EditText or the cast throws.
		String text = ((EditText) v).getText().toString().trim();
		if (hasFocus && !"".equals(text)) {
			mDelImageView.setVisibility(View.VISIBLE);
		} else {
			mDelImageView.setVisibility(View.GONE);
		}
	}
}
