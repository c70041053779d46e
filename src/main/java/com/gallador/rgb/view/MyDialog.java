/*
 * Content view for an AlertDialog, with a title, a text field, and cancel and save buttons. Each
 * button reports to the app's DialogInterface and then dismisses the AlertDialog passed to
 * setDialog, so setListener and setDialog must both be called before the buttons are used. Without
 * a listener, presses do nothing and the dialog stays open.
 */
package com.gallador.rgb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallador.rgb.Interface.DialogInterface;
import com.gallador.rgb.R;

public class MyDialog extends LinearLayout implements View.OnClickListener {
	Button btn_cancel, btn_save;
	DialogInterface listener;
	AlertDialog dialog;
	LinearLayout view;

	EditText ed;
	TextView title;

	public MyDialog(Context context) {
		super(context);
		// With this as root, the inflater returns this layout itself, so view and this are the
		// same object.
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mdialog, this);
		init();
	}

	public MyDialog(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// As above, the children attach to this view.
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mdialog, this);
		init();
	}

	public MyDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mdialog, this);
		init();
	}

	private void init() {
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel_dialog);
		btn_save = (Button) view.findViewById(R.id.btn_save_dialog);
		ed = (EditText) view.findViewById(R.id.ed_input);
		title = (TextView) view.findViewById(R.id.txt_title);
		btn_cancel.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	public void setListener(DialogInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_dialog:
			if (listener != null) {
				listener.cancel();
				dialog.dismiss();
			}
			break;
		case R.id.btn_save_dialog:
			if (listener != null) {
				// The EditText itself is handed over, and dismissal waits until save returns, so
				// the listener reads the text first.
				listener.save(ed);
				dialog.dismiss();
			}
			break;
		}
	}

	public void setTitle(String text) {
		this.title.setText(text);
	}

	public void setContent(String text) {
		ed.setText(text);
	}

	public void setDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void setGone() {
		ed.setVisibility(GONE);
	}

	public EditText getEd() {
		return ed;
	}

	public void setInput_Number() {
		ed.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Digits only, at most four characters; setFilters replaces any filters set before.
		ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4)});
	}

}
