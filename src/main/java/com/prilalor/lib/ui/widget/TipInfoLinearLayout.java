/*
 * Vertical, centered panel for empty or error states, showing an image, a message, a remark and a
 * refresh button. Each int setter treats 0 as "hide this part" and any other value as a resource
 * to show. One instance can therefore switch between states by calling the setters again. The
 * refresh button gets no listener here; callers attach one through getRefreshButton.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalor.lib.R;

/**
 * 空数据 / 出错提示：图片、提示文字、备注和刷新按钮
 */
public class TipInfoLinearLayout extends LinearLayout {
	private ImageView ivTipImage;
	private TextView tvTipInfo;
	private TextView tvTipRemark;
	private Button btTipRefresh;

	public TipInfoLinearLayout(Context context) {
		this(context, null);
	}

	public TipInfoLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.widget_tip_info, this, true);
		ivTipImage = (ImageView) findViewById(R.id.iv_tip_image);
		tvTipInfo = (TextView) findViewById(R.id.tv_tip_info);
		tvTipRemark = (TextView) findViewById(R.id.tv_tip_remark);
		btTipRefresh = (Button) findViewById(R.id.bt_tip_refresh);
	}

	/**
	 * 传0的项不显示
	 * 
	 * @param imageResId 图片
	 * @param tipResId 提示文字
	 * @param remarkResId 备注
	 * @param buttonResId 刷新按钮文字
	 */
	public TipInfoLinearLayout(Context context, int imageResId, int tipResId, int remarkResId, int buttonResId) {
		// Goes through the two-argument constructor, so the layout is inflated before the setters
		// touch the views. Example: (ctx, img, tip, 0, 0) shows the image and the message and
		// hides the remark and the button.
		this(context);
		setTipImage(imageResId);
		setTipInfo(tipResId);
		setTipRemark(remarkResId);
		setTipRefreshButtonText(buttonResId);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setTipImage(int resId) {
		// Passing 0 hides the view and leaves its previous image in place, since setImageResource
		// is skipped.
		ivTipImage.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
		if (resId != 0) {
			ivTipImage.setImageResource(resId);
		}
	}

	public void setTipInfo(int resId) {
		tvTipInfo.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
		if (resId != 0) {
			tvTipInfo.setText(resId);
		}
	}

	public void setTipInfo(String text) {
		// Unlike the int version, this always shows the message view, whatever text is given.
		tvTipInfo.setVisibility(View.VISIBLE);
		tvTipInfo.setText(text);
	}

	public void setTipRemark(int resId) {
		tvTipRemark.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
		if (resId != 0) {
			tvTipRemark.setText(resId);
		}
	}

	public void setTipRefreshButtonText(int resId) {
		btTipRefresh.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
		if (resId != 0) {
			btTipRefresh.setText(resId);
		}
	}

	public ImageView getTipImageView() {
		return ivTipImage;
	}

	public TextView getTipRemarkTextView() {
		return tvTipRemark;
	}

	public Button getRefreshButton() {
		return btTipRefresh;
	}
}
