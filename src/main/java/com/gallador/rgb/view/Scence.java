/*
 * A FrameLayout that inflates scence_layout into itself and lets callers set the label text, the
 * logo image and the frame's background resource.
 */
package com.gallador.rgb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class Scence extends FrameLayout {
	RelativeLayout frame;
	ImageView logo;
	TextView txt_name;
	View view;

	public Scence(Context context) {
		super(context);
		init(context);
	}

	public Scence(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The four-argument FrameLayout constructor exists only from API 21, which the lint
	 * suppression covers.
	 */
	@SuppressLint("NewApi")
	public Scence(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.scence_layout,
				this, true);
		frame = (RelativeLayout) view.findViewById(R.id.frame);
		logo = (ImageView) view.findViewById(R.id.logo);
		// Looking up on this instead of view finds the same label, because the inflated children
		// are attached here.
		txt_name = (TextView) findViewById(R.id.txt_name);
	}

	public void setText(int resId) {
		txt_name.setText(resId);
	}

	public void setText(String text) {
		txt_name.setText(text);
	}

	public void setSrc(int resId) {
		logo.setImageResource(resId);
	}

	@SuppressLint("ResourceAsColor")
	public void setB(int color) {
		frame.setBackgroundResource(color);
	}

}
