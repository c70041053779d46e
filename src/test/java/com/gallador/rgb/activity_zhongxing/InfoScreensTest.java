/*
 * Checks the information screens reached from the menu: the version line, the intents its entries
 * start, the seven help topics and their images, and the about and notice pages with the notice's
 * follow-on page. It also checks the two-page notice pager and the alarm layout. Intents are read
 * back from Robolectric as started rather than followed, and each target screen is then built from
 * the intent it received. The French and German cases run under locale qualifiers and check that
 * the application's language field and the chosen images follow the locale.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gallador.rgb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 12-15: menu, help, about/legal, notices and the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Images expected for help topics 1 to 7, in the same order as the entries in HOW_IDS.
     */
    private static final int[] HOW = {R.mipmap.how_1, R.mipmap.how_2, R.mipmap.how_3, R.mipmap.how_4,
            R.mipmap.how_5, R.mipmap.how_6, R.mipmap.how_7};
    private static final int[] HOW_IDS = {R.id.how_1, R.id.how_2, R.id.how_3, R.id.how_4,
            R.id.how_5, R.id.how_6, R.id.how_7};

    /**
     * Taps a view and returns the intent the tap started; Robolectric records that intent instead
     * of opening the screen.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Builds a screen straight from an action, since Help2Activity and OtherActivity choose their
     * page by the intent's action.
     */
    private static <T extends Activity> T start(Class<T> c, String action) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).setAction(action)).setup().get();
    }

    /**
     * The page image is the background of R.id.linear on both Help2Activity and OtherActivity.
     */
    private static int image(Activity a) {
        return shadowOf(a.findViewById(R.id.linear).getBackground()).getCreatedFromResId();
    }

    private static void assertView(Intent i, String url) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    /**
     * The email buttons start a chooser that wraps a SENDTO intent with a mailto address; the
     * address itself is not checked.
     */
    private static void assertEmailChooser(Intent i) {
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    /** The menu as the app reaches it: launcher, lamp types, menu button. */
    private static MenuActivity menu() {
        // Reaches the menu the way the app does, from the lamp-type screen's menu button.
        MainActivity3 types = LampScreens.openTypes();
        types.findViewById(R.id.btn_menu).performClick();
        return LampScreens.start(MenuActivity.class, types).get();
    }

    @Test
    public void menuShowsVersionAndOpensItsPages() {
        MenuActivity menu = menu();
        assertEquals("Version 1.0", ((TextView) menu.findViewById(R.id.txt_version)).getText().toString());
        // Help is opened with no action; about and legal both open OtherActivity, told apart by
        // the actions "about" and "notice".
        assertEquals(Help1Activity.class.getName(), click(menu, R.id.txt_help).getComponent().getClassName());
        Intent about = click(menu, R.id.txt_about);
        assertEquals(OtherActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("about", about.getAction());
        Intent legal = click(menu, R.id.txt_legal);
        assertEquals(OtherActivity.class.getName(), legal.getComponent().getClassName());
        assertEquals("notice", legal.getAction());
        Intent dial = click(menu, R.id.btn_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:15555550100", dial.getDataString());
        assertEmailChooser(click(menu, R.id.btn_email));
        assertView(click(menu, R.id.btn_facebook), "https://www.facebook.com/ExampleVendor");
        assertView(click(menu, R.id.btn_twitter), "https://twitter.com/ExampleVendor");
        assertView(click(menu, R.id.txt_com), "http://www.vendor.example");
    }

    @Test
    public void helpTopicsOpenTheirImages() {
        MenuActivity menu = menu();
        menu.findViewById(R.id.txt_help).performClick();
        Help1Activity help = LampScreens.start(Help1Activity.class, menu).get();
        // Each topic starts Help2Activity with action how_ plus its number, and the screen built
        // from that intent must show the matching image.
        for (int n = 0; n < 7; n++) {
            Intent topic = click(help, HOW_IDS[n]);
            assertEquals(Help2Activity.class.getName(), topic.getComponent().getClassName());
            assertEquals("how_" + (n + 1), topic.getAction());
            assertEquals(HOW[n], image(Robolectric.buildActivity(Help2Activity.class, topic).setup().get()));
        }
        // Help2Activity's email button is checked on topic 1 only.
        assertEmailChooser(click(start(Help2Activity.class, "how_1"), R.id.btn_email));
    }

    @Test
    public void aboutAndNoticeWithItsLink() {
        MenuActivity menu = menu();
        assertEquals(R.mipmap.about, image(Robolectric.buildActivity(OtherActivity.class,
                click(menu, R.id.txt_about)).setup().get()));
        OtherActivity notice = Robolectric.buildActivity(OtherActivity.class, click(menu, R.id.txt_legal)).setup().get();
        assertEquals(R.mipmap.notice, image(notice));
        // The notice page links to a third page of the same OtherActivity, with action "notice1".
        Intent link = click(notice, R.id.txt_notice);
        assertEquals(OtherActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("notice1", link.getAction());
        OtherActivity notice1 = Robolectric.buildActivity(OtherActivity.class, link).setup().get();
        assertEquals(R.mipmap.notice1, image(notice1));
        // On notice1 the link and view_xx are hidden, so the chain of pages ends there.
        assertEquals(View.INVISIBLE, notice1.findViewById(R.id.txt_notice).getVisibility());
        assertEquals(View.INVISIBLE, notice1.findViewById(R.id.view_xx).getVisibility());
    }

    @Test
    public void noticePagesTwoNoticesAndAlarmShowsItsLayout() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ViewPager pager = notices.findViewById(R.id.notice_viewpager);
        // Two pages, notice1 first and notice second.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(R.mipmap.notice1, shadowOf(pager.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.notice, shadowOf(pager.getChildAt(1).getBackground()).getCreatedFromResId());
        // Both the back and the menu buttons finish the pager; a fresh screen is built for the
        // second check, since the first is already finishing.
        notices.findViewById(R.id.btn_back_new).performClick();
        assertTrue(notices.isFinishing());
        notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        notices.findViewById(R.id.btn_menu).performClick();
        assertTrue(notices.isFinishing());

        // Only checks that the alarm layout holds its timer view and save button.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertNotNull(alarm.findViewById(R.id.sertalarm));
        assertNotNull(alarm.findViewById(R.id.btn_save_new));
    }

    /** Help2 and Other pick the image by action and language; topic 4 has one image for all. */
    private static void assertLocalizedImages(String language, int[] how, int about, int notice) {
        // MyApplication.language must follow the locale qualifier. Each topic's assert carries its
        // action as the message, so a failure names the topic.
        assertEquals(language, ((MyApplication) RuntimeEnvironment.getApplication()).language);
        for (int n = 0; n < 7; n++) {
            assertEquals("how_" + (n + 1), how[n], image(start(Help2Activity.class, "how_" + (n + 1))));
        }
        assertEquals(about, image(start(OtherActivity.class, "about")));
        assertEquals(notice, image(start(OtherActivity.class, "notice")));
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchImages() {
        // Every French image except topic 4, which keeps how_4.
        assertLocalizedImages("fr", new int[] {R.mipmap.how_rf1, R.mipmap.how_rf2, R.mipmap.how_rf3, R.mipmap.how_4,
                R.mipmap.how_rf5, R.mipmap.how_rf6, R.mipmap.how_rf7}, R.mipmap.about_rf, R.mipmap.notice_rf);
    }

    @Test
    @Config(qualifiers = "de")
    public void germanImages() {
        // As in French, topic 4 keeps how_4 and the other German images differ.
        assertLocalizedImages("de", new int[] {R.mipmap.how_de1, R.mipmap.how_de2, R.mipmap.how_de3, R.mipmap.how_4,
                R.mipmap.how_de5, R.mipmap.how_de6, R.mipmap.how_de7}, R.mipmap.about_de, R.mipmap.notice_de);
    }
}
