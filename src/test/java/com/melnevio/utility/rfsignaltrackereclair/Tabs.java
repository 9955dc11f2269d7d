/*
 * Helpers that read Robolectric's ShadowTabHost. specs() gets its private tabSpecs list by
 * reflection, and the other methods go through each spec's shadow for the label and the content
 * intent. activity() loads the class that intent names, so a test can build the tab's activity
 * itself.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The launcher's tabs as Robolectric's TabHost shadow records them (it starts none of them). */
final class Tabs {
    private Tabs() {
    }

    static List<TabHost.TabSpec> specs(TabHost tabHost) {
        return ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
    }

    static String label(TabHost.TabSpec spec) {
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getIndicatorLabel();
    }

    static Intent content(TabHost.TabSpec spec) {
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activity(TabHost.TabSpec spec) throws ClassNotFoundException {
        // The content intent must name a component on the test classpath, or Class.forName throws.
        return (Class<? extends Activity>) Class.forName(content(spec).getComponent().getClassName());
    }
}
