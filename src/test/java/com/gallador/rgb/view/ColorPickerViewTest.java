/*
 * Lays a 200 by 200 wheel out and checks getColor at chosen points by angle and radius, then sends
 * touch events and records what the listener hears.
 */
package com.gallador.rgb.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The wheel's colour under the finger: hue by angle, white towards the centre, none outside. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerViewTest {

    @Test
    public void touchesReportTheColourUnderTheFinger() {
        ColorPickerView wheel = new ColorPickerView(RuntimeEnvironment.getApplication());
        wheel.layout(0, 0, 200, 200);
        // The centre is white and (200, 100), radius 100 at angle 0, is pure red; 60 degrees
        // round, y growing downward, is yellow, and 240 is blue.
        assertEquals(Color.WHITE, wheel.getColor(100, 100));
        assertEquals(Color.RED, wheel.getColor(200, 100));
        assertEquals(Color.rgb(255, 255, 0), wheel.getColor(150, 100 + 50 * (float) Math.sqrt(3)));
        assertEquals(Color.BLUE, wheel.getColor(50, 100 - 50 * (float) Math.sqrt(3)));
        // Halfway out at angle 0 red is mixed halfway with white; (5, 5) lies about 134 from the
        // centre, outside the wheel's radius of 100.
        assertEquals(Color.rgb(255, 128, 128), wheel.getColor(150, 100));
        assertEquals(Color.TRANSPARENT, wheel.getColor(5, 5));

        final List<String> heard = new ArrayList<>();
        wheel.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int r, int g, int b) {
                heard.add("changed " + r + "," + g + "," + b);
            }

            @Override
            public void onMoveColor(int r, int g, int b) {
                heard.add("moving " + r + "," + g + "," + b);
            }
        });
        // Down at (150, 100) reports a moving colour, the move to (5, 5) outside the wheel reports
        // nothing, and up at (200, 100) reports the final red.
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, 5, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 100, 0));
        assertEquals("[moving 255,128,128, changed 255,0,0]", heard.toString());
    }
}
