/*
 * Walks the tutorial's ViewPager through its five tip pages with the next and back buttons, then
 * checks both ends: next past the last page starts the type screen, back from the first returns to
 * the launcher, and the tutorial finishes either way. The shown helper finds the image of the page
 * at the current item by its left edge, and the last two tests check that the first image follows
 * the French or German locale MyApplication records.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 2: the tutorial pages its five tips and leaves at either end. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Tip images in page order when no locale qualifier is set.
     */
    private static final int[] EN = {R.mipmap.tip_11, R.mipmap.tip_22, R.mipmap.tip_33, R.mipmap.tip_44, R.mipmap.tip_55};

    /** Image id of the page laid out at the pager's current item. */
    private static int shown(ViewPager pager) {
        // Runs queued work first, so a page change and layout started by a click are done before
        // positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages lie side by side one pager width apart, so in a 720 wide pager item 3 has its
            // left edge at 2160.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return shadowOf(page.getBackground()).getCreatedFromResId();
            }
        }
        // No laid-out page at the current item gives 0, which matches no image id.
        return 0;
    }

    @Test
    public void pagesTipsThenLeavesAtEitherEnd() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.findViewById(R.id.btn_show).performClick();
        ShowActivity show = LampScreens.start(ShowActivity.class, setup).get();
        ViewPager pager = show.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(EN[page], shown(pager));
            // Next is clicked on pages 0 to 3 only, so the loop ends on the last page without
            // leaving.
            if (page < 4) show.findViewById(R.id.btn_next).performClick();
        }
        // Back from the last page goes to page 3 and starts nothing; two clicks of next then go
        // past the last page.
        show.findViewById(R.id.btn_back).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(null, shadowOf(show).getNextStartedActivity());
        show.findViewById(R.id.btn_next).performClick();
        show.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity3.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());

        // A new tutorial starts on its first page, where back leaves for the launcher.
        show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        show.findViewById(R.id.btn_back).performClick();
        assertEquals(SetupActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
        assertTrue(show.isFinishing());
    }

    private static void assertFirstTip(String language, int tip) {
        // The language MyApplication recorded must match the qualifier before the first page's
        // image is compared.
        assertEquals(language, ((MyApplication) RuntimeEnvironment.getApplication()).language);
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class).setup().get();
        assertEquals(tip, shown((ViewPager) show.findViewById(R.id.viewpager)));
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchTips() {
        assertFirstTip("fr", R.mipmap.tip_rf11);
    }

    @Test
    @Config(qualifiers = "de")
    public void germanTips() {
        assertFirstTip("de", R.mipmap.tip_de11);
    }
}
