/*
 * Shows six scene buttons and, on a tap, sends a seven-byte packet naming the chosen scene, then
 * highlights that button. The launching activity's intent extras choose the target. "Action" of
 * "one" with an image-view ID writes to one device. "all" with an "Address" string list writes to
 * each listed address. A missing action, or "one" with ID 0, finishes the activity. In "one" mode
 * the device record in LeService.ledinfo can preselect a button, and the field view remembers the
 * highlighted button for clean().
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

public class Scene_fragment_6 extends Fragment {
    private static final String TAG = "MyLog";
    private Scence btnScene1,btnScene2,btnScene3,btnScene4,btnScene5,btnScene6;
    /**
     * Buttons in scene order, index = scene number minus 1, so setbackground can clear every
     * button before highlighting one.
     */
    Scence[] btn = new Scence[6];
    MyApplication application;
    /**
     * Decides routing for every click: "one" sends to imgVid, "all" sends to each entry of
     * address.
     */
    String action = "";
    private int imgVid;
    ArrayList<String> address = null;
    /**
     * Currently highlighted button; null until a saved scene is restored or a button is clicked.
     */
    Scence view = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_scene6, null);
        application = (MyApplication) getActivity().getApplication();

        //接收第一个界面传过来的值
        Bundle bundle = getActivity().getIntent().getExtras();
        // The default is null, so an absent extra takes the finish branch; finish() does not end
        // this method, and the layout is still built and returned.
        action = bundle.getString("Action",null);
        if(action == null){
            getActivity().finish();
        }else if(action.equals("one")){
            // 0 is the default when the extra is missing, so it is treated as no valid ID.
            imgVid = bundle.getInt(Main2Activity.IMGVIEW_ID,0);
            Log.d(TAG,"imgVid---->"+imgVid);
            if(imgVid == 0 ){
                Toast.makeText(getActivity(),"ID 错误",Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }else if (action.equals("all")){
            address = bundle.getStringArrayList("Address");

        }

        btnScene1 = (Scence) view.findViewById(R.id.buttonScene1Id);
        btnScene2 = (Scence) view.findViewById(R.id.buttonScene2Id);
        btnScene3 = (Scence) view.findViewById(R.id.buttonScene3Id);
        btnScene4 = (Scence) view.findViewById(R.id.buttonScene4Id);
        btnScene5 = (Scence) view.findViewById(R.id.buttonScene5Id);
        btnScene6 = (Scence) view.findViewById(R.id.buttonScene6Id);

        btnScene1.setText(R.string.p1);
        btnScene2.setText(R.string.p2);
        btnScene3.setText(R.string.p3);
        btnScene4.setText(R.string.p4);
        btnScene5.setText(R.string.p5);
        btnScene6.setText(R.string.p6);

        // Filled after the buttons are looked up, so setbackground never sees null entries.
        btn[0] = btnScene1;
        btn[1] = btnScene2;
        btn[2] = btnScene3;
        btn[3] = btnScene4;
        btn[4] = btnScene5;
        btn[5] = btnScene6;

        // Each button gets its own listener instance; the listener tells buttons apart by view ID,
        // not by instance.
        btnScene1.setOnClickListener(new OnButtonClickListener());
        btnScene2.setOnClickListener(new OnButtonClickListener());
        btnScene3.setOnClickListener(new OnButtonClickListener());
        btnScene4.setOnClickListener(new OnButtonClickListener());
        btnScene5.setOnClickListener(new OnButtonClickListener());
        btnScene6.setOnClickListener(new OnButtonClickListener());
        if ("one".equals(action)){
            // The saved scene is restored only when the stored mode equals 5. Scenes 1 to 6
            // highlight the matching button and record it in view; any other value leaves all
            // buttons plain and view null.
            int mode = LeService.ledinfo.get(imgVid).getMode();
            if ( mode == 5){

                int scene = LeService.ledinfo.get(imgVid).getScene();
                switch (scene){
                    case 1:  btnScene1.setB(R.drawable.scence_background2); this.view=btnScene1; ;break;
                    case 2: btnScene2.setB(R.drawable.scence_background2);this.view=btnScene2;;break;
                    case 3: btnScene3.setB(R.drawable.scence_background2);this.view=btnScene3;;break;
                    case 4: btnScene4.setB(R.drawable.scence_background2);this.view=btnScene4;;break;
                    case 5: btnScene5.setB(R.drawable.scence_background2);this.view=btnScene5;;break;
                    case 6: btnScene6.setB(R.drawable.scence_background2);this.view=btnScene6;;break;
                    default:;
                }

            }

        }
        return view;
    }
public void fromBroadcastReceivere( byte[] value){};

/******************************************广播******************************************/

    /**
     * 创建广播过滤器
     */
    private IntentFilter makeLeServiceUpdateIntentFilter(){
        // Matches only LeService's disconnect action.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LeService.ACTION_DISCONNECTED);
        return  intentFilter;
    }


@Override
public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");
        }

@Override
public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        }
    /**
     * Re-applies the highlight to the remembered button only; other buttons are left as they are.
     */
    public void clean() {
        super.onResume();
        if(view!= null)
        view.setB(R.drawable.scence_background2);
        Log.d(TAG,"onResume");
    }
    private class OnButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Packet layout: byte 0 is 0xfa, byte 1 is 0x04, byte 2 is the scene, bytes 3 to 6 are
            // zero. Tapping the third button sends {0xfa, 0x04, 3, 0, 0, 0, 0}; an ID outside the
            // switch leaves byte 2 at 0.
            byte[] send =  new byte[7];
            Scence view = (Scence) v;
            switch (v.getId()) {
                case R.id.buttonScene1Id:
                    send[2] = 1;
                    break;
                case R.id.buttonScene2Id:
                    send[2] = 2;
                    break;
                case R.id.buttonScene3Id:
                    send[2] = 3;
                    break;
                case R.id.buttonScene4Id:
                    send[2] = 4;
                    break;
                case R.id.buttonScene5Id:
                    send[2] = 5;
                    break;
                case R.id.buttonScene6Id:
                    send[2] = 6;
                    break;
            }
            // The cast is needed because 0xfa (250) is outside byte range; it is stored as -6 with
            // the same bit pattern.
            send[0] = (byte)0xfa;
            send[1] = 0x04;
            send[3] = 0;
            send[4] = 0;
            send[5] = 0;
            send[6] = 0;
            // In "all" mode the same array goes to each address in list order.
            if(action.equals("one")){
                application.mLeService.writeValueToPeripheral(imgVid, send);
            }else if(action.equals("all")){
                for (String add: address) {
                    System.out.println("这是一个没有结果");
                    application.mLeService.writeValueToPeripheral(add, send);
                }
            }

            if(address!=null){
                System.out.println("长度"+address.size());
            }else {
                System.out.println("长度空值");
            }

            // The qualified name is needed because the local view shadows the field.
            Scene_fragment_6.this.view = view;
            setbackground(view);

        }

    }
    /**
     * Clearing all six with setB(0) first keeps exactly one button highlighted after each click.
     */
    private void setbackground(Scence view){
        System.out.println("切换状态");
        for (Scence img : btn) {
            img.setB(0);
        }
        view.setB( R.drawable.scence_background2);

    }

    }
