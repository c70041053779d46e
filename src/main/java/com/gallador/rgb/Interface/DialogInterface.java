package com.gallador.rgb.Interface;

import android.widget.EditText;

/**
 * The save and cancel buttons of MyDialog.
 */
public interface DialogInterface {
	void save(EditText ed);

	void cancel();
}
