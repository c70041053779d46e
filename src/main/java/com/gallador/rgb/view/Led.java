/*
 * A row widget that inflates led_view into itself and holds a name label and an indicator image.
 * Tapping the label shows whatever Dialog was last passed to setDialog. The password string and
 * the bitmap are plain holders that the widget never reads itself.
 */
package com.gallador.rgb.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class Led extends LinearLayout {
	private Context context;
	public TextView txt_name;
	public ImageView ima_view;

	Bitmap bitmap;
	Dialog dialog;
	/**
	 * Starts empty rather than null, so getPsw returns a non-null value unless setPsw is given
	 * null.
	 */
	String psw = "";

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getPsw() {
		return psw;
	}

	public Led(Context context) {
		super(context);
		init(context);
	}

	public Led(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public Led(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflating with this as root attaches the layout's children here, which is why the
		// findViewById calls below can see them.
		LayoutInflater.from(this.context).inflate(R.layout.led_view, this);
		txt_name = (TextView) findViewById(R.id.led_name);
		ima_view = (ImageView) findViewById(R.id.led_on);
		txt_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is read at tap time, so setDialog may be called before or after
				// layout; until it is set, taps do nothing.
				if (dialog != null) {
					dialog.show();
				}
			}
		});

	}

	public void setText(String string) {
		if (txt_name != null) {
			txt_name.setText(string);
		}
	}

	public void setText(int res) {
		if (txt_name != null) {
			txt_name.setText(res);
		}
	}

	public void setLedColor(Drawable drawable) {
		if (ima_view != null) {
			ima_view.setBackground(drawable);
		}
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public TextView getTextView() {
		if (txt_name != null) {
			return txt_name;
		} else {
			return null;
		}

	}

	public void setTextTag(String b) {
		txt_name.setTag(b);
	}

	public ImageView getImageView() {
		if (ima_view != null) {
			return ima_view;
		} else {
			return null;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
