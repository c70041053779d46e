/*
 * Entry screen with two buttons that lead to the guided tips (ShowActivity) or to the control
 * screen (MainActivity3). Each button starts its target and then finishes this screen. The
 * background image is picked from the application's language string.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gallador.rgb.R;

public class SetupActivity extends Activity implements View.OnClickListener{
	Button btn_show;
	Button btn_control;
	String language="";
	MyApplication application ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.setup);
		btn_control=(Button) findViewById(R.id.btn_control);
		btn_show=(Button) findViewById(R.id.btn_show);
		btn_show.setOnClickListener(this);
		btn_control.setOnClickListener(this);
		application = (MyApplication) getApplication();
		language=application.language;
		// "fr" is checked before "de" here, the opposite order from OtherActivity; if neither
		// matches, the layout's default background stays.
		if (language.contains("fr")) {
			findViewById(R.id.linear_setup).setBackgroundResource(R.mipmap.set_up_rf);

		}else if (language.contains("de")) {
			findViewById(R.id.linear_setup).setBackgroundResource(R.mipmap.set_up_de);

		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_show) {
				Intent intent=new Intent(SetupActivity.this,ShowActivity.class);
				startActivity(intent);
				// Finishing after the start keeps this screen off the back stack; ShowActivity's
				// back button creates it again instead.
				finish();

		}
		// This is a separate if rather than else-if, but the ids differ, so at most one branch
		// runs per click.
		if (v.getId()==R.id.btn_control) {
			startActivity(new Intent(SetupActivity.this,MainActivity3.class));
			finish();
		}
	}

}
