/*
 * Shows the lights of one category on two ViewPager pages, each a Led_Fragment_1, and passes user
 * actions on them to the Bluetooth LE service held by MyApplication. Lights with an id of 4 or
 * less belong to the first page and higher ids to the second; notifications, disconnects, renames
 * and single-light timers are routed by that rule. A password or name change is written to the
 * device and kept pending in pswmap or namemap, and a status read is posted 500 ms later.
 * mReceiver then gets the LeService broadcast and decides whether the pending value is saved. The
 * receiver is registered in onResume and removed in onPause, so results that arrive while paused
 * are not seen here.
 */
package com.gallador.rgb.activity_zhongxing;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gallador.rgb.Interface.Fragment_listener;
import com.gallador.rgb.R;
import com.gallador.rgb.fragment.Led_Fragment_1;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.util.MyEditTextChangeListener;
import com.gallador.rgb.util.StringUtils;
import com.gallador.rgb.view.Alarm_Popup;
import com.gallador.rgb.view.BottomMenu;
import com.gallador.rgb.view.Led_New;
import com.gallador.rgb.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own buttons, to both fragments (Fragment_listener) and to the timer popup
 * (Alarm_Listener), so every callback lands on this one activity and shares its fields.
 */
public class Main2Activity extends FragmentActivity implements View.OnClickListener,
        Fragment_listener, com.gallador.rgb.Interface.Alarm_Listener {
    ImageButton btn_back_new, btn_menu;
    ViewPager led_viewpager;
    Button btn_turn, btn_controlAll, btn_setAlarm, btn_p1, btn_p2;

    /**
     * Printed and incremented on each onResume; onClick resets it to 1, 2 or 3 depending on which
     * bulk button was pressed.
     */
    int n = 1;
    TextView txt_title;

    /**
     * First and second pages. fragment1 takes ids up to 4 and fragment2 ids above 4. The same
     * instances sit in fragments, so the adapter and the routing code work on the same objects.
     */
    Led_Fragment_1 fragment1, fragment2;

    String language;
    /**
     * led_info preferences: the bare address is the key for a name, address + "psw" for a password
     * and address + "timer" for a timer packet stored as hex.
     */
    private SharedPreferences sp;
    Fragment[] fragments;
    MyAdapter adapter;
    BottomMenu menu;
    Alarm_Popup alarm;

    MyApplication application;
    /**
     * Light category read from the starting intent under "type", where 0 means none was given. It
     * is copied to MyApplication and to both fragments, and it filters ACTION_UPDATE broadcasts.
     */
    int type = 0;
    String confirm, cancel, Set_Password, Set_Name, clean_psw;
    /**
     * Pending values keyed by address. A new password or name is put here when it is written to a
     * light, and is moved into preferences or MyApplication only when the matching success
     * broadcast arrives. A second write to the same address before the reply replaces the pending
     * value.
     */
    Map<String, String> pswmap = new HashMap<String, String>();
    Map<String, String> namemap = new HashMap<String, String>();
    /**
     * Bundle key under which onLongClick passes the light id to Fragment_Activity.
     */
    public static String IMGVIEW_ID = "device_id";
    Context context;
    /**
     * Addresses and ids used by the bulk actions: turn all, control all, timer for all, password
     * for all, clear all and show all. Each action reads them at the moment it runs.
     */
    public ArrayList<String> address = new ArrayList<String>();
    public ArrayList<Integer> ids = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);
        confirm = getResources().getString(R.string.confirm);
        cancel = getResources().getString(R.string.cancel);
        Set_Password = getResources().getString(R.string.Set_Password);
        Set_Name = getResources().getString(R.string.Set_Name);
        clean_psw = getResources().getString(R.string.clean_psw);
        // Two slots, matching MyAdapter.getCount().
        fragments = new Fragment[2];
        context = this;
        btn_back_new = (ImageButton) this.findViewById(R.id.btn_back_new);
        btn_menu = (ImageButton) this.findViewById(R.id.btn_menu);
        led_viewpager = (ViewPager) this.findViewById(R.id.led_viewpager);
        btn_turn = (Button) this.findViewById(R.id.btn_turn);
        btn_controlAll = (Button) this.findViewById(R.id.btn_controlAll);
        btn_setAlarm = (Button) this.findViewById(R.id.btn_setAlarm);
        txt_title = (TextView) this.findViewById(R.id.txt_title);
        btn_p1 = (Button) this.findViewById(R.id.btn_p1);
        btn_p2 = (Button) this.findViewById(R.id.btn_p2);
        btn_setAlarm.setOnClickListener(this);
        btn_controlAll.setOnClickListener(this);
        btn_turn.setOnClickListener(this);
        sp = getSharedPreferences("led_info", MODE_PRIVATE);
        // Both pages are created once here. They get their type and this activity as listener only
        // in onResume, so they are unconfigured until the first resume.
        fragments[0] = fragment1 = new Led_Fragment_1();
        fragments[1] = fragment2 = new Led_Fragment_1();
        // onClick handles btn_setall, btn_showall, btn_cleanall, btn_setone and btn_cleanone by
        // dismissing this menu, and it reads the chosen light back through menu.getId() and
        // menu.getAddress().
        menu = new BottomMenu(this, this);
        btn_back_new.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
        // This activity is the popup's listener. The four-argument setAlarm passes any packet it
        // receives straight to sendCMD.
        alarm = new Alarm_Popup(this);
        alarm.setListener(this);
        application = (MyApplication) getApplication();

        FragmentManager fm = this.getSupportFragmentManager();
        adapter = new MyAdapter(fm);
        led_viewpager.setAdapter(adapter);
        type = getIntent().getIntExtra("type", 0);
        // 判断系统语言
        language = getResources().getConfiguration().locale.getLanguage();
        // Only English locales get the bold two-line labels. Other locales keep the text the
        // buttons already have.
        if (language.contains("en")) {
            btn_turn.setText(Html
                    .fromHtml(" <b>Turn Off </b><Br />All Lights"));
            btn_setAlarm.setText(Html
                    .fromHtml(" <b>Set Timer</b><Br />For All Lights"));
            btn_controlAll.setText(Html
                    .fromHtml(" <b>Control</b><Br />All Lights"));
        }
        // finish() does not end onCreate, so the remaining setup still runs and
        // application.setType(0) is called before the activity closes.
        if (type == 0)
            finish();
        // Types 2 and 3 hide all three bulk buttons, while types 1 and 4 keep them. Type 4 has its
        // own title and 1 to 3 share select_type1. Any other value leaves the title and buttons as
        // the layout set them.
        switch (type) {
            case 4:
                txt_title.setText(R.string.select_type4);

                break;
            case 3:
                txt_title.setText(R.string.select_type1);
                btn_setAlarm.setVisibility(View.GONE);
                btn_controlAll.setVisibility(View.GONE);
                btn_turn.setVisibility(View.GONE);
                break;
            case 2:
                txt_title.setText(R.string.select_type1);
                btn_setAlarm.setVisibility(View.GONE);
                btn_controlAll.setVisibility(View.GONE);
                btn_turn.setVisibility(View.GONE);
                break;
            case 1:
                txt_title.setText(R.string.select_type1);
                break;
        }
        // MyApplication keeps this type until onDestroy sets it back to 0.
        application.setType(type);
        led_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // The selected page's dot gets the point drawable and the other dot gets point2.
                // With two pages, any index other than 0 means the second page.
                if (arg0 == 0) {
                    btn_p1.setBackgroundResource(R.drawable.point);
                    btn_p2.setBackgroundResource(R.drawable.point2);
                } else {
                    btn_p2.setBackgroundResource(R.drawable.point);
                    btn_p1.setBackgroundResource(R.drawable.point2);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    /**
     * Serves the two fragments built in onCreate by position. getCount has to stay equal to
     * fragments.length or getItem would index past the array.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments[arg0];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Type and listener are set on both fragments on every resume, then the receiver is
        // registered. onPause removes it, so each registration is paired with one removal.
        fragment2.setType(type);
        fragment1.setType(type);
        fragment1.setListener(this);
        fragment2.setListener(this);
        System.out.println("注册" + n);
        n++;
        System.out.println();
        registerLeSerivceBroadcastReceiver();

        application.onResume();
    }

    private void registerLeSerivceBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
                makeLeServiceUpdateIntentFilter());
    }

    /**
     * Nine actions are registered, but mReceiver has branches only for NOTIFICATION, DISCONNECTED,
     * UPDATE, UPDATEPSWOK and UPDATE_NAME_OK. The connected, connect-fail, connected-by-address
     * and set-time broadcasts reach it and fall through with no effect.
     */
    private IntentFilter makeLeServiceUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LeService.ACTION_CONNECTED);// 连接设备成功
        intentFilter.addAction(LeService.ACTION_DISCONNECTED);// 断开连接
        intentFilter.addAction(LeService.ACTION_CONNECT_FAIL);// 连接失败
        intentFilter.addAction(LeService.ACTION_NOTIFICATION); // 接收数据
        intentFilter.addAction(LeService.ACTION_CONNECTED_BY_ADDR);
        intentFilter.addAction(LeService.ACTION_SETTIME);
        intentFilter.addAction(LeService.ACTION_UPDATE);
        intentFilter.addAction(LeService.ACTION_UPDATEPSWOK); // 修改密码结果
        intentFilter.addAction(LeService.ACTION_UPDATE_NAME_OK); // 修改名称结果

        return intentFilter;
    }

    @Override
    public void onClick(View v) {
        // btn_menu, btn_back_new and the three bulk buttons are in this layout; the other five ids
        // belong to the bottom menu. btn_setone dismisses the menu before its dialog opens, and
        // the rest dismiss it after their action starts.
        switch (v.getId()) {
            case R.id.btn_menu:
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_back_new:
                this.finish();
                break;
            case R.id.btn_turn:
                n = 1;
                turnAll();
                break;
            case R.id.btn_controlAll:
                n = 3;
                controlAll();
                break;
            case R.id.btn_setAlarm:
                n = 2;
                // "all" here and "one" in setAlarm(int, String) are the two strings that sendCMD
                // branches on.
                alarm.setType("all");
                alarm.show();
                break;
            case R.id.btn_setall:
                setAll(Set_Password);
                menu.dismiss();
                break;
            case R.id.btn_showall:
                showAll();
                menu.dismiss();
                break;
            case R.id.btn_cleanall:
                cleanAll(clean_psw);
                menu.dismiss();
                break;
            case R.id.btn_setone:
                menu.dismiss();
                setOne(menu.getId(), menu.getAddress(), Set_Password);
                break;
            case R.id.btn_cleanone:
                cleanOne(menu.getId(), menu.getAddress(), clean_psw);
                menu.dismiss();
                break;
        }
    }

    /**
     * Opens the timer popup for a single light, giving it that light's id and address first.
     */
    @Override
    public void setAlarm(int id, String address) {
        alarm.setId(id);
        alarm.setAddress(address);
        alarm.setType("one");
        alarm.show();
    }

    /**
     * Gets a finished timer packet and hands it unchanged to sendCMD.
     */
    @Override
    public void setAlarm(int id, String address, String type, byte[] back) {
        sendCMD(id, address, type, back);

    }

    /**
     * Asks for a new 4-character password for one light and writes it by id. The 12-byte packet
     * holds the first four bytes of the old password, then the four bytes of the new one twice.
     * With the stored password "1234" and the input "5678", the bytes are those of "123456785678".
     * Nothing goes to preferences here; the new value waits in pswmap until ACTION_UPDATEPSWOK
     * reports state 1.
     */
    public void setOne(final int id, final String address, String action_title) {
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(action_title);
        dialog.setInput_Number();
        dialog.setListener(new com.gallador.rgb.Interface.DialogInterface() {

            @Override
            public void save(EditText ed) {
                String psw_new = ed.getText().toString();
                // An empty entry does nothing. Any length other than 4 only shows the
                // tip_4p_sw_munber toast.
                if (psw_new != null && psw_new.length() > 0) {

                    if (psw_new.length() == 4) {
                        // A missing or empty stored password is treated as "1234", the same
                        // default that cleanOne and cleanAll send.
                        String psw_old = getSharedPreferences("led_info",
                                MODE_PRIVATE).getString(address + "psw", "1234");
                        if (psw_old.equals(""))
                            psw_old = "1234";
                        byte[] newpsw = new byte[12];
                        byte[] psw_old_byte = psw_old.getBytes();
                        byte[] psw_new_byte = psw_new.getBytes();
                        newpsw[0] = psw_old_byte[0];
                        newpsw[1] = psw_old_byte[1];
                        newpsw[2] = psw_old_byte[2];
                        newpsw[3] = psw_old_byte[3];
                        newpsw[4] = psw_new_byte[0];
                        newpsw[5] = psw_new_byte[1];
                        newpsw[6] = psw_new_byte[2];
                        newpsw[7] = psw_new_byte[3];
                        newpsw[8] = psw_new_byte[0];
                        newpsw[9] = psw_new_byte[1];
                        newpsw[10] = psw_new_byte[2];
                        newpsw[11] = psw_new_byte[3];
                        // Put in pswmap before the write, so the confirmation broadcast can find
                        // it even if it comes back quickly.
                        pswmap.put(address, psw_new);
                        application.mLeService
                                .writeVpswToPeripheral(id, newpsw);
                        // The password status read is issued about 500 ms after the write. The
                        // worker thread sleeps, then posts the read to the UI thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    System.out.print(e.getMessage());
                                }
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        application.mLeService
                                                .readPsw_status(id);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        String p = getResources().getString(
                                R.string.tip_4p_sw_munber);
                        Toast.makeText(context, p, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

            }

            @Override
            public void cancel() {

            }
        });
        AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(
                dialog).create();// 用该方法将在dialog点击其它地方消失
        dialog.setDialog(alertDialog1);// 将dialog传递到自定义类中是为了控制dialog的消失
        alertDialog1.show();

    }

    /**
     * Sends one 7-byte packet to every address in address. Byte 2 is 0x02 while led_status is true
     * and 0x01 while it is false. led_status flips on each press, so the presses alternate, and
     * the English label switches at the same moment. The first byte, -6, is 0xFA as an unsigned
     * byte.
     */
    public void turnAll() {
        final byte[] b = new byte[7];
        b[0] = -6;
        b[1] = 0x03;
        if (led_status) {
            b[2] = 0x02;
            if (language.contains("en"))
                btn_turn.setText(Html
                        .fromHtml(" <b>Turn On </b><Br />All Lights"));
        }

        else {
            b[2] = 0x01;
            if (language.contains("en"))
                btn_turn.setText(Html
                        .fromHtml(" <b>Turn Off </b><Br />All Lights"));
        }

        b[3] = 0x00;
        b[4] = 0x00;
        b[5] = 0x00;
        b[6] = 0x00;
        // Flipped before the writes begin, so the state follows button presses and not device
        // replies.
        led_status = !led_status;
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The whole list is written three times in a row, off the UI thread, with no pause
                // between writes. The packet b is final and is not changed after the thread
                // starts.
                for (int i = 0; i < 3; i++) {
                    for (String a : address) {
                        application.mLeService.writeValueToPeripheral(a, b);

                    }

                }

            }
        }).start();
    }

    public void controlAll() {
        // 打开Fragment_Activity，同时控制所有灯
        if (address.size() != 0 && ids.size() != 0) {
            Intent intent1 = new Intent(this, Fragment_Activity.class);
            intent1.putExtra("Action", "all");
            intent1.putExtra("type", type);
            intent1.putStringArrayListExtra("Address", address);
            intent1.putIntegerArrayListExtra("ids", ids);
            startActivity(intent1);
        }
    }

    /**
     * Builds the same password packet as setOne, once per address with that address's stored old
     * password, and writes it by address instead of by id. Each light gets its own pending entry
     * and its own delayed status read, so n lights start n sleeping threads.
     */
    public void setAll(String action_title) {
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(action_title);
        dialog.setInput_Number();
        dialog.setListener(new com.gallador.rgb.Interface.DialogInterface() {

            @Override
            public void save(EditText ed) {
                String psw_new = ed.getText().toString();
                if (psw_new != null && psw_new.length() > 0) {

                    if (psw_new.length() == 4) {
                        // The new password is the same for every light, but the old one is read
                        // per address. Lights with different old passwords therefore each get
                        // their own first four bytes.
                        for (final String add : address) {
                            String psw = sp.getString(add + "psw", "1234");
                            if (psw.equals(""))
                                psw = "1234";
                            byte[] newpsw = new byte[12];
                            byte[] psw_old_byte = psw.getBytes();
                            byte[] psw_new_byte = psw_new.getBytes();
                            newpsw[0] = psw_old_byte[0];
                            newpsw[1] = psw_old_byte[1];
                            newpsw[2] = psw_old_byte[2];
                            newpsw[3] = psw_old_byte[3];
                            newpsw[4] = psw_new_byte[0];
                            newpsw[5] = psw_new_byte[1];
                            newpsw[6] = psw_new_byte[2];
                            newpsw[7] = psw_new_byte[3];
                            newpsw[8] = psw_new_byte[0];
                            newpsw[9] = psw_new_byte[1];
                            newpsw[10] = psw_new_byte[2];
                            newpsw[11] = psw_new_byte[3];
                            pswmap.put(add, psw_new);
                            application.mLeService.writeVpswToPeripheral(add,
                                    newpsw);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        System.out.print(e.getMessage());
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            application.mLeService.readPsw_status(add);
                                        }
                                    });
                                }
                            }).start();
                        }

                    } else {
                        String p = getResources().getString(
                                R.string.tip_4p_sw_munber);
                        Toast.makeText(context, p, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

            }

            @Override
            public void cancel() {

            }
        });
        AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(
                dialog).create();// 用该方法将在dialog点击其它地方消失
        dialog.setDialog(alertDialog1);// 将dialog传递到自定义类中是为了控制dialog的消失
        alertDialog1.show();

    }

    /**
     * Resets one light's password to "1234": the packet carries the stored old password, then
     * "1234" twice. Unlike setOne, the stored password is cleared to an empty string before any
     * reply comes. pswmap holds "1234", so a success broadcast later stores "1234". After a
     * failure the empty value stays, and this class reads an empty value as "1234".
     */
    public void cleanOne(final int id, final String address, String action_title) {
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(action_title);
        dialog.setListener(new com.gallador.rgb.Interface.DialogInterface() {

            @Override
            public void save(EditText ed) {
                // The dialog's text field is never read here; the dialog only asks for
                // confirmation.
                String psw = sp.getString(address + "psw", "1234");
                if (psw.equals(""))
                    psw = "1234";
                byte[] newpsw = new byte[12];
                byte[] psw_old_byte = psw.getBytes();
                byte[] psw_new_byte = "1234".getBytes();
                newpsw[0] = psw_old_byte[0];
                newpsw[1] = psw_old_byte[1];
                newpsw[2] = psw_old_byte[2];
                newpsw[3] = psw_old_byte[3];
                newpsw[4] = psw_new_byte[0];
                newpsw[5] = psw_new_byte[1];
                newpsw[6] = psw_new_byte[2];
                newpsw[7] = psw_new_byte[3];
                newpsw[8] = psw_new_byte[0];
                newpsw[9] = psw_new_byte[1];
                newpsw[10] = psw_new_byte[2];
                newpsw[11] = psw_new_byte[3];
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(address + "psw", "");
                pswmap.put(address, "1234");
                edit.commit();
                application.mLeService.writeVpswToPeripheral(id, newpsw);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            System.out.print(e.getMessage());
                        }
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                application.mLeService.readPsw_status(id);
                            }
                        });
                    }
                }).start();

            }

            @Override
            public void cancel() {

            }
        });
        AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(
                dialog).create();// 用该方法将在dialog点击其它地方消失
        dialog.setDialog(alertDialog1);// 将dialog传递到自定义类中是为了控制dialog的消失
        dialog.setGone();
        alertDialog1.show();
    }

    /**
     * Applies cleanOne's reset to every address, writing by address. Each address's preference is
     * cleared and committed after its old value has been read, and that old value still goes into
     * the packet.
     */
    public void cleanAll(String action_title) {
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(action_title);
        dialog.setListener(new com.gallador.rgb.Interface.DialogInterface() {

            @Override
            public void save(EditText ed) {
                for (final String add : address) {
                    String psw = sp.getString(add + "psw", "1234");
                    if (psw.equals(""))
                        psw = "1234";
                    byte[] newpsw = new byte[12];
                    byte[] psw_old_byte = psw.getBytes();
                    byte[] psw_new_byte = "1234".getBytes();
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(add + "psw", "");
                    edit.commit();
                    newpsw[0] = psw_old_byte[0];
                    newpsw[1] = psw_old_byte[1];
                    newpsw[2] = psw_old_byte[2];
                    newpsw[3] = psw_old_byte[3];
                    newpsw[4] = psw_new_byte[0];
                    newpsw[5] = psw_new_byte[1];
                    newpsw[6] = psw_new_byte[2];
                    newpsw[7] = psw_new_byte[3];
                    newpsw[8] = psw_new_byte[0];
                    newpsw[9] = psw_new_byte[1];
                    newpsw[10] = psw_new_byte[2];
                    newpsw[11] = psw_new_byte[3];
                    application.mLeService
                            .writeVpswToPeripheral(add, newpsw);
                    pswmap.put(add, "1234");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                System.out.print(e.getMessage());
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    application.mLeService.readPsw_status(add);
                                }
                            });
                        }
                    }).start();
                }

            }

            @Override
            public void cancel() {

            }
        });
        AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(
                dialog).create();// 用该方法将在dialog点击其它地方消失
        dialog.setDialog(alertDialog1);// 将dialog传递到自定义类中是为了控制dialog的消失
        dialog.setGone();
        alertDialog1.show();

    }

    /**
     * Rows of {address, name, password} built by showAll from MyApplication's maps. The list is
     * public and static, so it stays after this activity is gone and any class can read it.
     */
    public static List<String[]> list = new ArrayList<String[]>();

    /**
     * Rebuilds list from scratch on each call, in the order of address, then opens
     * Modify_passwordActivity with no extras.
     */
    private void showAll() {
        list.clear();
        // The loop variable hides the address field inside the loop; the field is the list being
        // iterated.
        for (String address : address) {
            String[] data = new String[]{address,
                    application.address_name.get(address),
                    application.address_psw.get(address)};
            list.add(data);
        }
        startActivity(new Intent(context, Modify_passwordActivity.class));

    }

    /**
     * Asks for the password of the light shown by led. When it is accepted, the light view is
     * hidden, the password is saved under address + "psw", application.removeMap(address) is
     * called and a connecting toast appears. A wrong entry or one that is not 4 characters only
     * shows psw_error.
     */
    private void showpsw(final String address, final Led_New led) {
        String enter_psw = getResources().getString(
                R.string.enter_psw);
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(enter_psw);
        dialog.setInput_Number();
        dialog.setListener(new com.gallador.rgb.Interface.DialogInterface() {

            @Override
            public void save(EditText ed) {
                String psw_new = ed.getText().toString();
                if (psw_new != null && psw_new.length() > 0) {
                    System.out.println("旧的密码=" + led.getPsw());
                    // Four characters are accepted when the light has no password or when they
                    // match it. The entered text then becomes the stored password for that address.
                    if (psw_new.length() == 4 && (led.getPsw() == null || led.getPsw().equals(psw_new))) {
                        led.setVisibility(View.GONE);
                        SharedPreferences.Editor edit = getSharedPreferences("led_info",
                                MODE_PRIVATE).edit();
                        edit.putString(address + "psw", psw_new);
                        edit.commit();
                        application.removeMap(address);
                       String p1= getResources().getString(
                                R.string.connecting);
                        Toast.makeText(context, p1,
                                Toast.LENGTH_SHORT).show();
                    }

                    else {
                        String p = getResources().getString(R.string.psw_error);
                        Toast.makeText(context, p, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

            }

            @Override
            public void cancel() {

            }
        });
        AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(
                dialog).create();// 用该方法将在dialog点击其它地方消失
        dialog.setDialog(alertDialog1);// 将dialog传递到自定义类中是为了控制dialog的消失
        alertDialog1.show();

    }

    @Override
    public void sendOnOffOneLight(int id, String mac) {
        // Builds the same 7-byte packet as turnAll for one light. Byte 2 comes from the light's
        // current mode in LeService.ledinfo: 0x01 when the mode is 4, otherwise 0x02. The packet
        // is written once, with no repeat, on the caller's thread.
        byte[] b = new byte[7];
        b[0] = -6;
        b[1] = 0x03;
        if (LeService.ledinfo.get(id).getMode() != 4)
            b[2] = 0x02;
        else
            b[2] = 0x01;
        b[3] = 0x00;
        b[4] = 0x00;
        b[5] = 0x00;
        b[6] = 0x00;
        application.mLeService.writeValueToPeripheral(mac, b);
        Log.w("WW", "发送单个开关");
    }

    @Override
    public void sendOnOffAllLight(int id, String mac) {
    }

    // 长按灯条打开调色界面
    @Override
    public void onLongClick(int ID, String address, String name, byte[] back) {
        Log.d("WW", "MainActivity->Start ColorPicker..");
        // The extras carry the address, the name, the id under IMGVIEW_ID, the activity type and
        // the colour bytes. onActivityResult does not test request code 123; it tests only
        // resultCode.
        Bundle bundle = new Bundle();
        bundle.putString("device", address);
        bundle.putString("Action", "one");
        bundle.putString("name", name);
        bundle.putInt(IMGVIEW_ID, ID);
        bundle.putInt("type", type);
        bundle.putByteArray("RGB", back);
        Intent intent1 = new Intent(context, Fragment_Activity.class);
        intent1.putExtras(bundle);
        startActivityForResult(intent1, 123);
    }

    /**
     * 显示修改灯名称的对话框
     */
    @Override
    public void txt_changeName(final int id, final String address,
                               final Led_New ln) {
        // Prefills the current name. On save, the name goes to preferences under the bare address
        // at once, while MyApplication's address_name changes only when ACTION_UPDATE_NAME_OK
        // reports success. The name is sent as the string's bytes in the platform default charset.
        MyDialog dialog = new MyDialog(this);
        dialog.setTitle(Set_Name);
        // This local sp hides the field of the same name but opens the same led_info file.
        final SharedPreferences sp = getSharedPreferences("led_info",
                MODE_PRIVATE);
        EditText ed = dialog.getEd();
        ed.setText(ln.getName());

        ed.addTextChangedListener(new MyEditTextChangeListener(ed));
        dialog.setListener(new com.gallador.rgb.Interface.DialogInterface() {

            @Override
            public void save(EditText ed) {
                String name_new = ed.getText().toString();
                // An empty name does nothing, so the light keeps its old name.
                if (name_new != null && name_new.length() > 0) {

                    namemap.put(address, name_new);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(address, name_new);
                    edit.commit();
                    application.mLeService.writeNameToPeripheral(address,
                            name_new.getBytes());
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                System.out.println("---" + e.getMessage());
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    application.mLeService
                                            .readName_status(address);
                                }
                            });
                        }
                    }).start();

                    return;
                }

            }

            @Override
            public void cancel() {

            }
        });
        AlertDialog alertDialog1 = new AlertDialog.Builder(context).setView(
                dialog).create();// 用该方法将在dialog点击其它地方消失
        dialog.setDialog(alertDialog1);// 将dialog传递到自定义类中是为了控制dialog的消失
        alertDialog1.show();

    }

    /**
     * 显示弹出式菜单
     */
    @Override
    public void show_menu(final int id, final String address, final Led_New ln) {
        // Records which light the menu acts on; btn_setone and btn_cleanone read it back from the
        // menu.
        menu.setId(id);
        menu.setAddress(address);
        menu.show();
    }

    /**
     * 显示输入密码的对话框
     */
    @Override
    public void sendPsw(String address, Led_New ln) {
        showpsw(address, ln);
    }

    @Override
    protected void onPause() {
        Log.w("WW", "进入到暂停扫描");
        super.onPause();
        // Pairs with the registration in onResume; while paused, no LeService broadcast updates
        // the pages.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        application.onPause();

    }

    /**
     * 发送定时命令
     */
    public void sendCMD(int id, String address, String type, byte[] back) {
        String p= getResources().getString(R.string.succeed);
        String p1= getResources().getString(R.string.failed);
        SharedPreferences.Editor edit = application.getSharedPreferences("led_info",
                MODE_PRIVATE).edit();
        if (type.equals("all")) {
            // Every light receives the timer three times, with a 100 ms pause after each write.
            // Four lights take about 3 × 4 × 100 = 1200 ms. The pauses run on a worker thread and
            // each write, with its own success or failure toast, on the UI thread. The worker goes
            // through the lights listed when the timer was saved.
            final List<String> lights = new ArrayList<String>(this.address);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < lights.size(); j++) {
                            final String add = lights.get(j);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The boolean result decides both the toast and whether the
                                    // timer and icon are saved; a failed write leaves the stored
                                    // timer as it was.
                                    if (application.mLeService.writeValueTosetTimer(add,
                                            back)) {
                                        Toast.makeText(context, p,
                                                Toast.LENGTH_SHORT).show();
                                        edit.putString(add + "timer",
                                                StringUtils.ByteArrToHex(back));

                                        // The clock icon is chosen from bytes 1 and 5 of the timer
                                        // packet: if either equals 1 the green icon is used. The page
                                        // that holds the light's id updates its icon.
                                        Led_Fragment_1 page = application.mLeService
                                                .getmMapAddressId(add) <= 4 ? fragment1 : fragment2;
                                        if (back[1] == 1 || back[5] == 1)
                                            page.setAlarmLogo(add,
                                                    R.mipmap.light_clock_g);
                                        else
                                            page.setAlarmLogo(add,
                                                    R.mipmap.light_clock);
                                        edit.commit();
                                    } else {
                                        Toast.makeText(context, p1,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                            }
                        }

                    }
                }
            }).start();
        }

        else if (type.equals("one")) {
            // The single-light path writes by id on the calling thread and picks the page from id
            // directly. The all-lights path instead asks the service for each address's id.
            if (application.mLeService.writeValueTosetTimer(id, back)) {
                edit.putString(address + "timer", StringUtils.ByteArrToHex(back));
                edit.commit();
                Led_Fragment_1 page = id <= 4 ? fragment1 : fragment2;
                if (back[1] == 1 || back[5] == 1)
                    page.setAlarmLogo(address, R.mipmap.light_clock_g);
                else
                    page.setAlarmLogo(address, R.mipmap.light_clock);
                Toast.makeText(context,p,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,p1,
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Incoming light data. If the ID extra is missing it defaults to 0, so the data goes
            // to fragment1.
            if (action.equals(LeService.ACTION_NOTIFICATION)) {// 通知数据----接收数据
                Log.w("WW", "通知数据");
                byte[] data = intent
                        .getByteArrayExtra(LeService.EXTRA_DATA);
                int id = intent.getIntExtra("ID", 0);
                String address = intent.getStringExtra("address");
                if (id <= 4) {
                    fragment1.setLight(id, data, address);
                } else if (id > 4) {
                    fragment2.setLight(id, data, address);
                }

            } else if (action.equals(LeService.ACTION_DISCONNECTED)) {
                // 断开连接
                int id_imageView = intent.getIntExtra(
                        LeService.EXTRA_IMGVID, 0);
                String address = intent.getStringExtra("address");
                if (id_imageView <= 4) {
                    // Removes the light from the page its id belongs to. A missing extra gives 0,
                    // which goes to fragment1.
                    fragment1.deleteLight(id_imageView);

                } else if (id_imageView > 4) {
                    fragment2.deleteLight(id_imageView);

                }

            } else if (action.equals(LeService.ACTION_UPDATE)) {
                int type_i = intent.getIntExtra("type", 0);
                // Only lock updates for this activity's nonzero type are applied. They go to
                // fragment2 once fragment1.getShowSum() returns 4 and to fragment1 otherwise, not
                // by id.
                if (type_i != 0 && type_i == type) {
                    int ids = intent.getIntExtra("id", 0);
                    String psw = intent.getStringExtra("psw");
                    String address = intent.getStringExtra("address");
                    if (fragment1.getShowSum() == 4)
                        fragment2.lockLight(ids, psw, address);
                    else
                        fragment1.lockLight(ids, psw, address);
                }

            } else if (action.equals(LeService.ACTION_UPDATEPSWOK)) {
                String address = intent.getStringExtra("address");

                // The result code comes in the EXTRA_IMGVID extra. 1 is handled as success and any
                // other value, including a missing extra, as failure.
                int state = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
                String name = application.address_name.get(address);
                if (state == 1) {
                    // The password committed is the one put in pswmap when the write was sent; the
                    // broadcast itself carries no password.
                    String newpsw = pswmap.get(address);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(address + "psw", newpsw);
                    application.address_psw.put(address, newpsw);
                    edit.commit();
                    String p= getResources().getString(
                            R.string.change_psw_success);
                    Toast.makeText(
                            context,getResources().getString(
                                    R.string.lamp)
                                    + "\"" + name + "\"" + p,
                            Toast.LENGTH_LONG).show();
                } else {
                    String p1= getResources().getString(
                            R.string.change_psw_failed);
                    Toast.makeText(
                            context,getResources().getString(
                                    R.string.lamp)
                                    + "\"" + name + "\"" + p1,
                            Toast.LENGTH_LONG).show();
                }
            } else if (action.equals(LeService.ACTION_UPDATE_NAME_OK)) {

                String address = intent.getStringExtra("address");
                int state = intent.getIntExtra(LeService.EXTRA_IMGVID, 0);
                int id_imageView = intent.getIntExtra("ID", 0);
                String newname = namemap.get(address);
                if (state == 1) {
                    // A success with ID 0 has no page to rename on, so it is reported as a failure
                    // and address_name stays unchanged.
                    if (id_imageView != 0 && id_imageView <= 4) {
                        fragment1.setName(id_imageView, address, newname);
                    } else if (id_imageView != 0 && id_imageView > 4) {
                        fragment2.setName(id_imageView, address, newname);
                    } else {
                        String p1= getResources().getString(
                                R.string.change_name_failed);
                        Toast.makeText(
                                context,getResources().getString(
                                        R.string.lamp)
                                        + "\"" + newname + "\"" + p1,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    application.address_name.put(address, newname);
                    String p= getResources().getString(
                            R.string.change_name_success);
                    Toast.makeText(
                            context,getResources().getString(
                                    R.string.lamp)
                                    + "\"" + newname + "\"" + p,
                            Toast.LENGTH_LONG).show();
                } else {
                    String p1= getResources().getString(
                            R.string.change_name_failed);
                    Toast.makeText(
                            context, getResources().getString(
                                    R.string.lamp)
                                    + "\"" + newname + "\"" + p1,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any request code is accepted. Only resultCode 1 with a nonzero id renames a light.
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("结果吗" + resultCode);
        // Renames go to the page that holds the id, as the notifications do.
        if (resultCode == 1) {
            int id = intent.getIntExtra("id", 0);
            if (id != 0) {
                System.out.println("数据" + intent.getStringExtra("address")
                        + intent.getStringExtra("name"));
                (id <= 4 ? fragment1 : fragment2).setName(id, intent.getStringExtra("address"),
                        intent.getStringExtra("name"));
            }
        }

    }

    /**
     * Starts true, so the first turnAll press sends byte 0x02; turnAll flips it on every press.
     */
    boolean led_status = true;

    @Override
    protected void onDestroy() {
        System.out.println("有就不");
        super.onDestroy();
        // Sets MyApplication's type back to 0, undoing the setType call in onCreate, then calls
        // its removeMapAll and stopscan.
        application.setType(0);
        application.removeMapAll();
        application.stopscan();
    }

}
