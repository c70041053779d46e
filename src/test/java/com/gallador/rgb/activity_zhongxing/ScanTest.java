/*
 * Drives the type screen and the lamp list under Robolectric against scripted Lamp objects,
 * checking badge counts, the Bluetooth and location prompts, connecting lamps into slots, paging,
 * and password unlock. Each test reaches its screen through LampScreens, which clears
 * LeService.ledinfo, calls Phone.setUp and starts every lamp advertising before any screen exists.
 * Each lamp then advertises once a second while unconnected, so tests move the main looper forward
 * with idle for scans, connects and delayed work to happen. A lamp made with held has its password
 * already stored in the "led_info" preferences, while a lamp built with its own password has none
 * stored.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampScreens.answerDialog;
import static com.gallador.rgb.activity_zhongxing.LampScreens.held;
import static com.gallador.rgb.activity_zhongxing.LampScreens.idle;
import static com.gallador.rgb.activity_zhongxing.LampScreens.openLamps;
import static com.gallador.rgb.activity_zhongxing.LampScreens.openTypes;
import static com.gallador.rgb.activity_zhongxing.LampScreens.slot;
import static com.gallador.rgb.activity_zhongxing.LampScreens.slots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import com.gallador.rgb.R;
import com.gallador.rgb.stub.Lamp;
import com.gallador.rgb.stub.Phone;
import com.gallador.rgb.view.Led_New;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 3, 4 and 5: finding lamps by type, connecting them, unlocking them. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Reads the middle pixel, e.g. (50, 50) of a 100 by 100 bitmap; the cast requires the image
     * view to hold a BitmapDrawable.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Sum of the three channels, from 0 for black to 765 for white, used only to compare two
     * icons.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void typesAreCountedAndATypeWithLampsOpens() {
        MainActivity3 types = openTypes(new Lamp("C0:4E:30:00:00:01", 1, "Light"),
                new Lamp("C0:4E:30:00:00:02", 1, "Desk"), new Lamp("C0:4E:30:00:00:04", 4, "String Light"));
        // Badges count advertising lamps per type: two of type 1, none of type 2, one of type 4.
        assertEquals(2, types.badgev1.getBadgeCount());
        assertEquals(0, types.badgev2.getBadgeCount());
        assertEquals(1, types.badgev4.getBadgeCount());
        // A type with lamps must show a brighter icon than one without: if type 2's centre sums to
        // 300, type 1's must exceed 450.
        assertTrue(brightness(centre(types.imav1)) > brightness(centre(types.imav2)) * 3 / 2);

        // A type with no lamps starts nothing, while type 4 opens the lamp list and passes its
        // number as the "type" extra.
        types.findViewById(R.id.type2).performClick();
        assertNull(shadowOf(types).getNextStartedActivity());
        types.findViewById(R.id.type4).performClick();
        Intent lamps = shadowOf(types).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), lamps.getComponent().getClassName());
        assertEquals(4, lamps.getIntExtra("type", 0));
    }

    /**
     * Phone.setUp has not run yet when the screen is built, and the screen must ask for Bluetooth
     * with an enable request for result instead of scanning.
     */
    @Test
    public void bluetoothOffAsksToEnableItAndScansOnlyWhileShown() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ActivityController<MainActivity3> screen = Robolectric.buildActivity(MainActivity3.class).setup();
        MainActivity3 types = screen.get();
        Intent enable = shadowOf(types).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // The phone is set up before the RESULT_OK arrives, so the answer to the enable request
        // can start exactly one LE scan.
        Phone.setUp();
        shadowOf(types).receiveResult(enable, Activity.RESULT_OK, null);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        // A paused screen must stop scanning and stay stopped through 25 seconds of queued work,
        // and a resumed one must scan again, still only once.
        screen.pause();
        idle(25000);
        assertTrue(scanner.getActiveScans().isEmpty());
        screen.resume();
        idle(25000);
        assertEquals(1, scanner.getActiveScans().size());
    }

    @Test
    public void refusedLocationShowsWhyAndOpensSettings() {
        Phone.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity3 types = Robolectric.buildActivity(MainActivity3.class).setup().get();
        // The denial is delivered by hand with request code 100; the screen must toast its
        // location text, open this app's details in Settings, and finish.
        types.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(types.getString(R.string.location), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(types).getNextStartedActivity().getAction());
        assertTrue(types.isFinishing());
    }

    /**
     * Runs from a held lamp connecting, through two kinds of dropped link, to the application
     * being destroyed.
     */
    @Test
    public void heldLampsConnectIntoSlotsAndADisconnectFreesOne() throws Exception {
        Lamp light = held("C0:4E:30:00:00:01", 1, "Light");
        Main2Activity list = openLamps(1, light);
        Led_New shown = slot(list, light);
        assertEquals("Light", shown.getName());
        // The lamp's starting state is full red, 01 FF 00 00, so the slot's icon must be tinted
        // red: red above 200, green and blue below 60.
        int tint = centre(shown.getImageView());
        assertTrue(Color.red(tint) > 200 && Color.green(tint) < 60 && Color.blue(tint) < 60);
        // After connecting, the app stores the timer under the address plus "timer"; the lamp's
        // timer starts as nine zero bytes, matched here at two characters each.
        assertEquals("000000000000000000", RuntimeEnvironment.getApplication()
                .getSharedPreferences("led_info", 0).getString(light.address + "timer", null));
        // Waits in real time rather than with idle, then expects at least one write to the lamp's
        // heartbeat characteristic.
        Thread.sleep(3000);
        assertTrue(light.heartbeats() > 0);

        // A drop the lamp reports must free the slot and empty list.address within 100 ms; the
        // lamp then advertises again and must be back in a slot within 12 seconds.
        light.disconnect();
        idle(100);
        assertNull(slot(list, light));
        assertTrue(list.address.isEmpty());
        idle(12000);
        assertNotNull(slot(list, light));

        // Status 133 goes straight to the app's callback, and must free and later refill the slot
        // the same way.
        light.disconnect(133);
        idle(100);
        assertNull(slot(list, light));
        idle(12000);
        assertNotNull(slot(list, light));

        ((MyApplication) list.getApplication()).onDestroy();
        // Destroying the application must close the lamp's GATT, which isReleased checks.
        idle(100);
        assertTrue(light.isReleased());
    }

    @Test
    @Config(qualifiers = "fr")
    public void theClockCountsWeekdaysFromMondayInAnyLanguage() {
        // Calendar counts Sunday as 1 up to Saturday as 7 in every locale, so adding 5 mod 7 gives
        // Monday 2 → 0, Sunday 1 → 6 and Saturday 7 → 5, the lamp's weekday numbering.
        Lamp desk = held("C0:4E:30:00:00:02", 1, "Desk");
        openLamps(1, desk);
        int weekday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(weekday, desk.clock()[0]);
    }

    @Test
    public void idsFiveToEightGoToTheSecondPage() {
        // Five held type-4 lamps, their addresses ending 10 to 14; the extra 8 seconds leave time
        // for all five to connect.
        Lamp[] lamps = new Lamp[5];
        for (int i = 0; i < 5; i++) {
            lamps[i] = held("C0:4E:30:00:00:1" + i, 4, "Lamp " + i);
        }
        Main2Activity list = openLamps(4, lamps);
        idle(8000);
        Led_New[] slots = slots(list);
        // Slots 0 to 3 are the first page and slot 4 the first of the second, with ids 1 to 5 in
        // order and slot 5 left hidden.
        for (int i = 0; i < 5; i++) {
            assertTrue(slots[i].isShown());
            assertEquals(i + 1, slots[i].getLed_id());
        }
        assertFalse(slots[5].isShown());
    }

    @Test
    public void aLockedLampOpensWithItsPasswordOnly() {
        // No password is stored for this lamp, so its slot must show id 100 together with the
        // password 4321 the lamp advertises.
        Lamp desk = new Lamp("C0:4E:30:00:00:02", 1, "Desk", "4321");
        Main2Activity list = openLamps(1, desk);
        Led_New locked = slot(list, desk);
        assertEquals(100, locked.getLed_id());
        assertEquals("4321", locked.getPsw());

        // The logo and the name both open the password dialog; a wrong answer toasts psw_error and
        // leaves the lamp unconnected after 3 seconds.
        locked.findViewById(R.id.ima_logo).performClick();
        answerDialog("1111");
        assertEquals(list.getString(R.string.psw_error), ShadowToast.getTextOfLatestToast());
        idle(3000);
        assertFalse(desk.isConnected());

        locked.findViewById(R.id.txt_ledname).performClick();
        // The right answer must connect the lamp within 12 seconds and give its slot id 1.
        answerDialog("4321");
        idle(12000);
        assertTrue(desk.isConnected());
        assertEquals(1, slot(list, desk).getLed_id());
    }

    @Test
    public void onlyTheOpenTypeIsListedAndALockedSlotMakesRoom() {
        // Two type-1 lamps, one locked and one held, plus a held type-4 lamp, with the list opened
        // for type 1.
        Lamp locked = new Lamp("C0:4E:30:00:00:02", 1, "Desk", "4321");
        Lamp light = held("C0:4E:30:00:00:01", 1, "Light");
        Lamp other = held("C0:4E:30:00:00:04", 4, "String Light");
        Main2Activity list = openLamps(1, locked, light, other);
        idle(12000);
        Led_New[] slots = slots(list);
        // The held lamp takes the first slot with id 1 and the locked one the second with id 100;
        // the type-4 lamp is neither listed nor connected.
        assertEquals(light.address, slots[0].getAddress());
        assertEquals(1, slots[0].getLed_id());
        assertEquals(locked.address, slots[1].getAddress());
        assertEquals(100, slots[1].getLed_id());
        assertNotNull(slot(list, locked));
        assertNull(slot(list, other));
        assertFalse(other.isConnected());
    }
}
