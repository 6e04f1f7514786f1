/*
 * Dialog around any layout, with a transparent window background. It can fill a title TextView and
 * a content TextView, and it forwards clicks on the confirm and cancel views to one listener as
 * "confirm" or "cancel". Neither click dismisses the dialog.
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
 * 通用对话框：内容布局由调用者给出。
 * 只给布局时，确定按钮为 R.id.tv_confirm，取消按钮为 R.id.tv_cancel（没有可不写）。
 */
public class CommonDialogView extends Dialog {
	private ClickListenerInterface clickListenerInterface;

	public CommonDialogView(Context context, int layoutId) {
		// The title and content ids are 0 here, so nothing is filled in and the layout's own text
		// stays.
		this(context, layoutId, R.id.tv_confirm, R.id.tv_cancel, 0, null, 0, null);
	}

	/**
	 * id传0的项不处理
	 * 
	 * @param layoutId 布局
	 * @param confirmId 确定按钮
	 * @param cancelId 取消按钮
	 * @param titleId 标题控件
	 * @param title 标题
	 * @param contentId 内容控件
	 * @param content 内容
	 */
	public CommonDialogView(Context context, int layoutId, int confirmId, int cancelId, int titleId, String title,
			int contentId, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// titleId must name a TextView in the layout; otherwise findViewById returns null or the
		// cast throws.
		if (titleId != 0) {
			((TextView) findViewById(titleId)).setText(title);
		}
		if (contentId != 0) {
			((TextView) findViewById(contentId)).setText(content);
		}
		// A non-zero id that is missing from the layout also gives null, so that button simply
		// gets no listener.
		View confirm = confirmId == 0 ? null : findViewById(confirmId);
		if (confirm != null) {
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setClicklistener can be called after
					// construction.
					if (clickListenerInterface != null) {
						clickListenerInterface.doConfirm("confirm");
					}
				}
			});
		}
		View cancel = cancelId == 0 ? null : findViewById(cancelId);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListenerInterface != null) {
						clickListenerInterface.doCancel("cancel");
					}
				}
			});
		}
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	public interface ClickListenerInterface {
		void doConfirm(String operationType);

		void doCancel(String operationType);
	}
}
