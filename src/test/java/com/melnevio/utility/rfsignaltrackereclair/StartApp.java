package com.melnevio.utility.rfsignaltrackereclair;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import cellsites.CellSiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host does: the manifest's launcher activity through create, start and
 * resume, then the open tab's activity (Robolectric's TabHost starts none), and prints what the
 * screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host is a phone on a network (LTE cell 2000 of operator 234/15) with its permissions granted.
        Phone.prepare();
        Phone.lteCell(2000, Phone.lte(true, -85));
        // Cell-site lookups go to the stand-in on this machine (with no sites, every cell is unknown).
        CellSiteServer lookups = new CellSiteServer(0, File.createTempFile("sites", ".csv"));
        RuntimeEnvironment.getApplication().getSharedPreferences("RFSharedPreferences", 0).edit()
                .putString("cellsiteserver", lookups.address()).commit();
        // setup() takes the launcher through create, start and resume, as the host does.
        RFTabHost launcher = Robolectric.buildActivity(RFTabHost.class).setup().get();
        TabHost tabHost = launcher.getTabHost();
        System.out.println("== " + launcher.getString(R.string.app_name));
        // Read from the shadow because Robolectric's TabHost starts no tab activity itself.
        List<TabHost.TabSpec> specs = Tabs.specs(tabHost);
        for (int i = 0; i < specs.size(); i++) {
            System.out.println("tab " + i + ": " + Tabs.label(specs.get(i))
                    + (i == tabHost.getCurrentTab() ? "  [open]" : ""));
        }
        TabHost.TabSpec open = specs.get(tabHost.getCurrentTab());
        Class<? extends Activity> tab = Tabs.activity(open);
        // Built with the tab's own intent, so any extras the tab passes reach the screen.
        Activity screen = Robolectric.buildActivity(tab, Tabs.content(open)).setup().get();
        System.out.println("== " + tab.getSimpleName());
        System.out.println(texts(screen.getWindow().getDecorView()).trim());
        // The screen's cell-site lookups run on threads of its own: they finish before the stand-in stops.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads of classes nested in RFGaugeLaunch match this name prefix; a lookup run
            // on a plain Thread would not be waited for.
            if (thread.getClass().getName().startsWith(RFGaugeLaunch.class.getName() + "$")) {
                thread.join(10000);
            }
        }
        lookups.stop();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Empty texts are skipped; children are visited depth first in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
