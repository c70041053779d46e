/*
 * A RelativeLayout that inflates the as layout into itself and exposes the ImageView with id led
 * through getImageView.
 */
package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallador.rgb.R;

public class MyAs extends RelativeLayout {
	ImageView image;
	float x;
	float y;

	public MyAs(Context context) {
		super(context);
		init(context);
	}

	public MyAs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyAs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Passing true attaches the inflated views to this layout, so the returned view is this layout
	 * and the lookup finds the image.
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.as, this,
				true);

		image = (ImageView) view.findViewById(R.id.led);
	}

	public ImageView getImageView() {
		return image;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Writes a fixed message to standard output on every draw pass, after the normal drawing.
		System.out.println("\u05b4\ufffd\u0438\ufffd\ufffd\ufffd\u04b3\ufffd\ufffd");
	}
}
