package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gallador.rgb.R;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.stub.Lamp;
import com.gallador.rgb.stub.Phone;
import com.gallador.rgb.view.Led_New;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Test helper: the way from the launcher to the lamps, on a phone with stand-in lamps. */
class LampScreens {

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app holds this lamp's password, as after an earlier unlock. */
    static void holdPassword(Lamp lamp) {
        RuntimeEnvironment.getApplication().getSharedPreferences("led_info", 0).edit()
                .putString(lamp.address + "psw", lamp.password()).commit();
    }

    /** A lamp with the default password, which the app holds. */
    static Lamp held(String address, int type, String name) {
        Lamp lamp = new Lamp(address, type, name);
        holdPassword(lamp);
        return lamp;
    }

    /** Bluetooth on, BLE, location granted, the lamps switched on; the launcher's control button. */
    static MainActivity3 openTypes(Lamp... lamps) {
        LeService.ledinfo.clear();
        Phone.setUp();
        for (Lamp lamp : lamps) {
            lamp.advertise();
        }
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_control).performClick();
        MainActivity3 types = start(MainActivity3.class, setup).get();
        idle(3500);
        return types;
    }

    /** The type screen, then the lamp list of that type, with the lamps connected. */
    static Main2Activity openLamps(int type, Lamp... lamps) {
        MainActivity3 types = openTypes(lamps);
        types.findViewById(new int[] {R.id.type1, R.id.type2, R.id.type3, R.id.type4}[type - 1]).performClick();
        Main2Activity list = start(Main2Activity.class, types).get();
        idle(4000);
        return list;
    }

    /** Builds and starts the screen that from has just started. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The slot on the list's pages that shows this lamp. */
    static Led_New slot(Main2Activity list, Lamp lamp) {
        for (Led_New led : slots(list)) {
            if (lamp.address.equals(led.getAddress()) && led.isShown()) {
                return led;
            }
        }
        return null;
    }

    static Led_New[] slots(Main2Activity list) {
        int[] ids = {R.id.light1, R.id.light2, R.id.light3, R.id.light4};
        Led_New[] slots = new Led_New[8];
        for (int i = 0; i < 8; i++) {
            slots[i] = (Led_New) (i < 4 ? list.fragment1 : list.fragment2).getView().findViewById(ids[i % 4]);
        }
        return slots;
    }

    /** Types into the latest MyDialog and saves. */
    static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.ed_input);
        input.setText(text);
        dialog.findViewById(R.id.btn_save_dialog).performClick();
    }
}
