/*
 * Robolectric checks of the tab launcher. The tab host must build four tabs in a fixed order, and
 * each tab's activity must start and shut down cleanly. The gauge screen's menu must open Calc,
 * which finishes on Back. The tab host must reopen on the tab whose activity paused last.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void lookupsHere() {
        // Runs before any activity is built, so a cell-site lookup started during setup goes to a
        // closed port on the local machine.
        Phone.lookupsHere();
    }

    @Test
    public void fourTabsEachOpens() throws Exception {
        TabHost tabHost = Robolectric.buildActivity(RFTabHost.class).setup().get().getTabHost();
        List<TabHost.TabSpec> specs = Tabs.specs(tabHost);
        // Order matters: entry i is the activity tab i must start.
        List<Class<?>> expected = Arrays.<Class<?>>asList(
                RFGaugeLaunch.class, RFDrawLaunch.class, MapPlayBack.class, DBFileLoader.class);
        assertEquals(4, specs.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected.get(i), Tabs.activity(specs.get(i)));
            ActivityController<? extends Activity> tab =
                    Robolectric.buildActivity(Tabs.activity(specs.get(i)), Tabs.content(specs.get(i)));
            // The full lifecycle is run so each tab screen is also checked for tearing down
            // without throwing.
            tab.setup().pause().stop().destroy();
        }
    }

    @Test
    public void calcOpensFromTheGaugeMenuAndClosesWithBack() {
        RFGaugeLaunch gauge = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        // The handler is called directly with item id 12, so no menu has to be inflated.
        gauge.onOptionsItemSelected(new RoboMenuItem(12));
        Intent started = shadowOf(gauge).getNextStartedActivity();
        assertEquals(Calc.class.getName(), started.getComponent().getClassName());
        // Calc is built from the captured intent, because the shadow only records the start and
        // does not run it.
        ActivityController<Calc> calc = Robolectric.buildActivity(Calc.class, started).setup();
        calc.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(calc.get().isFinishing());
        calc.pause().stop().destroy();
    }

    @Test
    public void reopensTheTabLastLeft() {
        // Pausing MapPlayBack records it as the last screen, and the new tab host opens on index
        // 2, its place in the tab order. The later pause of DBFileLoader then moves the tab host
        // to index 3.
        Robolectric.buildActivity(MapPlayBack.class).setup().pause();
        TabHost tabHost = Robolectric.buildActivity(RFTabHost.class).setup().get().getTabHost();
        assertEquals(2, tabHost.getCurrentTab());

        Robolectric.buildActivity(DBFileLoader.class).setup().pause();
        tabHost = Robolectric.buildActivity(RFTabHost.class).setup().get().getTabHost();
        assertEquals(3, tabHost.getCurrentTab());
    }
}
