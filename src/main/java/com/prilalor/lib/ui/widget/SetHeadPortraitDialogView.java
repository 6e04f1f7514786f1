/*
 * Full-width dialog with three choices. One onClick sends album and photograph taps to doConfirm
 * with a type string and sends anything else to doCancel. No choice dismisses the dialog here.
 */
package com.prilalor.lib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.prilalor.lib.R;

/**
 * 设置头像的选择框：从相册选择（"album"）、拍照（"photograph"）、取消
 */
public class SetHeadPortraitDialogView extends Dialog implements View.OnClickListener {
	private ClickListenerInterface clickListenerInterface;

	public SetHeadPortraitDialogView(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_set_head_portrait);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Set after setContentView so the window spans the screen width and is as tall as its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.tv_album).setOnClickListener(this);
		findViewById(R.id.tv_photograph).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every tap does nothing, including a tap on cancel.
		if (clickListenerInterface == null) {
			return;
		}
		if (v.getId() == R.id.tv_album) {
			clickListenerInterface.doConfirm("album");
		} else if (v.getId() == R.id.tv_photograph) {
			clickListenerInterface.doConfirm("photograph");
		} else {
			// Of the three registered views, only tv_cancel reaches this branch.
			clickListenerInterface.doCancel();
		}
	}

	public interface ClickListenerInterface {
		/** operationType：album 相册，photograph 拍照 */
		void doConfirm(String operationType);

		void doCancel();
	}
}
