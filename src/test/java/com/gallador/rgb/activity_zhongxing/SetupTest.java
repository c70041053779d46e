/*
 * Checks that the launcher's two buttons start the tutorial and the type screen, and that its
 * background image follows the locale the Config qualifiers set.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the launcher offers the tutorial or the lamps. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /**
     * The second button is tried on a newly built launcher, so each check reads the intent started
     * by its own screen.
     */
    @Test
    public void buttonsOpenTutorialAndControl() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_show).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());

        setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_control).performClick();
        next = shadowOf(setup).getNextStartedActivity();
        assertEquals(MainActivity3.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Builds a launcher, checks the language it took from the locale qualifier, and returns the
     * resource id its root background was inflated from, so tests compare image ids rather than
     * pixels.
     */
    private static int background(String language) {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(language, setup.language);
        return shadowOf(setup.findViewById(R.id.linear_setup).getBackground()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchBackground() {
        assertEquals(R.mipmap.set_up_rf, background("fr"));
    }

    @Test
    @Config(qualifiers = "de")
    public void germanBackground() {
        assertEquals(R.mipmap.set_up_de, background("de"));
    }
}
