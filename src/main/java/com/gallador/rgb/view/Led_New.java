/*
 * A card for one light that inflates led_new and turns clicks on its lock, alarm, logo and name
 * views, plus a long press on the logo, into calls on a Led_newOnClicklistener. Each callback
 * carries the led_id and address set earlier, so those setters should run before the card is
 * tapped. Names are localized as they are set, and the rgb bytes and bitmap are only stored for
 * callers.
 */
package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.rgb.Interface.Led_newOnClicklistener;
import com.gallador.rgb.R;

import java.util.Locale;

public class Led_New extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {
	Context context;
	ImageView btn_lock, ima_logo, btn_alarm;
	TextView txt_ledname;
	Bitmap bitmap;
	Led_newOnClicklistener listener;
	String address;
	String name;
	int led_id;
	String psw;

	byte[] rgb;

	/**
	 * For a German or French default locale, the stock names String Light and Light are swapped
	 * for the local word; for example "Light" under "de" becomes "Licht", while "Lamp" stays as
	 * given. The name must not be null.
	 */
	public void setName(String name) {
		if (Locale.getDefault().getLanguage().contains("de")) {
			if (name.equals("String Light") || name.equals("Light")) {
				name = "Licht";
			}
		} else if (Locale.getDefault().getLanguage().contains("fr")) {
			if (name.equals("String Light") || name.equals("Light")) {
				name = "Lumi\u00e8re";
			}
		}
		this.name = name;
		txt_ledname.setText(name);
	}

	/**
	 * Returns the label's text rather than the field, so it reflects the localized result of
	 * setName.
	 */
	public String getName() {
		return txt_ledname.getText().toString();
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setRgb(byte[] rgb) {
		this.rgb = rgb;
	}

	public byte[] getRgb() {
		return rgb;
	}

	public String getAddress() {
		return address;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getPsw() {
		return psw;
	}

	public void setListener(Led_newOnClicklistener listener) {
		this.listener = listener;
	}

	public void setLed_id(int led_id) {
		this.led_id = led_id;
	}

	public int getLed_id() {
		return led_id;
	}

	public void setImageView(int res) {
		ima_logo.setImageResource(res);
	}

	public Led_New(Context context) {
		super(context);
		init(context);
	}

	public Led_New(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context);
	}

	public Led_New(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.led_new, this);
		btn_alarm = (ImageView) findViewById(R.id.btn_alarm);
		btn_lock = (ImageView) findViewById(R.id.btn_lock);
		ima_logo = (ImageView) findViewById(R.id.ima_logo);
		txt_ledname = (TextView) findViewById(R.id.txt_ledname);

		btn_lock.setOnClickListener(this);
		btn_alarm.setOnClickListener(this);
		ima_logo.setOnClickListener(this);
		ima_logo.setOnLongClickListener(this);
		txt_ledname.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {

			// The view id picks the callback; with no listener set, every tap is dropped.
			switch (v.getId()) {
			case R.id.btn_lock:

				listener.LockonClick(led_id, address);
				break;
			case R.id.ima_logo:

				listener.logoonClick(led_id, address);
				break;
			case R.id.btn_alarm:

				listener.AlarmonClick(led_id, address);
				break;
			case R.id.txt_ledname:
				listener.txt_onClick(led_id, address);
				break;
			}

		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setImageBitmap(Bitmap bitmap) {
		ima_logo.setImageBitmap(bitmap);
	}

	public ImageView getImageView() {
		return ima_logo;
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			// Passes the localized name and the rgb array as stored, which is null if setRgb was
			// never called.
			listener.logoonLongClick(led_id, address, name, rgb);
		}
		// Returning false leaves the long press unconsumed, so the framework may still treat the
		// release as a click on the logo.
		return false;
	}

	public void clean(int led_id) {
		this.led_id = 0;

	}

	public void setLockbackground(int id) {
		btn_lock.setBackgroundResource(id);
	}

	public void setAlarm(int id) {
		btn_alarm.setBackgroundResource(id);
	}

	public void setlock(int id) {
		btn_lock.setBackgroundResource(id);
	}

	public void setGone() {
		btn_alarm.setVisibility(GONE);
	}

}
