/*
 * Manages four LED slot views for one page of lights. It assigns incoming lights to free or locked
 * slots, tints each slot's image from received colour bytes, and forwards slot clicks to a
 * Fragment_listener. setType must be called before the view is created, because onCreateView runs
 * init, which picks the image from type and hides every slot. setLight and deleteLight keep the
 * host Main2Activity's address and ids collections in step with what is shown, and the "led_info"
 * preferences supply names and timer data. A slot whose id is 100 is treated as locked: each click
 * callback on it with a matching address asks the listener for a password instead.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallador.rgb.Interface.Fragment_listener;
import com.gallador.rgb.Interface.Led_newOnClicklistener;
import com.gallador.rgb.R;
import com.gallador.rgb.activity_zhongxing.Main2Activity;
import com.gallador.rgb.activity_zhongxing.MyApplication;
import com.gallador.rgb.util.StringUtils;
import com.gallador.rgb.view.Led_New;

public class Led_Fragment_1 extends Fragment implements Led_newOnClicklistener {
    View view;
    /**
     * Image set selector read once by init; 1 to 4 pick an image, and any other value leaves
     * sourceId at 0.
     */
    int type = 0;
    /**
     * The four slots in scan order; setLight and lockLight fill the first fitting slot in this
     * order, so light1 is taken before light2.
     */
    Led_New[] leds = new Led_New[4];
    Led_New led1;
    Led_New led2;
    Led_New led3;
    Led_New led4;
    MyApplication application;
    /**
     * Host activity; its address and ids collections grow in setLight and shrink in deleteLight.
     */
    Main2Activity activity;
    Canvas canvas;
    Paint paint;
    /**
     * Opened on "led_info", the same file getTimer reads; it holds display names under address +
     * "_name".
     */
    private SharedPreferences sp;
    Fragment_listener listener;
    /**
     * Image resource passed to clean() whenever a slot is emptied; init sets it from type.
     */
    int sourceId = 0;
    Context context;

    final String Errer = "LOG_Fragment_E";
    final String W = "LOG_Fragment_W";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a root. The host must be a Main2Activity whose application is a
        // MyApplication, or the casts below throw ClassCastException.
        view = inflater.inflate(R.layout.led_fragment, null);
        application = (MyApplication) getActivity().getApplication();
        activity = (Main2Activity) getActivity();
        context = getContext();
        sp = context.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        led1 = (Led_New) view.findViewById(R.id.light1);
        led2 = (Led_New) view.findViewById(R.id.light2);
        led3 = (Led_New) view.findViewById(R.id.light3);
        led4 = (Led_New) view.findViewById(R.id.light4);

        leds[0] = led1;
        leds[1] = led2;
        leds[2] = led3;
        leds[3] = led4;
        // init needs the four slots found above and reads type, so setType has to run before this
        // point.
        init();
        return view;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 初始化Fragment
     */
    private void init() {
        // Types 2 and 3 also call setGone on each slot, while types 1 and 4 only set the image.
        if (type == 1)
        {
            sourceId = R.mipmap.light1;
            led1.setImageView(R.mipmap.light1);
            led2.setImageView(R.mipmap.light1);
            led3.setImageView(R.mipmap.light1);
            led4.setImageView(R.mipmap.light1);

        } else if (type == 2)
        {
            sourceId = R.mipmap.light2;
            led1.setImageView(R.mipmap.light2);
            led2.setImageView(R.mipmap.light2);
            led3.setImageView(R.mipmap.light2);
            led4.setImageView(R.mipmap.light2);
            led1.setGone();
            led2.setGone();
            led3.setGone();
            led4.setGone();
        } else if (type == 3)
        {
            sourceId = R.mipmap.light3;
            led1.setImageView(R.mipmap.light3);
            led2.setImageView(R.mipmap.light3);
            led3.setImageView(R.mipmap.light3);
            led4.setImageView(R.mipmap.light3);
            led1.setGone();
            led2.setGone();
            led3.setGone();
            led4.setGone();
        } else if (type == 4)
        {
            sourceId = R.mipmap.light4;
            led1.setImageView(R.mipmap.light4);
            led2.setImageView(R.mipmap.light4);
            led3.setImageView(R.mipmap.light4);
            led4.setImageView(R.mipmap.light4);
        }
        // Every slot starts hidden whatever the type; a slot becomes visible only through setLight
        // or lockLight.
        led1.setVisibility(View.GONE);
        led2.setVisibility(View.GONE);
        led3.setVisibility(View.GONE);
        led4.setVisibility(View.GONE);
        led1.setListener(this);
        led2.setListener(this);
        led3.setListener(this);
        led4.setListener(this);
    }


    public void setListener(Fragment_listener listener) {
        this.listener = listener;
    }

    /**
     * Renames only the first visible slot matching both id and address; hidden slots and other
     * addresses are left alone.
     */
    public void setName(int id,String address,String name){
        for (Led_New led:leds) {
            if(led.getLed_id() == id && led.getAddress().equals(address) && led.getVisibility() == View.VISIBLE)
            {
                //设置名字
                led.setName(name);
                break;
            }
        }
    }
    /**
     * The first loop handles a visible slot already showing ledId: it stores the bytes, tints the
     * image by the mode in value[0], then returns. So the second loop runs only for a light not
     * shown yet.
     */
    public void setLight(int ledId, byte value[], String address) {
        for (Led_New led : leds) {
            if (led.getVisibility() == View.VISIBLE && ledId == led.getLed_id()  ) {
                led.setRgb(value);
                // Mode 1 uses value[1..3] as red, green and blue. Masking with 0xff turns a signed
                // byte such as -1 into 255, which setLightColor scales by 255/127, about 2.01. A
                // mode other than 1 to 4 stores the bytes but leaves the image unchanged.
                if (value[0] == 0x01)//RGB的值设置
                {
                    setLightColor(value[1] & 0xff, value[2] & 0xff, value[3] & 0xff, 255,led);
                } else if (value[0] == 0x02) {
                    System.out.println("暖白界面");
                    // Mode 2 feeds value[1] into all three channels, so the image is scaled
                    // evenly, giving a grey level.
                    setLightColor(value[1] & 0xff, value[1] & 0xff, value[1] & 0xff, 255,led);
                }
                else if(value[0] == 0x03)
                {
                    // Mode 3 zeroes every colour channel; mode 4 keeps only red, at its maximum.
                    setLightColor(0, 0, 0, 255,led);
                }
                else if(value[0] == 0x04)
                {
                    setLightColor(255, 0, 0, 255,led);

                }
                return;
            }
        }

        for (Led_New led : leds) {
            // Slots are scanned in order and the first slot that fits wins. If all four are
            // visible and none holds id 100, the light is not shown. A locked slot of this same
            // address is cleared and hidden, so the light takes it below.
            if (led.getVisibility() == View.VISIBLE && led.getLed_id() == 100 && address.equals(led.getAddress())) {
                led.clean(sourceId);
                led.setVisibility(View.GONE);
            }
            // A locked slot of another address is taken over. That address is dropped from the
            // application map first, then the slot is reassigned to this light without being
            // cleared.
            if(led.getVisibility() == View.VISIBLE && led.getLed_id() == 100  && !address.equals(led.getAddress()))
            {
                // 替换另一个地址的锁定设备
                application.removeMap(led.getAddress());
                led.setLed_id(ledId);
                led.setAddress(address);
                led.setVisibility(View.VISIBLE);
                // The saved name comes from "led_info" under address + "_name", falling back to
                // the address itself.
                led.setName(sp.getString(address + "_name", address));
                // These entries are what deleteLight removes again when the light goes away.
                activity.address.add(address);
                activity.ids.add(ledId);

                // getTimer returns either null or a 9-byte array, so reading index 5 is in range.
                // A 1 in byte 1 or byte 5 shows the green clock icon.
                byte alarm[] = getTimer(address);
                if (alarm != null) {
                    if (alarm[1] == 0x01 || alarm[5] == 0x01) {
                        //定时器开开
                        led.setAlarm(R.mipmap.light_clock_g);
                    }
                }
                // Both placement branches end with the same lock icon and a break, so one light
                // takes at most one slot per call.
                led.setlock(R.mipmap.locker_p);
                System.out.println("进入之而立" + led.getAddress());
                break;
            }
            else if (led.getVisibility() == View.GONE) {
                // A hidden slot is reached only when no earlier slot in scan order was a locked
                // slot of another address; it gets the same setup as a taken-over slot.
                led.setLed_id(ledId);
                led.setAddress(address);
                led.setVisibility(View.VISIBLE);
                led.setName(sp.getString(address + "_name", address));
                activity.address.add(address);
                activity.ids.add(ledId);

                byte alarm[] = getTimer(address);
                if (alarm != null) {
                    if (alarm[1] == 0x01 || alarm[5] == 0x01) {
                        //定时器开开
                        led.setAlarm(R.mipmap.light_clock_g);
                    }
                }
                led.setlock(R.mipmap.locker_p);
                break;
            }
        }
    }

    /**
     * 删除灯
     */
    public void deleteLight(Integer ledId) {
        // There is no break, so every slot holding ledId is cleared with sourceId, hidden and
        // removed from the activity lists, visible or not.
        for (Led_New led : leds) {
            if (led.getLed_id() == ledId) {
                led.clean(sourceId);
                led.setVisibility(View.GONE);
                activity.address.remove(led.getAddress());
                activity.ids.remove(ledId);
            }
        }
    }

    /**
     * Shows a locked light in the first hidden slot and stores its password; if all four are
     * visible, nothing happens. Unlike setLight, it adds nothing to the activity lists and sets no
     * alarm or lock icon.
     */
    public void lockLight(int ledId, String password, String address) {
        Log.e(Errer, "" + ledId);
        for (Led_New led : leds) {
            Log.e(Errer, "进入循环");
            if (led.getVisibility() == View.GONE) {
                led.setVisibility(View.VISIBLE);
                led.setLed_id(ledId);
                led.setPsw(password);
                led.setAddress(address);
                led.setName(sp.getString(address + "_name", address));
                Log.e(Errer, "符合条件");
                break;
            }
        }
    }

    /**
     * Counts the visible slots, so the result is 0 to 4.
     */
    public int getShowSum() {
        int s = 0;
        for (Led_New led : leds) {
            if (led.getVisibility() == View.VISIBLE) {
                s++;
            }
        }
        return s;
    }


    /**
     * menu
     */
    @Override
    public void LockonClick(int ledId, String address) {
        // For id 100, the first slot with this id and address gets a password request and the menu
        // is skipped. With no such slot, the code falls through to the menu loop.
        if (ledId == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        }

        // There is no break, so show_menu is called once for each slot holding ledId.
        for (Led_New l : leds) {
            if (l.getLed_id() == ledId) {
                listener.show_menu(ledId, address, l);
            }
        }

    }

    /**
     * 定时器
     */
    @Override
    public void AlarmonClick(int ledId, String address) {
        // Same locked check as LockonClick; otherwise the timer screen opens through the listener,
        // even for id 100 with no matching slot.
        if (ledId == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        }
        listener.setAlarm(ledId, address);
    }

    /**
     * 图标监听
     */
    @Override
    public void logoonClick(int ledId, String address) {
        Log.w(W, "点击图标");

        // Unlike LockonClick, an id-100 click with no matching slot does nothing, because the
        // on/off toggle sits in the else branch.
        if (ledId == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        } else {
            listener.sendOnOffOneLight(ledId, address);

        }

    }

    /**
     * logo长监听
     */
    @Override
    public void logoonLongClick(int ledId, String address, String name, byte[] rgb) {
        // Same handling as logoonClick: locked slots ask for a password, and other ids pass the
        // name and current rgb bytes to the listener.
        if (ledId == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        } else {
            listener.onLongClick(ledId, address, name, rgb);

        }
    }

    /**
     * text点击事件
     */
    @Override
    public void txt_onClick(int ledId, String address) {
        // Locked check as in LockonClick; otherwise only the first slot with ledId is passed on
        // for renaming.
        if (ledId == 100) {
            for (Led_New led : leds) {
                if (led.getLed_id() == 100 && led.getAddress().equals(address)) {
                    Log.w(W, "传达");
                    listener.sendPsw(address, led);
                    return;
                }
            }
        }

        for (Led_New led : leds) {
            if (led.getLed_id() == ledId) {

                listener.txt_changeName(ledId, address, led);
                break;
            }
        }
    }

    /**
     * 换color
     *
     * @param red
     * @param green
     * @param blue
     * @param progress
     * @param led
     */
    public void setLightColor(float red, float green, float blue, float progress, Led_New led) {

        System.out.println("RR=" + red + " GG=" + green + " BB=" + blue);
        // Each colour channel is scaled by value/127 and alpha is kept. 127 leaves a channel as it
        // is, 255 roughly doubles it (results clamp at 255 per pixel), and 0 removes it; for (255,
        // 0, 0) only the red remains, about doubled.
        float colorMatrix[] = new float[]{
                red / 127, 0, 0, 0, 0,
                0, green / 127, 0, 0, 0,
                0, 0, blue / 127, 0, 0,
                0, 0, 0, 1, 0};
        paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The source is read from the image view only when the led has no stored bitmap, and it is
        // stored then; later calls start from what getBitmap returns, not from the tinted copy set
        // below.
        Bitmap bmp = led.getBitmap();
        if (bmp == null) {
            bmp = ((BitmapDrawable) led.getImageView().getDrawable()).getBitmap();
            led.setBitmap(bmp);
        }

        // A Canvas can only draw into a mutable bitmap, hence the mutable ARGB_8888 copy; the
        // source is drawn onto it through the colour filter.
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(copy);
        canvas.drawBitmap(bmp, new Matrix(), paint);
        led.setImageBitmap(copy);
    }


    /**
     * Reads the timer saved under address + "timer" in "led_info", strips spaces and decodes it as
     * hex. A missing or empty value, or a result not exactly 9 bytes long, returns null.
     */
    private byte[] getTimer(String address) {
        System.out.println("进入这里s");
        String str = context.getSharedPreferences("led_info", Context.MODE_PRIVATE).getString(address + "timer", null);
        if (str == null || str.length() == 0) {
            System.out.println("进入这里g");
            return null;
        }
        str = str.replaceAll(" ", "");
        System.out.println("定是信息：" + str);
        byte[] result = StringUtils.HexToByteArr(str);
        if (result.length == 9) {
            System.out.println("进入这里n");

            return result;
        } else {
            System.out.println("进入这里u");

            return null;
        }
    }

    /**
     * Sets the icon on the first slot with this address, whether that slot is visible or hidden.
     */
    public void setAlarmLogo(String address, int res) {
        for (Led_New led : leds) {
            if (led.getAddress().equals(address)) {
                led.setAlarm(res);
                break;
            }

        }
    }
}
