/*
 * Shows a help menu in which each of the seven how buttons opens Help2Activity with an action
 * string naming that button, "how_1" to "how_7", so the next screen knows which topic was picked.
 * The email button opens a chooser for an ACTION_SENDTO mail intent with an empty subject and
 * body. Its label switches to German or French when the application language contains "de" or
 * "fr".
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gallador.rgb.R;

public class Help1Activity extends Activity implements View.OnClickListener {

	Button how_1;
	Button how_2;
	Button how_3;
	Button how_4;
	Button how_5;
	Button how_6;
	Button how_7;
	Button btn_email;
	ImageButton btn_back_new;
	ImageButton btn_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_menu);

		// This second call replaces the layout set just above, so views are looked up in
		// activity_help1.
		setContentView(R.layout.activity_help1);

		how_1 = (Button) findViewById(R.id.how_1);
		how_2 = (Button) findViewById(R.id.how_2);
		how_3 = (Button) findViewById(R.id.how_3);
		how_4 = (Button) findViewById(R.id.how_4);
		how_5 = (Button) findViewById(R.id.how_5);
		how_6 = (Button) findViewById(R.id.how_6);
		how_7 = (Button) findViewById(R.id.how_7);
		btn_email = (Button) findViewById(R.id.btn_email);
		btn_email
				.setText(Html
						.fromHtml(" <b>Email</b> Customer Service"));
		btn_back_new = (ImageButton) findViewById(R.id.btn_back_new);
		
		
		String language = ((MyApplication)getApplication()).language;
		// contains is a substring test; when neither "de" nor "fr" matches, the English label set
		// above remains.
		if(language.contains("de")){
			btn_email.setText(Html.fromHtml("<b>Email</b> Kundenservice"));
		}
		else if (language.contains("fr")){
			btn_email.setText(Html.fromHtml(" <b>Email</b> service consommateurs"));
		}
		
		

		how_7.setOnClickListener(this);
		how_6.setOnClickListener(this);
		how_5.setOnClickListener(this);
		how_4.setOnClickListener(this);
		how_3.setOnClickListener(this);
		how_2.setOnClickListener(this);
		how_1.setOnClickListener(this);
		btn_email.setOnClickListener(this);

		btn_back_new.setOnClickListener(this);

		btn_menu = (ImageButton) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One intent is built on every click, but only the how cases use it, each setting its own
		// action first.
		Intent intent = new Intent(Help1Activity.this, Help2Activity.class);
		switch (v.getId()) {
		case R.id.how_1:
			intent.setAction("how_1");
			startActivity(intent);
			break;
		case R.id.how_2:
			intent.setAction("how_2");
			startActivity(intent);
			break;
		case R.id.how_3:
			intent.setAction("how_3");
			startActivity(intent);
			break;
		case R.id.how_4:
			intent.setAction("how_4");
			startActivity(intent);
			break;
		case R.id.how_5:
			intent.setAction("how_5");
			startActivity(intent);
			break;
		case R.id.how_6:
			intent.setAction("how_6");
			startActivity(intent);
			break;
		case R.id.how_7:
			intent.setAction("how_7");
			startActivity(intent);
			break;
		case R.id.btn_email:
			
			Uri uri = Uri.parse("mailto:support@vendor.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// The chooser title comes from the email_App string, and the subject and text extras
			// are empty.
			String title = getResources().getString(R.string.email_App);
			it.putExtra(Intent.EXTRA_SUBJECT,"");
			it.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(it, title));

			break;
		case R.id.btn_back_new:
			finish();
			break;

		case R.id.btn_menu:
			// Opens MenuActivity on top without closing this screen.
			startActivity(new Intent(Help1Activity.this, MenuActivity.class));
			break;
		}

	}
	/**
	 * Opens the dialer with the number filled in rather than placing the call;
	 * FLAG_ACTIVITY_NEW_TASK starts it as a new task.
	 */
	private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);        
    }


}
