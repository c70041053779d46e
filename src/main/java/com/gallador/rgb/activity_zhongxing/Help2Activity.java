/*
 * Shows one help page whose background image depends on the action string of the starting intent
 * and on the app language, with buttons to go back, open the menu or start an email. onCreate
 * turns the action "how_1" to "how_7" into a step index 0 to 6. It then sets that step's default
 * image and replaces it with a German or French variant when the language read from MyApplication
 * contains "de" or "fr". The email button label follows the same language test, and onClick
 * dispatches on the id of the tapped view.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gallador.rgb.R;

public class Help2Activity extends Activity implements View.OnClickListener{


    LinearLayout linear;
    Button btn_email;
    /**
     * Copied from MyApplication once in onCreate; every language test below uses contains, not
     * equality.
     */
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help2);


        ImageButton btn_menu;
        ImageButton btn_back_new;

        Intent intent = getIntent();
        String strAction = intent.getAction();

        linear = (LinearLayout) findViewById(R.id.linear);
        btn_menu = (ImageButton) findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(this);
        btn_back_new = (ImageButton) findViewById(R.id.btn_back_new);
        btn_back_new.setOnClickListener(this);


        btn_email = (Button) findViewById(R.id.btn_email);
        btn_email.setOnClickListener(this);
        // English label applied first; it stays for any language that matches neither test below,
        // and fromHtml renders the b tag as bold text.
        Spanned spanned = Html.fromHtml(" <b>Email</b> Customer Service");
        btn_email.setText(spanned);

        language = ((MyApplication) getApplication()).language;

        // "de" is tested before "fr", so a value containing both gets the German text and images.
        if (language.contains("de")) {
            btn_email.setText(Html.fromHtml("<b>Email</b> Kundenservice"));
        } else if (language.contains("fr")) {
            btn_email.setText(Html.fromHtml(" <b>Email</b> service consommateurs"));
        }



        // Stays -1 when the action matches none of the seven strings, and the second switch has no
        // case for -1, so the layout's own background is kept. The intent must carry a non-null
        // action, because a switch on a null String throws NullPointerException.
        int step = -1;
        switch (strAction) {
            case "how_1":
                step = 0;
                break;

            case "how_2":
                step = 1;
                break;

            case "how_3":
                step = 2;
                break;
            case "how_4":
                step = 3;
                break;
            case "how_5":
                step = 4;
                break;
            case "how_6":
                step = 5;
                break;
            case "how_7":
                step = 6;
                break;

        }

        // Each case sets the default image first and overwrites it only for a matching language;
        // step 3 has no language variants and always shows the same image.
        switch (step) {
            case 0:
                linear.setBackgroundResource(R.mipmap.how_1);
                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.how_de1);
                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.how_rf1);
                }
                break;
            case 1:
                linear.setBackgroundResource(R.mipmap.how_2);

                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.how_de2);
                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.how_rf2);
                }
                break;
            case 2:
                linear.setBackgroundResource(R.mipmap.how_3);

                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.how_de3);
                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.how_rf3);
                }
                break;
            case 3:
                linear.setBackgroundResource(R.mipmap.how_4);
                break;
            case 4:
                linear.setBackgroundResource(R.mipmap.how_5);
                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.how_de5);
                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.how_rf5);
                }
                break;
            case 5:
                linear.setBackgroundResource(R.mipmap.how_6);
                if (language.contains("de")) {
                    linear.setBackgroundResource(R.mipmap.how_de6);
                } else if (language.contains("fr")) {
                    linear.setBackgroundResource(R.mipmap.how_rf6);
                }
                break;

            case 6:
                linear.setBackgroundResource(R.mipmap.how_7);
                if(language.contains("de")){
                    linear.setBackgroundResource(R.mipmap.how_de7);
                }else if(language.contains("fr")){
                    linear.setBackgroundResource(R.mipmap.how_rf7);
                }
                break;

        }


    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Dispatches on view id; any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.btn_back_new:
                finish();
                break;

            case R.id.btn_menu:
                // The menu opens on top of this page, which stays on the back stack.
                intent = new Intent(Help2Activity.this, MenuActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_email:

                // A mailto URI with ACTION_SENDTO limits the choices to apps that handle mailto
                // links; subject and body are passed empty, and the chooser title comes from a
                // string resource.
                Uri uri = Uri.parse("mailto:helpdesk@mail.example");
                Intent intent2 = new Intent(Intent.ACTION_SENDTO, uri);
                String title = getResources().getString(R.string.email_App);
                intent2.putExtra(Intent.EXTRA_SUBJECT, "");
                intent2.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent2, title));
                break;


        }
    }

    private void call(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
