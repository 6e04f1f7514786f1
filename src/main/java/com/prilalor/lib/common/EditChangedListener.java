/*
 * Reduces TextWatcher to a single callback: after each edit it passes the watched EditText and the
 * total text length to ChangedListener, and it ignores the before and during hooks.
 */
package com.prilalor.lib.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框内容变化监听，变化后把输入框和文字长度交给ChangedListener
 */
public class EditChangedListener implements TextWatcher {
	private EditText mEditText;
	private ChangedListener mChangedListener;

	public EditChangedListener(EditText editText, ChangedListener changedListener) {
		mEditText = editText;
		mChangedListener = changedListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// s.length() is the length of the whole text after the edit, not of the changed part. For
		// example, typing one letter into "ab" reports 3.
		mChangedListener.onChange(mEditText, s.length());
	}

	public interface ChangedListener {
		/**
		 * @param editText 内容变化的输入框
		 * @param len 当前文字长度
		 */
		void onChange(EditText editText, int len);
	}
}
