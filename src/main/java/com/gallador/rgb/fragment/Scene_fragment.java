/*
 * Shows nine scene buttons and sends the chosen scene over LeService to one light or to a list of
 * lights. onCreateView reads the host activity's intent extras: Action "one" targets the light
 * keyed by IMGVIEW_ID, and Action "all" targets the addresses in "Address". Every button shares
 * the same click logic, which builds a 7-byte command and then highlights only the pressed button
 * through setbackground. When the fragment is opened for one light whose ledinfo mode is 5, that
 * light's current scene starts highlighted, and the highlighted button is kept for clean().
 */
package com.gallador.rgb.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.Scence;

import java.util.ArrayList;

public class Scene_fragment extends Fragment {
    MyApplication application ;
    private Scence btnScene1;
    private Scence btnScene2;
    private Scence btnScene3;
    private Scence btnScene4;
    private Scence btnScene5;
    private Scence btnScene6;
    private Scence btnScene7;
    private Scence btnScene8;
    private Scence btnScene9;
    private static final String TAG = "MyLog";
    private int imgVid;
    /**
     * Buttons in scene order 1 to 9; setbackground clears all of them before highlighting one.
     */
    Scence[] btn = new Scence[9];
    /**
     * Set from the intent's "Action" extra; the click handler calls equals on it, so it has to be
     * non-null by the time a button is pressed.
     */
    String action = "";
    /**
     * Target addresses for "all"; it stays null for any other action.
     */
    ArrayList<String> address = null;
    /**
     * Last highlighted button. onCreateView writes it as this.view because its local view hides
     * this field.
     */
    Scence view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, null) ;
        application = (MyApplication) getActivity().getApplication();
        Bundle bundle = getActivity().getIntent().getExtras();
        action = bundle.getString("Action",null);

        // finish only asks the activity to close; the rest of this method still runs, which is why
        // the highlight check below tests action for null again.
        if(action == null) {
            getActivity().finish();
        }
        else if(action.equals("one")){
            imgVid = bundle.getInt(Main2Activity.IMGVIEW_ID,0);
            Log.d(TAG,"imgVid---->"+imgVid);
            // getInt returns the default 0 when the key is absent, so 0 is taken to mean no light
            // id.
            if(imgVid ==0){
                Toast.makeText(getActivity(),"Unknown Error ",Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
        else if(action.equals("all")){
            address = bundle.getStringArrayList("Address");
        }



        btnScene1 = (Scence) view.findViewById(R.id.buttonScene1Id);
        btnScene2 = (Scence) view.findViewById(R.id.buttonScene2Id);
        btnScene3 = (Scence)view.findViewById(R.id.buttonScene3Id);
        btnScene4 = (Scence)view.findViewById(R.id.buttonScene4Id);
        btnScene5 = (Scence)view.findViewById(R.id.buttonScene5Id);
        btnScene6 = (Scence)view.findViewById(R.id.buttonScene6Id);
        btnScene7 = (Scence)view.findViewById(R.id.buttonScene7Id);
        btnScene8 = (Scence)view.findViewById(R.id.buttonScene8Id);
        btnScene9 = (Scence)view.findViewById(R.id.buttonScene9Id);

        btnScene1.setText(R.string.p1);
        btnScene2.setText(R.string.p2);
        btnScene3.setText(R.string.p3);
        btnScene4.setText(R.string.p4);
        btnScene5.setText(R.string.p5);
        btnScene6.setText(R.string.p6);
        btnScene7.setText(R.string.p7);
        btnScene8.setText(R.string.p8);
        btnScene9.setText(R.string.p9);

        btn[0] = btnScene1;
        btn[1] = btnScene2;
        btn[2] = btnScene3;
        btn[3] = btnScene4;
        btn[4] = btnScene5;
        btn[5] = btnScene6;
        btn[6] = btnScene7;
        btn[7] = btnScene8;
        btn[8] = btnScene9;
        // Each button gets its own listener instance, but all behave the same, switching on the
        // clicked view's id.
        btnScene1.setOnClickListener(new OnButtonClickListener());
        btnScene2.setOnClickListener(new OnButtonClickListener());
        btnScene3.setOnClickListener(new OnButtonClickListener());
        btnScene4.setOnClickListener(new OnButtonClickListener());
        btnScene5.setOnClickListener(new OnButtonClickListener());
        btnScene6.setOnClickListener(new OnButtonClickListener());
        btnScene7.setOnClickListener(new OnButtonClickListener());
        btnScene8.setOnClickListener(new OnButtonClickListener());
        btnScene9.setOnClickListener(new OnButtonClickListener());

        // 高亮当前场景
        if(action != null && action.equals("one") &&  LeService.ledinfo.get(imgVid).getMode() == 5)
        {
            int i = LeService.ledinfo.get(imgVid).getScene();
            switch(i) {
                case 1:
                    btnScene1.setB(R.drawable.scence_background2);
                    this.view = btnScene1;

                    break;
                case 2:
                    btnScene2.setB(R.drawable.scence_background2);
                    this.view = btnScene2;
                    break;
                case 3:
                    btnScene3.setB(R.drawable.scence_background2);
                    this.view = btnScene3;
                    break;
                case 4:
                    btnScene4.setB(R.drawable.scence_background2);
                    this.view = btnScene4;

                    break;
                case 5:
                    btnScene5.setB(R.drawable.scence_background2);
                    this.view = btnScene5;
                    break;
                case 6:
                    btnScene6.setB(R.drawable.scence_background2);
                    this.view = btnScene6;
                    break;
                case 7:
                    btnScene7.setB(R.drawable.scence_background2);
                    this.view = btnScene7;
                    break;
                case 8:
                    btnScene8.setB(R.drawable.scence_background2);
                    this.view = btnScene8;
                    break;
                case 9:
                    btnScene9.setB(R.drawable.scence_background2);
                    this.view = btnScene9;
                    break;
            }
        }

        return view;
    }
    /**
     * Builds a filter holding only LeService's disconnect action.
     */
    private IntentFilter makeLeServiceUpdateIntentFilter() {

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(LeService.ACTION_DISCONNECTED);

        return intentFilter;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Re-applies the highlight background to the remembered button; nothing happens when no button
     * was highlighted.
     */
    public void clean()
    {
        super.onResume();
       if(view != null)
       {
           view.setB(R.drawable.scence_background2);
       }

        Log.d(TAG,"onResume");
    }

    public void fromBroadcastReceivere(byte[] data) {


    }

    /**
     * Calling setB(0) on every button before highlighting the given one keeps at most one button
     * highlighted.
     */
    private   void setbackground(Scence scene)
    {

        System.out.println("切换状态");
        for(Scence s: btn)
        {
            s.setB(0);
        }
        scene.setB(R.drawable.scence_background2);

    }
    private class OnButtonClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            int v = view.getId();
            // Command layout: byte 0 is -6 (0xFA as a signed byte), byte 1 is 0x04, byte 2 is the
            // scene number 1 to 9, and the rest are zero. Pressing scene 3 sends {-6, 4, 3, 0, 0,
            // 0, 0}; an id outside the switch leaves byte 2 at 0.
            byte value[] = new byte[7];


            switch (v) {
                case R.id.buttonScene1Id:
                    value[2] = 0x01;
                    break;
                case R.id.buttonScene2Id:
                    value[2] = 0x02;
                    break;
                case R.id.buttonScene3Id:
                    value[2] = 0x03;
                    break;
                case R.id.buttonScene4Id:
                    value[2] = 0x04;
                    break;
                case R.id.buttonScene5Id:
                    value[2] = 0x05;
                    break;
                case R.id.buttonScene6Id:
                    value[2] = 0x06;
                    break;
                case R.id.buttonScene7Id:
                    value[2] = 0x07;
                    break;
                case R.id.buttonScene8Id:
                    value[2] = 0x08;
                    break;
                case R.id.buttonScene9Id:
                    value[2] = 0x09;
                    break;
            }

            value[0] = -6;
            value[1] = 0x04;
            value[3] = 0;
            value[4] = 0;
            value[5] = 0;
            value[6] = 0;

                // For "one", the command goes to the light keyed by imgVid; for "all", the same
                // array is written once per address, in list order.
                if(action.equals("one") )
                {
                    application.mLeService.writeValueToPeripheral(imgVid,value);

                }
                else if(action.equals("all"))
                {
                    for(String addr:address)
                    {
                        System.out.println("这是一个没有结果");
                        application.mLeService.writeValueToPeripheral(addr,value);
                    }
                }

                if(address != null)
                {
                    System.out.println("长度"+address.size());
                }
                else
                    System.out.println("长度空值");
            // The cast holds because this listener is attached only to the nine Scence buttons.
            // The pressed button is remembered for clean() and becomes the only highlighted one.
            Scence b = (Scence) view;
            Scene_fragment.this.view = b;
            setbackground(b);


        }


    }
}
