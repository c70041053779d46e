/*
 * Shows a slider that sets the warm-white level of one LED (action "one", addressed by an id) or
 * of a list of LEDs (action "all", addressed by address strings), and tints a preview image to
 * match. Slider callbacks go through onStopTrackingTouch, which clamps the level, recolors the
 * preview and raises flagOfColorChange. A background polling thread turns that flag into a message
 * on mColorhandler, which sends a 7-byte packet through the application's LeService. handler
 * restores the slider from LeService.ledinfo once per run_one reset, 50 ms after onResume or
 * update(). The slider's max is kept in the "led_info" preferences between views.
 */
package com.gallador.rgb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.SeekBar;

import java.util.ArrayList;

public class Hot_clod_Fragment extends Fragment {
    SeekBar seekbar;
    ImageView ima;
    MyApplication application;
    Bitmap bitmap;
    Bitmap bitmap1;
    Canvas canvas;
    Paint paint;
    /**
     * Slider max saved by onDestroyView under "max" and reloaded in onCreateView; 0 means none was
     * saved yet, and handler then leaves the button where it is.
     */
    float max = 0;
    float[] rgbwData = new float[3];
    /**
     * Set on the UI thread by onStopTrackingTouch and cleared by the polling thread; volatile so
     * each thread sees the other's writes.
     */
    volatile boolean flagOfColorChange = false;
    /**
     * Cleared in onDestroy to end the polling loop.
     */
    volatile boolean run = true;
    float r = 0;
    float g = 0;
    float b = 0;
    float w = 0;
    int imgVid = 0;
    String action = "";
    ArrayList<String> address = null;
    String device_mac;
    boolean wrgb = false;
    /**
     * Becomes 1 once handler has restored the slider; update() sets it back to 0 so the next
     * message restores again.
     */
    int run_one = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_cold, null);
        seekbar = (SeekBar) view.findViewById(R.id.seekbar_hot);
        ima = (ImageView) view.findViewById(R.id.led);
        application = (MyApplication) this.getActivity().getApplication();
        bitmap = ((BitmapDrawable) ima.getDrawable()).getBitmap();
        // Mutable copy that receives each tinted redraw, while bitmap keeps the untinted source.
        bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap1);
        paint = new Paint();
        final Bundle data = getActivity().getIntent().getExtras();
        action = data.getString("Action", null);
        SharedPreferences sp = getActivity().getSharedPreferences("led_info", Context.MODE_PRIVATE);
        max = sp.getFloat("max", 0);
        // Without an action the fragment has no LED to target, so the host activity is closed.
        if (action == null) {
            getActivity().finish();
        } else {

            if (action.equals("one")) {
                 imgVid = data.getInt(Main2Activity.IMGVIEW_ID, 0);
                device_mac = data.getString("device", "no");
            } else if (action.equals("all")) {
                address = data.getStringArrayList("Address");

            }
        }
        // The fourth callback value, named max, arrives in onStopTrackingTouch as w.
        seekbar.setColorChanger(new SeekBar.ColorChanger() {
            @Override
            public void colorchanger(int r, int g, int b, float max, boolean change) {
                onStopTrackingTouch(r, g, b, max, change);

            }
        });

        // Posts message 1 to mColorhandler whenever the flag is set; the 100 ms sleep after each
        // send keeps writes to about ten per second however fast the slider moves. The loop exits
        // once run is false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (run) {
                    if (flagOfColorChange) {
                        System.out.println("color change!!!");
                        flagOfColorChange = false;
                        mColorhandler.sendEmptyMessage(1);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
        return view;
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first message after a reset applies, so later messages don't move a button
            // the user has already moved.
            if (run_one == 1) {
                return;
            }
            if ("all".equals(action)) {
                seekbar.setColors(255, 255, 255, 255, true);
                run_one = 1;
            } else if ("one".equals(action)) {
                // No id was passed, so there is no ledinfo entry to read and run_one stays 0.
                if (imgVid == 0) {
                    return;
                }
                System.out.println("进入这里1111111111");
                if (LeService.ledinfo.get(imgVid).getMode() == 2) {
                    System.out.println("进入这里222222222222");
                    if (max != 0) {
                        System.out.println("max=" + max+"---------W="+(LeService.ledinfo.get(imgVid).getW() & 0xff));
                        if (( LeService.ledinfo.get(imgVid).getW() & 0xff) !=255){
                            // Maps the stored W byte to a slider position: W=128 with max=600
                            // gives 128*600/255 ≈ 301.2. W=255 is skipped, leaving the button
                            // where it was.
                            seekbar.setBtn_X((LeService.ledinfo.get(imgVid).getW() & 0xff) * max / 255);
                        }
                    }
                    // & 0xff reads the stored byte as 0..255 rather than as a signed value.
                    float hotW = LeService.ledinfo.get(imgVid).getW() & 0xff;
                    seekbar.setColorsforHOT(255, 255, 255, hotW , false);

                } else {
                    System.out.println("进入这里333333333");
                    if (max != 0) {
                        System.out.println("max=" + max+"---------W="+(LeService.ledinfo.get(imgVid).getW() & 0xff));
                        if ((LeService.ledinfo.get(imgVid).getW() & 0xff) !=255){
                            seekbar.setBtn_X((LeService.ledinfo.get(imgVid).getW() & 0xff) * max / 255);
                        }
                    }
                    // Mode 4 puts the button at the start and passes 1 as the level.
                    if (LeService.ledinfo.get(imgVid).getMode() == 4) {
                        seekbar.setBtn_X(0);
                        seekbar.setColorsforHOT(255, 255, 255, 1, false);
                    } else {
                        seekbar.setColorsforHOT(255, 255, 255, LeService.ledinfo.get(imgVid).getW() & 0xff, false);
                    }
                }

                run_one = 1;
            }
        }
    };

    @Override
    public void onResume() {
        System.out.println("onResume");
        // The 50 ms delay comes before handler reads the LED state and moves the button.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        super.onResume();


    }

    public void update() {
        // Re-arms handler so the next message restores the slider from the current ledinfo;
        // handler ignores msg.what, so 11 acts like 1.
        run_one = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                    handler.sendEmptyMessage(11);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取到用户移动停止的坐标
     *
     * @param r
     * @param g
     * @param b
     * @param w     暖色
     * @param flagOfColorChange
     */
    public void onStopTrackingTouch(float r, float g, float b, float w, boolean flagOfColorChange) {
        // w becomes the largest of r, g, b and w: r=200, g=150, b=90, w=50 gives 200, which is
        // kept; a result of 230 snaps to 255 and 8 snaps to 0.
        float max = r >  g ? r : g;
        max = max < b ? b : max;
        w = max < w ? w : max;
        if (w >= 220) {
            w = 255;
        } else if (w <= 10) {
            w = 0;
        }
        this.r = r;
        this.g = g;
        this.b = b;
        this.w = w;
        System.out.println("R==" + r + "      G=" + g + "       b =" + b + "           W===" + w);
        // Each channel is scaled by value/127, so 127 keeps the source color, 0 removes the
        // channel and 254 roughly doubles it; alpha is left unchanged.
        float[] matBT = {
                r / 127, 0, 0, 0, 0,
                0, g / 127, 0, 0, 0,
                0, 0, b / 127, 0, 0,
                0, 0, 0, 1, 0};
        //原图根据颜色矩阵的内容改变其颜色
        paint.setColorFilter(new ColorMatrixColorFilter(matBT));
        // Always draws from the untouched bitmap, so tints don't stack across moves.
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        ima.setImageBitmap(bitmap1);
        // The polling thread picks this up and triggers the packet send.
        this.flagOfColorChange = flagOfColorChange;
        if ("one".equals(action)) {
            LeService.ledinfo.get(imgVid).setR((int) r);
        }
        // In "all" mode the entries are marked changed on every call, whatever the flag.
        if (flagOfColorChange && "one".equals(action)) {
            Led_info info = LeService.ledinfo.get(imgVid);
            info.setChange(true);
            LeService.ledinfo.put(imgVid, info);
        } else if ("all".equals(action)) {
            // An address without an id (0) is skipped and the later ones are still marked. imgVid
            // is overwritten here.
            for (String adr : address) {
                imgVid = application.mLeService.getmMapAddressId(adr);
                if (imgVid == 0) {
                    continue;
                }
                Led_info info = LeService.ledinfo.get(imgVid);
                info.setChange(true);
                LeService.ledinfo.put(imgVid, info);
            }
        }
    }

    //用来接收刷新的RGB值
    Handler mColorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // In "one" mode an id of 0 has no device to write to.
            if ("one".equals(action) && imgVid == 0) {
                return;
            }
            if (msg.what == 1) {
                rgbwData[0] = (int) r;
                rgbwData[1] = (int) g;
                rgbwData[2] = (int) b;
                // Packet carries the current w; the (byte) cast keeps the low 8 bits, so 255 is
                // stored as -1.
                byte[] Data = {-6, 0x02, (byte) w, 0x00, 0x00, 0x00, 0x00};
                if ("one".equals(action)) {
                    application.mLeService.writeValueToPeripheral(imgVid, Data);

                } else if ("all".equals(action)) {
                    // Every address in the list gets the same packet.
                    for (String adr : address) {
                        application.mLeService.writeValueToPeripheral(adr, Data);
                    }
                }
                if (address != null) {
                    System.out.println("长度"+address.size());
                } else {
                    System.out.println("长度空值");
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        Log.d("Fragment 1", "onDestroy");
        super.onDestroy();
        // The polling thread started in onCreateView sees this and leaves its loop.
        run = false;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("Fragment 1", "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Fragment 1", "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragment 1", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragment 1", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Fragment 1", "onDestroyView");
        SharedPreferences sp = getActivity().getSharedPreferences("led_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Saved so the next onCreateView can map stored W bytes to slider positions.
        editor.putFloat("max", seekbar.getMax());
        editor.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("Fragment 1", "onDetach");
    }
}
