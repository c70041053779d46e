/*
 * Exercises the lamp list against stubbed lamps. It switches one lamp by its logo and all lamps by
 * the turn button, and renames lamps from the list and from the control screen. It sets, resets
 * and lists passwords through each row's lock menu, and types timers in the alarm popup for one
 * lamp or for all. Results are read both from the stubs and from the "led_info" preferences, keyed
 * by address plus "psw" or "timer". Work handed to worker threads is waited for with a sleep
 * before the looper is idled. Two cases also check that the tap itself returns quickly.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampScreens.answerDialog;
import static com.gallador.rgb.activity_zhongxing.LampScreens.held;
import static com.gallador.rgb.activity_zhongxing.LampScreens.idle;
import static com.gallador.rgb.activity_zhongxing.LampScreens.openLamps;
import static com.gallador.rgb.activity_zhongxing.LampScreens.slot;
import static com.gallador.rgb.activity_zhongxing.LampScreens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Switch;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallador.rgb.R;
import com.gallador.rgb.stub.Lamp;
import com.gallador.rgb.view.Led_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: on/off, rename, passwords and timers from the lamp list. */
@RunWith(RobolectricTestRunner.class)
public class LampListTest {

    /** Some answers are read back from a worker thread half a second later. */
    private static void settle() {
        // 700 ms covers the half-second delay with some margin before the looper delivers the
        // answer.
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(1000);
    }

    /** Work that a tap hands to worker threads leaves the screen free: the main looper runs at once. */
    private static void assertResponsive(long since) throws InterruptedException {
        // The time since the tap, including the 100 ms sleep and a short idle, must stay under 0.4
        // s; a tap that waited on the lamp writes on the main thread would exceed it.
        Thread.sleep(100);
        idle(10);
        assertTrue(System.nanoTime() - since < 400_000_000L);
    }

    private static SharedPreferences prefs(Main2Activity list) {
        return list.getSharedPreferences("led_info", 0);
    }

    @Test
    public void logoSwitchesOneLampAndTurnSwitchesAll() throws Exception {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Lamp b = held("C0:4E:30:00:00:02", 1, "Desk");
        Main2Activity list = openLamps(1, a, b);
        idle(4000);
        // The logo toggles its own lamp: the first tap turns it off (second byte 0x02), the next
        // turns it on again (0x01).
        slot(list, a).findViewById(R.id.ima_logo).performClick();
        idle(100);
        assertArrayEquals(new byte[] {0x03, 0x02, 0, 0, 0, 0}, a.state());
        slot(list, a).findViewById(R.id.ima_logo).performClick();
        idle(100);
        assertArrayEquals(new byte[] {0x03, 0x01, 0, 0, 0, 0}, a.state());

        // The turn button switches every lamp and flips its label. The test only sleeps here,
        // since the sends reach the stubs without the main looper.
        list.btn_turn.performClick();
        Thread.sleep(300);
        assertEquals(0x02, a.state()[1]);
        assertEquals(0x02, b.state()[1]);
        assertTrue(list.btn_turn.getText().toString().contains("Turn On"));
        list.btn_turn.performClick();
        Thread.sleep(300);
        assertEquals(0x01, b.state()[1]);
        assertTrue(list.btn_turn.getText().toString().contains("Turn Off"));
    }

    @Test
    public void aNameIsWrittenReadBackAndShown() {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Main2Activity list = openLamps(1, a);
        Led_New shown = slot(list, a);
        shown.findViewById(R.id.txt_ledname).performClick();
        // An empty answer leaves the lamp's name unchanged.
        answerDialog("");
        idle(1000);
        assertEquals("Light", a.name());

        shown.findViewById(R.id.txt_ledname).performClick();
        EditText input = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.ed_input);
        // The text is 20 characters, and inserting an X at position 5 is refused: text and cursor
        // stay as they were.
        input.setText("Lamp by the window 1");
        input.setSelection(5);
        input.getText().insert(5, "X");
        assertEquals("Lamp by the window 1", input.getText().toString());
        assertEquals(5, input.getSelectionStart());
        // A real name is written to the lamp, read back, shown on the row, and confirmed by a
        // toast quoting it.
        answerDialog("Kitchen");
        settle();
        assertEquals("Kitchen", a.name());
        assertEquals("Kitchen", shown.getName());
        assertEquals(list.getString(R.string.lamp) + "\"Kitchen\"" + list.getString(R.string.change_name_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theControlScreenRenamesItsLamp() {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Main2Activity list = openLamps(1, a);
        slot(list, a).findViewById(R.id.ima_logo).performLongClick();
        ActivityController<Fragment_Activity> screen = start(Fragment_Activity.class, list);
        Fragment_Activity control = screen.get();
        control.device_name.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Porch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Porch", a.name());
        assertEquals("Porch", ((TextView) control.device_name).getText().toString());
        control.backImgBtn.performClick();
        // The control screen was built apart from the list, so its result is handed to
        // onActivityResult by hand; the row then shows the new name.
        list.onActivityResult(123, 1, shadowOf(control).getResultIntent());
        screen.pause().stop().destroy();
        assertEquals("Porch", slot(list, a).getName());
    }

    /**
     * The row's lock button opens a popup menu, and the given item is tapped there.
     */
    private static void menu(Main2Activity list, Lamp lamp, int item) {
        slot(list, lamp).findViewById(R.id.btn_lock).performClick();
        PopupWindow menu = shadowOf(list.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
    }

    @Test
    public void passwordsAreSetResetAndListed() throws Exception {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Lamp b = held("C0:4E:30:00:00:02", 1, "Desk");
        Main2Activity list = openLamps(1, a, b);
        idle(4000);
        menu(list, a, R.id.btn_setone);
        // A three-digit password is refused with the four-digit tip.
        answerDialog("567");
        assertEquals(list.getString(R.string.tip_4p_sw_munber), ShadowToast.getTextOfLatestToast());
        menu(list, a, R.id.btn_setone);
        // An accepted password reaches the lamp and is kept under address plus "psw".
        answerDialog("5678");
        settle();
        assertEquals("5678", a.password());
        assertEquals("5678", prefs(list).getString(a.address + "psw", null));

        // Set-all must leave the screen responsive while both lamps and both preference entries
        // take the new password.
        menu(list, a, R.id.btn_setall);
        long asked = System.nanoTime();
        answerDialog("2468");
        assertResponsive(asked);
        settle();
        assertEquals("2468", a.password());
        assertEquals("2468", b.password());
        assertEquals("2468", prefs(list).getString(b.address + "psw", null));

        // Clearing needs no input and puts back "1234", on the lamp and in the preferences.
        menu(list, a, R.id.btn_cleanone);
        answerDialog("");
        settle();
        assertEquals("1234", a.password());
        assertEquals("1234", prefs(list).getString(a.address + "psw", null));

        menu(list, a, R.id.btn_cleanall);
        answerDialog("");
        settle();
        assertEquals("1234", b.password());
        assertEquals("1234", prefs(list).getString(b.address + "psw", null));

        // Show-all lists one row per lamp, each a String[] with the password at index 2.
        menu(list, a, R.id.btn_showall);
        Modify_passwordActivity all = start(Modify_passwordActivity.class, list).get();
        assertEquals(2, all.listView.getAdapter().getCount());
        String[] first = (String[]) all.listView.getAdapter().getItem(0);
        assertEquals("1234", first[2]);
    }

    @Test
    public void aWrongOldPasswordFailsAtTheLamp() {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Main2Activity list = openLamps(1, a);
        // The kept old password, 9999, differs from the stub's 1234. The lamp keeps 1234, the
        // preferences keep 9999, and a failure toast names the lamp.
        prefs(list).edit().putString(a.address + "psw", "9999").commit();
        menu(list, a, R.id.btn_setone);
        answerDialog("5678");
        settle();
        assertEquals("1234", a.password());
        assertEquals("9999", prefs(list).getString(a.address + "psw", null));
        assertEquals(list.getString(R.string.lamp) + "\"Light\"" + list.getString(R.string.change_psw_failed),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills the hour and minute, taps the am or pm button, then taps save in the time dialog.
     */
    private static void typeTime(String hour, String minute, int amPm) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_h)).setText(hour);
        ((EditText) dialog.findViewById(R.id.edit_m)).setText(minute);
        dialog.findViewById(amPm).performClick();
        dialog.findViewById(R.id.btn_save_dialog).performClick();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void aTimerIsTypedWrittenKeptAndShownAgain() throws Exception {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Lamp b = held("C0:4E:30:00:00:02", 1, "Desk");
        Main2Activity list = openLamps(1, a, b);
        idle(4000);
        Led_New shown = slot(list, a);
        shown.findViewById(R.id.btn_alarm).performClick();
        View popup = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.txt_day0).performClick();
        popup.findViewById(R.id.txt_day2).performClick();
        ((Switch) popup.findViewById(R.id.switch_on)).setChecked(true);
        TextView start = popup.findViewById(R.id.starttime);
        start.performClick();
        // An empty hour gives the format toast. Hour 12 with pm, and minute 60, both give
        // format_time. 7:30 pm is accepted and shown as 7:30pm.
        typeTime("", "30", R.id.btn_pm);
        assertEquals(list.getString(R.string.format), ShadowToast.getTextOfLatestToast());
        typeTime("12", "30", R.id.btn_pm);
        assertEquals(list.getString(R.string.format_time), ShadowToast.getTextOfLatestToast());
        typeTime("7", "60", R.id.btn_pm);
        assertEquals(list.getString(R.string.format_time), ShadowToast.getTextOfLatestToast());
        typeTime("7", "30", R.id.btn_pm);
        assertEquals("7:30pm", start.getText().toString());
        popup.findViewById(R.id.btn_save_new).performClick();
        // 7:30 pm becomes hour 19. Day byte 0x42 is what txt_day0 and txt_day2 give. The stop part
        // is 20:00 with its switch byte 0.
        byte[] timer = {0x42, 0x01, 19, 30, 0, 0, 20, 0, 0};
        assertArrayEquals(timer, a.timer());
        assertEquals("4201131E0000140000", prefs(list).getString(a.address + "timer", "").replace(" ", ""));
        // The row's clock icon turns to light_clock_g once the timer is set.
        assertEquals(R.mipmap.light_clock_g, resId(shown.findViewById(R.id.btn_alarm).getBackground()));

        shown.findViewById(R.id.btn_alarm).performClick();
        // On reopening, the popup reads the kept timer back: the time is zero-padded, the switch
        // is on, and days 0 and 2 are drawn with p2.
        assertEquals("07:30pm", start.getText().toString());
        assertTrue(((Switch) popup.findViewById(R.id.switch_on)).isChecked());
        TextView[] days = new TextView[7];
        int[] dayIds = {R.id.txt_day0, R.id.txt_day1, R.id.txt_day2, R.id.txt_day3, R.id.txt_day4, R.id.txt_day5, R.id.txt_day6};
        for (int d = 0; d < 7; d++) {
            days[d] = popup.findViewById(dayIds[d]);
            assertEquals(d == 0 || d == 2 ? R.mipmap.p2 : R.mipmap.p1, resId(days[d].getCompoundDrawables()[1]));
        }
        shadowOf(list.getApplication()).getLatestPopupWindow().dismiss();
        // Dismissing the popup puts the list window's alpha back to 1.
        assertEquals(1f, list.getWindow().getAttributes().alpha, 0f);

        // The popup for all lamps starts from its default of 08:00am.
        list.btn_setAlarm.performClick();
        assertEquals("08:00am", start.getText().toString());
        popup.findViewById(R.id.txt_day6).performClick();
        long saved = System.nanoTime();
        popup.findViewById(R.id.btn_save_new).performClick();
        assertResponsive(saved);
        Thread.sleep(1000);
        idle(100);
        // 0x20 comes from txt_day6; the start is 8:00, the stop 20:00, and both switch bytes are
        // 0. Both lamps get the same bytes, and row a's icon returns to the plain light_clock.
        assertArrayEquals(new byte[] {0x20, 0, 8, 0, 0, 0, 20, 0, 0}, b.timer());
        assertArrayEquals(b.timer(), a.timer());
        assertEquals(R.mipmap.light_clock, resId(shown.findViewById(R.id.btn_alarm).getBackground()));
    }
}
