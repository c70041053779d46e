/*
 * Colour-picking fragment that drives one LED device or a list of them, chosen by the launch
 * extras "Action" ("one" or "all"), "type", an image id and "Address". Picker moves set the custom
 * seek bar's colour, and seek bar callbacks reach onStopTrackingTouch. That method tints the
 * preview image, stores r, g and b, and raises flagOfColorChange. A background polling thread sees
 * the flag and posts to mColorhandler, which sends the 0xFA 0x01 RGB packet through LeService.
 * After onResume or update(), handler seeds the seek bar once from the device's stored Led_info,
 * and the seek bar maximum is saved to and restored from the "led_info" preferences.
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
import android.widget.Toast;

import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.data.Led_info;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.ColorPickerView;
import com.gallador.rgb.view.SeekBar;

import java.util.ArrayList;

public class Color_Fragment extends Fragment {

    private final static String TAG = "MyLog";

    ColorPickerView cpv;

    private int imgVid;
    ImageView imaa;
    /**
     * Keeps the polling thread's loop alive; onDestroy clears it so the thread ends.
     */
    volatile boolean run = true;
    /**
     * Static, so it is shared by every instance: onStopTrackingTouch sets it and the polling
     * thread clears it before each send.
     */
    public static volatile boolean flagOfColorChange = false;

    private SeekBar seekBar = null;

    String name = "";


    Context context;


    Bitmap bitmap, bitmap1;
    Canvas canvas;
    Paint paint;

    MyApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_picker, null);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("led_info", Context.MODE_PRIVATE);

        // A value of 0 means no maximum is stored; getMaxChannel then returns 0, and handler falls
        // back to the red default.
        max = sharedPreferences.getFloat("max", 0);

        context = getActivity();

        application = (MyApplication) getActivity().getApplication();


        Bundle bd = getActivity().getIntent().getExtras();
        imgVid = bd.getInt(Main2Activity.IMGVIEW_ID, 0);
        action = bd.getString("Action", null);
        if (action == null)
            getActivity().finish();

        type = bd.getInt("type", 0);
        if (type == 0)
            getActivity().finish();

        System.out.println("Action" + action);
        System.out.println("Action" + action);
        System.out.println("Action" + action);
        System.out.println("Action" + action);
        device_mac = bd.getString("device", "no");

        if ("one".equals(action)) {
            name = bd.getString("name", "");
            Log.d(TAG, "imgVid---->" + imgVid);
            if (imgVid == 0) {
                Toast.makeText(context, "ID 错误", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else if ("all".equals(action)) {
            address = bd.getStringArrayList("Address");
        }

        System.out.println("MainActivity onCreate........");
        // Throttles sends: after posting one message it sleeps 150 ms for type 2 or 3 and 100 ms
        // otherwise, so several flag raises inside that window lead to a single packet carrying
        // the latest r, g and b.
        new Thread(new Runnable() {
            int time = 100;

            @Override
            public void run() {
                while (run) {
                    if (flagOfColorChange) {
                        System.out.println("color change!!!");
                        flagOfColorChange = false;
                        System.out.println("100毫秒一次");
                        if (type == 3 || type == 2) {
                            time = 150;
                        } else {
                            time = 100;
                        }
                        mColorhandler.sendEmptyMessage(1);
                        try {
                            Thread.sleep(time);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

        cpv = (ColorPickerView) view.findViewById(R.id.cpv);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

        imaa = (ImageView) cpv.findViewById(R.id.imaa);
        BitmapDrawable bmpDraw = (BitmapDrawable) imaa.getDrawable();
        bitmap = bmpDraw.getBitmap();

        // A mutable copy is needed because the Canvas draws into it; the original bitmap stays the
        // unfiltered source for each redraw.
        bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        canvas = new Canvas(bitmap1);
        paint = new Paint();


        cpv.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int r, int g, int b) {
                // Pure black from the picker is ignored, so the seek bar keeps its previous
                // colour.
                if (r == 0 && g == 0 && b == 0) return;
                seekBar.setColor(r, g, b);
            }

            @Override
            public void onMoveColor(int r, int g, int b) {
                if (r == 0 && g == 0 && b == 0) return;
                seekBar.setColor(r, g, b);

            }
        });


        seekBar.setColorChanger(new SeekBar.ColorChanger() {
            @Override
            public void colorchanger(int r, int g, int b, float m, boolean flag) {
                System.out.println("R:" + r + " G:" + g + " B:" + b);
                System.out.println("RGB");
                onStopTrackingTouch(r, g, b, flag);
            }
        });


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        System.out.println("onResume");
        super.onResume();

        // Waits 50 ms and then posts to handler, which ignores the message code and seeds the seek
        // bar from the stored device state.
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


    int run_one = 0;

    public void update() {
        // Clearing the guard lets handler apply the stored state again on the posted message.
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

    // Largest of the R, G, B channels, or 0 when no brightness maximum is stored
    public int getMaxChannel(byte[] data) {
        // Bytes 1 to 3 hold R, G and B, and byte 0 is not read; the mask turns signed bytes into 0
        // to 255.
        int r = data[1] & 0xFF;
        int g = data[2] & 0xFF;
        int b = data[3] & 0xFF;
        int w = 0;

        System.out.println("R=" + (data[1] & 0xff) + "  G=" + (data[2] & 0xff) + "   B=" + (data[3] & 0xff));

        if (max != 0) {

            // Example: data {x, 10, 200, 50} with max nonzero gives w = 200.
            w = r > g ? r : g;

            w = w < b ? b : w;
            System.out.println("max=" + max + "---------W=" + (w & 0xff));
        }


        return (w);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


        Log.d("Fragment 1", "onDestroyView");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("led_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved here so the next onCreateView restores the same maximum into max.
        editor.putFloat("max", seekBar.getMax());
        editor.commit();

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Stops the state from being applied more than once per onResume or update() call.
            if (run_one == 1) {
                return;
            }
            if ("all".equals(action)) {
                // In "all" mode there is no single stored state, so the seek bar starts at full
                // red.
                seekBar.setColors(255, 0, 0, 1.0f, true);
                run_one = 1;
                return;
            }


            System.out.println("==================id=" + imgVid);

            Led_info led_info = LeService.ledinfo.get(imgVid);
            byte[] data_rgb = led_info.getRgb();

            if (led_info.getMode() == 1) {

                if (data_rgb == null) {
                    // Returns before run_one is set, so a later message can try again.
                    return;
                }

                int w = getMaxChannel(data_rgb);
                System.out.println("测试到第一种情况" + w);

                if (max != 0) {
                    w = w & 0xff;
                    if (w != 255) {
                        // Thumb position scales with the brightest channel; for example w = 128
                        // and max = 300 give 128 * 300 / 255 ≈ 150.6. At w = 255 the thumb is left
                        // where it is.
                        float x = w * max / 255;
                        seekBar.setBtn_X(x);
                    }
                }

                if (w == 0) {
                    seekBar.setColors(255.0, 0.0, 0.0, 255.0, false);
                } else {
                    // Scales the colour so its brightest channel becomes 255: data (_, 64, 128,
                    // 32) gives w = 128 and x ≈ 1.99, so the colours are 127.5, 255 and 63.75.
                    double x = 255.00 / (w & 0xff);

                    seekBar.setColors((data_rgb[1] & 0xFF) * x, (data_rgb[2] & 0xFF) * x, (data_rgb[3] & 0xFF) * x, x, false);

                }

            } else if (led_info.getMode() == 4) {
                System.out.println("测试到第4种情况");
                // Mode 4 resets the thumb to 0 and shows full red, without reading the stored RGB.
                seekBar.setBtn_X(0);
                seekBar.setColors(255.0, 0.0, 0.0, 255.0, false);
            } else {

                if (data_rgb == null) {
                    seekBar.setColors(255, 0, 0, 1.0f, false);
                } else {


                    // Same scaling as in the mode 1 branch, except that missing RGB data here sets
                    // a red default instead of returning early.
                    int w = getMaxChannel(data_rgb);
                    System.out.println("测试到第二种情况" + w);

                    if (max != 0) {
                        w = w & 0xff;
                        if (w != 255) {
                            float x = w * max / 255;
                            seekBar.setBtn_X(x);
                        }
                    }

                    if (w == 0) {
                        seekBar.setColors(255.0, 0.0, 0.0, 255.0, false);
                    } else {
                        double x = 255.00 / (w & 0xff);

                        seekBar.setColors((data_rgb[1] & 0xFF) * x, (data_rgb[2] & 0xFF) * x, (data_rgb[3] & 0xFF) * x, x, false);

                    }
                }
            }
            run_one = 1;
            super.handleMessage(msg);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        run = false;
    }

    /**
     * Last colour from onStopTrackingTouch, read by mColorhandler when it builds a packet.
     */
    float r = 0, g = 0, b = 0;

    int[] rgbwData = new int[4];

    boolean isRgbMode = true;

    public void onStopTrackingTouch(float r, float g, float b, boolean flag) {
        float max = r;

        int flag_max = 1;

        // Ties favour G over R because of <=, while B wins only when strictly larger; for example
        // r = g = 100 and b = 50 makes G dominant.
        if (max <= g) {
            max = g;
            flag_max = 2;
        }
        if (max < b) {
            max = b;
            flag_max = 3;
        }

        // Snap the dominant channel to full or zero near the ends
        if (max >= 220) {

            max = 255;
        } else if (max <= 10) {
            max = 0;
        }

        // Only the dominant channel is snapped. For example, r = 230, g = 100 and b = 5 become
        // 255, 100 and 5.
        switch (flag_max) {
            case 1:
                r = max;
                break;
            case 2:
                g = max;
                break;
            case 3:
                b = max;
                break;
        }

        this.r = r;
        this.g = g;
        this.b = b;


        // A 4x5 colour matrix that scales each channel by value / 127 and keeps alpha, so 127
        // leaves a channel unchanged and 255 roughly doubles it.
        float[] array = new float[]{r / 127.0f, 0f, 0f, 0f, 0f, 0f, g / 127.0f, 0f, 0f, 0f, 0f, 0f, b / 127.0f, 0f, 0f, 0f, 0f, 0f, 1.0f, 0f};

        paint.setColorFilter(new ColorMatrixColorFilter(array));
        // Drawing the untouched source each time keeps filters from building up on the preview.
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        System.out.println("这事是一个测试而已");
        imaa.setImageBitmap(bitmap1);

        System.out.println("跑到这里");
        // Passing false also cancels a send the polling thread has not yet picked up.
        flagOfColorChange = flag;
        // In "one" mode the device is marked changed only when flag is true, while the "all"
        // branch marks every device whatever flag is.
        if (flag && "one".equals(action)) {
            Led_info led_info = LeService.ledinfo.get(imgVid);
            led_info.setChange(true);
            LeService.ledinfo.put(imgVid, led_info);

        } else if ("all".equals(action)) {
            for (int i = 0; i < address.size(); i++) {
                // imgVid is overwritten with each address's id. An address without an id (0) is
                // skipped and the later ones are still marked.
                imgVid = application.mLeService.getmMapAddressId(address.get(i));
                if (imgVid == 0) {
                    continue;
                }
                Led_info led_info = LeService.ledinfo.get(imgVid);
                if (led_info != null) {
                    led_info.setChange(true);
                    LeService.ledinfo.put(imgVid, led_info);
                }
            }
        }
    }

    Handler mColorhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isRgbMode = true;
                // The float channels are truncated to ints and then cast to bytes, so 255 travels
                // as the byte 0xFF.
                rgbwData[0] = (int) r;
                rgbwData[1] = (int) g;
                rgbwData[2] = (int) b;
                Log.d(TAG, "r=" + rgbwData[0] + ",g=" + rgbwData[1] + ",b=" + rgbwData[2]);
                // 0xFA 0x01 command header followed by R, G, B
                byte[] result = new byte[]{(byte) 0xfa, 0x01, (byte) rgbwData[0], (byte) rgbwData[1], (byte) rgbwData[2], 0x00, 0x00};
                if (action != null && action.equals("one")) {

                    // Devices are addressed by id in "one" mode and by address string in "all"
                    // mode, with the same packet for each.
                    application.mLeService.writeValueToPeripheral(imgVid, result);
                } else if ("all".equals(action)) {
                    for (String device_address : address) {

                        application.mLeService.writeValueToPeripheral(device_address, result);
                    }
                }
            }

        }
    };

    String action = "";

    /**
     * Type 2 or 3 selects the 150 ms send interval, and 0 closes the activity in onCreateView.
     */
    int type = 0;
    boolean rgbtag = false;

    String device_mac;

    /**
     * Replaced by the "Address" extra when the action is "all", and used both for sending and for
     * marking devices changed.
     */
    ArrayList<String> address = new ArrayList<String>();
    float max = 0;

}
