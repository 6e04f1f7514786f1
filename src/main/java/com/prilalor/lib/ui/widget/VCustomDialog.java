/*
 * Confirmation dialog with no title bar, built from widget_custom_dialog, holding a content text,
 * an OK button whose label can be changed and a cancel button. Both buttons dismiss the dialog
 * before calling the DialogClick passed to the constructor, so the callback may show another
 * dialog or start a screen. The callback is called without a null check, so the constructor
 * argument must not be null.
 */
package com.prilalor.lib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilalor.lib.R;

/**
 * 确认对话框：一段内容，取消和确定两个按钮。点任一按钮对话框都会关闭，再回调DialogClick。
 */
public class VCustomDialog extends Dialog {
	private TextView tvContent;
	private TextView tvOk;
	private DialogClick dialogClick;

	public VCustomDialog(Context context, DialogClick dialogClick) {
		super(context);
		this.dialogClick = dialogClick;
		// requestWindowFeature has to run before setContentView; the platform refuses it once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_custom_dialog);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				VCustomDialog.this.dialogClick.onClick(v);
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				VCustomDialog.this.dialogClick.onCancelClick(v);
			}
		});
	}

	/**
	 * 设置内容
	 * 
	 * @param content
	 */
	public void setCusContent(String content) {
		tvContent.setText(content);
	}

	/**
	 * 设置确定按钮的文字
	 * 
	 * @param title
	 */
	public void setOkTitle(String title) {
		tvOk.setText(title);
	}

	public interface DialogClick {
		/** 点击确定 */
		void onClick(View v);

		/** 点击取消 */
		void onCancelClick(View v);
	}
}
