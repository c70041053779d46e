/*
 * Drives the control screen through its colour wheel, dimmer, scene tab and white tab, for one
 * lamp and for the whole list, and reads back what the stubbed lamps hold. Each screen is reached
 * from the lamp list, either by a long press on a lamp's logo or by the control-all button. It is
 * kept in screen so the teardown can destroy it. In the expected states the first byte follows the
 * tab in use: 0x01 after colour, 0x04 after a scene, 0x02 after white. Other cases cover reopening
 * on the lamp's last state, closing on disconnect, a screen started with no action, and how the
 * brightest channel is adjusted before sending.
 */
package com.gallador.rgb.activity_zhongxing;

import static com.gallador.rgb.activity_zhongxing.LampScreens.held;
import static com.gallador.rgb.activity_zhongxing.LampScreens.idle;
import static com.gallador.rgb.activity_zhongxing.LampScreens.openLamps;
import static com.gallador.rgb.activity_zhongxing.LampScreens.slot;
import static com.gallador.rgb.activity_zhongxing.LampScreens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gallador.rgb.R;
import com.gallador.rgb.stub.Lamp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 10 and 11: colour, scenes and white for one lamp or for all. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /** The open control screen: its colour and white threads run until it is destroyed. */
    private ActivityController<Fragment_Activity> screen;

    /**
     * Runs after every test, failed ones included. It destroys the screen so its threads cannot
     * keep sending into the next test.
     */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Sends a down and an up at one point, because the wheel reports its colour through
     * onColorChanged only on the up. settle then lets the resulting send reach the lamp.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Green, at the rim of the colour wheel. */
    private static void touchGreen(Fragment_Activity control) {
        View wheel = control.findViewById(R.id.cpv);
        // With y growing downward, 120 degrees is where ColorPickerView.getColor lands exactly on
        // HUES[2], green, with no blend into the next hue. Placing the point at 0.49 of each side
        // keeps it just inside the rim, so the colour is almost fully saturated.
        double angle = Math.toRadians(120);
        touch(wheel, (float) (wheel.getWidth() * (0.5 + 0.49 * Math.cos(angle))),
                (float) (wheel.getHeight() * (0.5 + 0.49 * Math.sin(angle))));
    }

    /**
     * Taps the centre of the given bar, about half of its range.
     */
    private static void touchMiddle(Fragment_Activity control, int bar) {
        View view = control.findViewById(bar);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** The sends go through worker threads: let the screen lay out, the threads run, then the looper. */
    private static void settle() {
        idle(200);
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(1000);
    }

    /**
     * The long press on the lamp's logo is the list's way into the control screen for that lamp.
     */
    private Fragment_Activity control(Main2Activity list, Lamp lamp) {
        slot(list, lamp).findViewById(R.id.ima_logo).performLongClick();
        screen = start(Fragment_Activity.class, list);
        settle();
        return screen.get();
    }

    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Compares only the first state.length bytes the lamp holds, so any trailing bytes are left
     * unpinned.
     */
    private static void assertState(Lamp lamp, int... state) {
        byte[] expected = new byte[state.length];
        for (int i = 0; i < state.length; i++) {
            expected[i] = (byte) state[i];
        }
        assertArrayEquals(expected, java.util.Arrays.copyOf(lamp.state(), state.length));
    }

    @Test
    public void oneLampTakesColourScenesAndWhite() {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Main2Activity list = openLamps(1, a);
        Fragment_Activity control = control(list, a);
        // rgb_button behind btn_r marks the colour tab as the one the screen opens on.
        assertEquals(R.drawable.rgb_button, resId(control.btn_r));

        touchGreen(control);
        // Mode 0x01, with green at 255 and red and blue kept low.
        assertState(a, 0x01, 4, 255, 4);
        Bitmap preview = ((BitmapDrawable) ((ImageView) control.findViewById(R.id.imaa)).getDrawable()).getBitmap();
        int centre = preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
        // The lamp preview in imaa is tinted with the chosen colour, so its centre pixel must read
        // mostly green.
        assertTrue(android.graphics.Color.green(centre) > 200 && android.graphics.Color.red(centre) < 20);
        touchMiddle(control, R.id.seekBar1);
        byte[] dimmer = a.state();
        // A tap in the middle of the dimmer should give a level near 127, so the band of 80 to 160
        // allows for the knob's width and rounding.
        assertTrue((dimmer[2] & 0xff) > 80 && (dimmer[2] & 0xff) < 160);
        View knob = control.findViewById(R.id.btn_seekbar);
        int[] bar = new int[2];
        control.findViewById(R.id.seekBar1).getLocationOnScreen(bar);
        long now = SystemClock.uptimeMillis();
        // The knob's centre follows the finger's x, measured from the bar's left edge. A move to
        // 100 pixels in leaves the centre at 100, within one pixel.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar[0] + 100, 10, 0));
        assertEquals(100, knob.getX() + knob.getWidth() / 2f, 1);

        control.btn_g.performClick();
        settle();
        control.findViewById(R.id.buttonScene9Id).performClick();
        // Scene 9 sends 0x04 and 9, and scence_background2 on its frame marks it as the chosen
        // scene.
        assertState(a, 0x04, 9);
        assertEquals(R.drawable.scence_background2, resId(control.findViewById(R.id.buttonScene9Id).findViewById(R.id.frame)));

        control.btn_b.performClick();
        settle();
        // Opening the white tab on its own already sends 0x02 with level 0.
        assertState(a, 0x02, 0);
        touchMiddle(control, R.id.seekbar_hot);
        // A tap in the middle of the white bar gives a level in the second byte near half of 255.
        assertTrue((a.state()[1] & 0xff) > 80 && (a.state()[1] & 0xff) < 160);

        control.backImgBtn.performClick();
        // The back button returns the lamp's name and address, which the list uses to refresh that
        // row.
        Intent back = shadowOf(control).getResultIntent();
        assertEquals("Light", back.getStringExtra("name"));
        assertEquals(a.address, back.getStringExtra("address"));
    }

    @Test
    public void aScreenStartedWithoutAnActionClosesWithoutFailing() {
        // The intent carries only "type" and no "Action" extra. The screen must mark itself
        // finishing during create and start, without throwing.
        Intent noAction = new Intent(RuntimeEnvironment.getApplication(), Fragment_Activity.class).putExtra("type", 1);
        screen = Robolectric.buildActivity(Fragment_Activity.class, noAction).create().start();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void theScreenReopensOnTheLampsStateAndClosesWhenItDisconnects() {
        // A type 4 lamp has its own scene set and stores the knob travel used on reopening.
        Lamp a = held("C0:4E:30:00:00:04", 4, "String Light");
        Main2Activity list = openLamps(4, a);
        Fragment_Activity first = control(list, a);
        touchGreen(first);
        touchMiddle(first, R.id.seekBar1);
        // Closing the screen stores "max" in led_info, the knob's full travel; it must be positive
        // before it can place the knob.
        screen.pause().stop().destroy();
        float max = list.getSharedPreferences("led_info", 0).getFloat("max", 0);
        assertTrue(max > 0);

        Fragment_Activity again = control(list, a);
        assertEquals(R.drawable.rgb_button, resId(again.btn_r));
        float knob = again.findViewById(R.id.seekBar1).findViewById(R.id.btn_seekbar).getX();
        // On reopening, the knob is placed at level * max / 255. For example, a level of 127 with
        // a max of 600 puts it at x 298.8.
        assertEquals((a.state()[2] & 0xff) * max / 255, knob, 1);
        again.btn_g.performClick();
        settle();
        // This lamp type shows no seventh scene button.
        assertNull(again.findViewById(R.id.buttonScene7Id));
        again.findViewById(R.id.buttonScene5Id).performClick();
        settle();
        screen.pause().stop().destroy();

        Fragment_Activity control = control(list, a);
        // After scene 5 was chosen, the reopened screen starts on the scene tab with scene 5
        // framed, so it opens on the lamp's last mode.
        assertEquals(R.drawable.rgb_button, resId(control.btn_g));
        assertEquals(R.drawable.scence_background2, resId(control.findViewById(R.id.buttonScene5Id).findViewById(R.id.frame)));

        // Losing the lamp's connection must close the open control screen.
        a.disconnect();
        idle(100);
        assertTrue(control.isFinishing());
    }

    @Test
    public void allListedLampsTakeTheSameColourSceneAndWhite() {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Lamp b = held("C0:4E:30:00:00:02", 1, "Desk");
        Main2Activity list = openLamps(1, a, b);
        idle(4000);
        // The control-all button opens the screen for every listed lamp, titled with light_group
        // instead of a lamp name.
        list.btn_controlAll.performClick();
        screen = start(Fragment_Activity.class, list);
        settle();
        Fragment_Activity control = screen.get();
        assertEquals(control.getString(R.string.light_group), control.device_name.getText().toString());
        touchGreen(control);
        assertState(a, 0x01, 4, 255, 4);
        assertState(b, 0x01, 4, 255, 4);
        control.btn_g.performClick();
        settle();
        control.findViewById(R.id.buttonScene2Id).performClick();
        assertState(a, 0x04, 2);
        assertState(b, 0x04, 2);
        control.btn_b.performClick();
        settle();
        touchMiddle(control, R.id.seekbar_hot);
        // White mode reaches both lamps with identical bytes.
        assertEquals(0x02, a.state()[0]);
        assertArrayEquals(a.state(), b.state());
    }

    @Test
    public void theBrightestChannelSnapsAndSetsTheWhiteLevel() {
        Lamp a = held("C0:4E:30:00:00:01", 1, "Light");
        Main2Activity list = openLamps(1, a);
        Fragment_Activity control = control(list, a);
        // Calls the colour page directly, skipping the wheel. The brightest channel is raised to
        // 255: 230,100,50 is sent as 255,100,50. With a tie, 230,230,0 becomes 230,255,0. For the
        // dim 5,8,3 the brightest channel is sent as 0.
        control.color_fragment.onStopTrackingTouch(230, 100, 50, true);
        settle();
        assertState(a, 0x01, 255, 100, 50);
        control.color_fragment.onStopTrackingTouch(230, 230, 0, true);
        settle();
        assertState(a, 0x01, 230, 255, 0);
        control.color_fragment.onStopTrackingTouch(5, 8, 3, true);
        settle();
        assertState(a, 0x01, 5, 0, 3);

        control.btn_b.performClick();
        settle();
        // Only the mode byte and the level are checked. The expected levels are 255 for
        // 100,230,50,40, 150 for 100,120,90,150, and 0 for 3,8,2,5.
        control.hot_clod_fragment.onStopTrackingTouch(100, 230, 50, 40, true);
        settle();
        assertState(a, 0x02, 255);
        control.hot_clod_fragment.onStopTrackingTouch(100, 120, 90, 150, true);
        settle();
        assertState(a, 0x02, 150);
        control.hot_clod_fragment.onStopTrackingTouch(3, 8, 2, 5, true);
        settle();
        assertState(a, 0x02, 0);
    }
}
