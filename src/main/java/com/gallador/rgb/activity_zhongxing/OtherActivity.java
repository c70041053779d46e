/*
 * Shows one static help, about or notice page by setting the background image of the root layout.
 * The page is chosen by the action string of the launching intent. The language string copied from
 * MyApplication picks German or French images for the about and notice pages. The notice page's
 * text link relaunches this same activity with action "notice1", which hides that link and a
 * divider view. The back button finishes the screen, while the menu button opens MenuActivity on
 * top of it.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallador.rgb.R;

public class OtherActivity extends Activity implements View.OnClickListener {

    ImageView btn_back_new;
    ImageView btn_menu;
    RelativeLayout linear;
    /**
     * Empty until onCreate copies the application's language; it is tested with contains, so any
     * string containing "de" or "fr" matches.
     */
    String language = "";
    TextView txt_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_other);
        Intent intent = getIntent();
        String action = intent.getAction();
        linear = (RelativeLayout) findViewById(R.id.linear);
        txt_version = (TextView) findViewById(R.id.txt_version);
        txt_version.setText("Version " + getVersionName(OtherActivity.this));
        MyApplication mApplication = (MyApplication) getApplication();
        // Read once per creation, so a later change to the application's language only shows after
        // the screen is created again.
        language = mApplication.language;
        // The action string selects the page; an action that matches no case leaves the layout's
        // own background.
        switch (action) {
            case "how_1":
                linear.setBackgroundResource(R.mipmap.how_1);
                break;
            case "how_2":
                linear.setBackgroundResource(R.mipmap.how_2);
                break;
            case "how_3":
                linear.setBackgroundResource(R.mipmap.how_3);

                break;
            case "how_4":
                linear.setBackgroundResource(R.mipmap.how_4);

                break;
            case "how_5":
                linear.setBackgroundResource(R.mipmap.how_5);

                break;
            case "how_6":
                linear.setBackgroundResource(R.mipmap.how_6);

                break;
            case "how_7":
                linear.setBackgroundResource(R.mipmap.how_7);

                break;
            case "about":
                // The default image is set first and then replaced for German or French; "de" is
                // tested before "fr", so a string such as "de-fr" gets the German image.
                linear.setBackgroundResource(R.mipmap.about);
                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.about_de);

                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.about_rf);
                }
                break;
            case "notice":
                linear.setBackgroundResource(R.mipmap.notice);
                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.notice_de);

                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.notice_rf);
                }
                // Only the notice page wires up this text view as a link.
                TextView txt_notice = (TextView) findViewById(R.id.txt_notice);
                txt_notice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a new instance of this activity on top instead of changing the
                        // page in place, so going back returns to the notice page.
                        Intent intent = new Intent(OtherActivity.this,
                                OtherActivity.class);
                        // Handled by the "notice1" case below, which shows the follow-up image.
                        intent.setAction("notice1");
                        startActivity(intent);
                    }
                });

                break;
            case "notice1":
                linear.setBackgroundResource(R.mipmap.notice1);
                TextView txt_rr = (TextView) findViewById(R.id.txt_notice);
                // INVISIBLE hides the link but keeps its space in the layout, so the background
                // image is not shifted.
                txt_rr.setVisibility(View.INVISIBLE);
                View view_rr = findViewById(R.id.view_xx);
                view_rr.setVisibility(View.INVISIBLE);
                break;
        }
        btn_menu = (ImageView) findViewById(R.id.btn_menu);
        btn_back_new = (ImageView) findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two header buttons are registered with this listener, and each one has its own
        // case.
        switch (v.getId()) {
            case R.id.btn_back_new:
                finish();
                break;

            case R.id.btn_menu:
                Intent intent = new Intent(OtherActivity.this,
                        MenuActivity.class);
                // The menu does not finish this screen, so returning from the menu lands back
                // here.
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取包信息
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            // Looks up the running app's own package by its name.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            // On failure the stack trace is printed and pi stays null.
            e.printStackTrace();

        }

        return pi;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        // Reads the versionName string from the package info found above.
        return getPackageInfo(context).versionName;
    }
}
