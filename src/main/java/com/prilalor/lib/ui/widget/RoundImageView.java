/*
 * Clips drawing to the view's bounds with 6dp rounded corners.
 */
package com.prilalor.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：把图片四角裁成圆角
 */
public class RoundImageView extends ImageView {
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 圆角半径 6dp
		float radius = 6 * getResources().getDisplayMetrics().density;
		// The rectangle covers the full view. Example: at a display density of 2.0 the corner
		// radius is 12 px.
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// save and restore confine the clip to this image draw, so later drawing on the same
		// canvas is not clipped.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
