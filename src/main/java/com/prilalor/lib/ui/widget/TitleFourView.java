/*
 * Title bar that inflates a layout holding a left back view, a centre title and a right button
 * into itself. It fills the title from android:text and shows the right button only when
 * android:hint is non-empty. The protected constructor takes the layout, so a subclass can supply
 * another layout with the same ids; the public constructors pass widget_title_four. One listener
 * set through setmOnClickListener serves both side views, so it must tell them apart by view id.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalor.lib.R;

/**
 * 标题栏：左边返回（tv_left），中间标题（tv_center），右边按钮（tv_right）。
 * 布局里用 android:text 写标题，用 android:hint 写右边按钮的文字（不写则不显示右边按钮）。
 */
public class TitleFourView extends RelativeLayout {
	private View tvLeft;
	private TextView tvCenter;
	private TextView tvRight;

	public TitleFourView(Context context) {
		this(context, null);
	}

	public TitleFourView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.widget_title_four);
	}

	/**
	 * @param layout 标题栏布局，含 tv_left、tv_center、tv_right
	 */
	protected TitleFourView(Context context, AttributeSet attrs, int layout) {
		super(context, attrs);
		// A background set in XML or a style is kept; only an unset one gets the default colour.
		if (getBackground() == null) {
			setBackgroundResource(R.color.c_1a9ef2);
		}
		// attachToRoot true adds the layout's children straight to this RelativeLayout, which is
		// why findViewById below finds them; any layout passed in must contain tv_left, tv_center
		// and tv_right.
		LayoutInflater.from(context).inflate(layout, this, true);
		tvLeft = findViewById(R.id.tv_left);
		tvCenter = (TextView) findViewById(R.id.tv_center);
		tvRight = (TextView) findViewById(R.id.tv_right);
		// Index 0 is text and index 1 is hint, in array order. With null attrs both read as null,
		// so the title is cleared and the right button keeps the visibility the layout gives it.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.hint });
		tvCenter.setText(a.getText(0));
		CharSequence right = a.getText(1);
		a.recycle();
		if (!TextUtils.isEmpty(right)) {
			tvRight.setText(right);
			tvRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 左右两边按钮的点击事件
	 * 
	 * @param listener
	 */
	public void setmOnClickListener(View.OnClickListener listener) {
		tvLeft.setOnClickListener(listener);
		tvRight.setOnClickListener(listener);
	}

	public TextView getTvCenter() {
		return tvCenter;
	}

	public TextView getTvRight() {
		return tvRight;
	}
}
