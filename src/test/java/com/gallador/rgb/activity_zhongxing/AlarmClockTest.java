/*
 * Checks the full-screen timer screen against the stubbed lamps. Opened for one lamp, it shows the
 * timer kept in the "led_info" preferences, then writes the edited timer to that lamp and back to
 * the preferences. Opened with an "Address" list, it starts from a blank timer and sends it to
 * every listed lamp. Each save goes through a confirm dialog, and the save for a list must return
 * before its writes land.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampScreens.held;
import static com.gallador.rgb.activity_zhongxing.LampScreens.idle;
import static com.gallador.rgb.activity_zhongxing.LampScreens.openLamps;
import static com.gallador.rgb.activity_zhongxing.LampScreens.slot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gallador.rgb.R;
import com.gallador.rgb.stub.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 15: the full-screen timer of one lamp, or of a list of lamps. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

    /**
     * The resource id the view's background was created from; day_on and day_off tell a chosen day
     * from an unchosen one.
     */
    private static int resId(android.view.View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * A save takes the save button and then the positive button of the alert it raises; a short
     * idle follows before the lamp is read.
     */
    private static void save(Alarm_clockActivity clock) {
        clock.btn_save.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void showsTheStoredTimerAndWritesTheEditedOne() throws Exception {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Lamp b = held("C0:4E:30:00:00:02", 1, "Desk");
        Main2Activity list = openLamps(1, a, b);
        idle(4000);
        SharedPreferences prefs = list.getSharedPreferences("led_info", 0);
        // Stored as StringUtils.ByteArrToHex writes it. 0x13 0x1E give 19:30 and 0x14 0x0F give
        // 20:15. The 0x01 and 0x00 match the checked start switch and the unchecked stop switch.
        // 0x42 sets bits 1 and 6, the two days drawn as on.
        prefs.edit().putString(a.address + "timer", "42 01 13 1E 00 00 14 0F 00 ").commit();

        Intent one = new Intent(list, Alarm_clockActivity.class).putExtra("ID", slot(list, a).getLed_id())
                .putExtra("device_mac", a.address).putExtra("Action", "one");
        Alarm_clockActivity clock = Robolectric.buildActivity(Alarm_clockActivity.class, one).setup().get();
        assertEquals("19:30", clock.txt_start.getText().toString());
        assertEquals("20:15", clock.txt_stop.getText().toString());
        assertTrue(clock.switch_start.isChecked());
        assertTrue(!clock.switch_stop.isChecked());
        for (int d = 0; d < 7; d++) {
            assertEquals(d == 1 || d == 6 ? R.drawable.day_on : R.drawable.day_off, resId(clock.btns[d]));
        }

        // Toggling the first and the last day turns the day byte from 0x42 into the 0x03 expected
        // after the save.
        clock.btn_day1.performClick();
        clock.btn_day7.performClick();
        clock.switch_stop.setChecked(true);
        clock.txt_start.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("6:45", clock.txt_start.getText().toString());
        save(clock);
        // 45 minutes is 0x2D, so the kept text reads 0301062D0001140F00 once its spaces are
        // stripped.
        byte[] timer = {0x03, 0x01, 6, 45, 0, 0x01, 20, 15, 0};
        assertArrayEquals(timer, a.timer());
        assertEquals("0301062D0001140F00", prefs.getString(a.address + "timer", "").replace(" ", ""));

        Intent all = new Intent(list, Alarm_clockActivity.class).putExtra("Action", "all")
                .putStringArrayListExtra("Address", new ArrayList<>(Arrays.asList(a.address, b.address)));
        Alarm_clockActivity group = Robolectric.buildActivity(Alarm_clockActivity.class, all).setup().get();
        assertEquals("00:00", group.txt_start.getText().toString());
        group.btn_day3.performClick();
        // The save for several lamps must return within 0.3 s. The writes arrive later, hence the
        // one-second sleep before the lamps are read.
        long saved = System.nanoTime();
        save(group);
        assertTrue(System.nanoTime() - saved < 300_000_000L);
        Thread.sleep(1000);
        idle(100);
        // Only day byte 0x04 is set, from btn_day3; both listed lamps end up holding the same nine
        // bytes.
        assertArrayEquals(new byte[] {0x04, 0, 0, 0, 0, 0, 0, 0, 0}, b.timer());
        assertArrayEquals(b.timer(), a.timer());
    }
}
