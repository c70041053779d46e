/*
 * Menu screen that links its help, about, legal, contact, social and website controls to Intents
 * and shows the installed app's version. onCreate binds the views, makes this activity the one
 * click listener for all of them, and picks the email label's language from the locale code held
 * by MyApplication. onClick switches on the clicked view's id to finish, open another screen,
 * dial, compose an email or open a web page. The static version helpers read the package's own
 * PackageInfo from any Context.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.rgb.R;

public class MenuActivity extends Activity implements View.OnClickListener{
    
  ImageView	btn_back_new,btn_menu;//返回 菜单
  TextView txt_help,txt_about,txt_legal,txt_com,txt_version;//Help/About/Legal/Website/Version
  ImageButton	btn_facebook,btn_twitter;// Twitter Facebook
  Button  btn_email,btn_call;//Email/Call

	
	MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires the title bar to be removed before setContentView installs
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(R.layout.activity_menu);
       
		btn_menu = (ImageView) findViewById(R.id.btn_menu);
		btn_back_new = (ImageView) findViewById(R.id.btn_back_new);
		txt_about=(TextView) findViewById(R.id.txt_about);
		txt_help=(TextView) findViewById(R.id.txt_help);
        txt_version=(TextView) findViewById(R.id.txt_version);
        btn_facebook = (ImageButton) findViewById(R.id.btn_facebook);
        btn_twitter = (ImageButton) findViewById(R.id.btn_twitter);
		txt_legal=(TextView) findViewById(R.id.txt_legal);
        txt_com=(TextView) findViewById(R.id.txt_com);
		btn_email=(Button)findViewById(R.id.btn_email);
		btn_call=(Button)findViewById(R.id.btn_call);
		
		// One listener serves every control, and onClick tells them apart by view id, so a new
		// control needs both a setOnClickListener call and a case there.
		btn_back_new.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		txt_about.setOnClickListener(this);
		txt_help.setOnClickListener(this);
		txt_legal.setOnClickListener(this);
        txt_com.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		  application = (MyApplication) this.getApplication();
          String version=getVersionName(this);
        txt_version.setText("Version "+version);
        btn_facebook.setOnClickListener(this);
        btn_twitter.setOnClickListener(this);
       btn_menu.setOnClickListener(this);
        // Html.fromHtml renders the bold tag and the line break, so the call button shows its
        // hours on a second line; unlike the email label, this label is not localized.
        btn_call.setText(Html.fromHtml(" <b>Call </b>Customer Service"+" <Br />"+"8:00am-5:00pm CST"));
        btn_email.setText(Html.fromHtml(" <b>Email</b> Customer Service"));
        // language is the ISO code MyApplication reads from the default locale at startup; German
        // is checked first, then French, and any other code keeps the English email label set just
        // above.
        String language=((MyApplication)getApplication()).language;
        if(language.contains("de"))
        {
            btn_email.setText(Html.fromHtml("<b>Email</b> Kundenservice"));
        }
        else if(language.contains("fr"))
        {
            btn_email.setText(Html.fromHtml(" <b>Email</b> service consommateurs"));
        }
 }
    
	@Override
	public void onClick(View view) {
        // Built before the switch and shared by the about and legal cases, whose launches differ
        // only in the action string, "about" or "notice".
        Intent intent = new Intent(this, OtherActivity.class);
		switch (view.getId()) {
		case R.id.btn_back_new:
			finish();
			break;
        case R.id.btn_menu:
           Intent intent2 = new Intent(this, MenuActivity.class);
            startActivity(intent2);
            break;
		case R.id.txt_help:
			Intent intent1 = new Intent(this, Help1Activity.class);
			startActivity(intent1);
			break;
		case R.id.txt_about:
			intent.setAction("about");
			startActivity(intent);
			break;
		case R.id.txt_legal:
			intent.setAction("notice");
			startActivity(intent);
			break;
		case R.id.btn_call:
			 // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			 // start the call.
			 call("15555550100");
			break;
		case R.id.btn_email:
		    Uri uri = Uri.parse("mailto:support@vendor.example");
		    // ACTION_SENDTO with a mailto Uri limits the handlers to email apps, and the chooser
		    // is titled with the email_App string.
		    Intent it = new Intent(Intent.ACTION_SENDTO,uri);
		    String subject="";
		    String body="";
		    String theme = this.getResources().getString(R.string.theme); 
		    String email_App=this.getResources().getString(R.string.email_App);

		    it.putExtra(Intent.EXTRA_SUBJECT, subject); 
		    it.putExtra(Intent.EXTRA_TEXT, body); 
		    startActivity(Intent.createChooser(it,  email_App)); 
		    break;
        case R.id.btn_facebook:
            Intent intent_facebook = new Intent();
            // A VIEW action with a web Uri lets the browser, or any app that claims the link, open
            // the page; the twitter and website cases use the same pattern.
            intent_facebook.setAction("android.intent.action.VIEW");
            Uri content_url_facebook = Uri.parse("https://www.facebook.com/ExampleVendor");
            intent_facebook.setData(content_url_facebook);
            startActivity(intent_facebook);
            break;
        case R.id.btn_twitter:
            Intent intent_twitter = new Intent();
            intent_twitter.setAction("android.intent.action.VIEW");
            Uri content_url_twitter = Uri.parse("https://twitter.com/ExampleVendor");
            intent_twitter.setData(content_url_twitter);
            startActivity(intent_twitter);
            break;
        case R.id.txt_com:
            Intent intent_com = new Intent();
            intent_com.setAction("android.intent.action.VIEW");
            Uri content_url_com = Uri.parse("http://www.vendor.example");
            intent_com.setData(content_url_com);
            startActivity(intent_com);
            break;
		}
	}

	private void call(String num) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + num));
		// FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task rather than on this activity's
		// back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }


    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }
    /**
     * Looks up the PackageInfo of the Context's own package; any exception is printed and null is
     * returned instead of being thrown.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }
}
