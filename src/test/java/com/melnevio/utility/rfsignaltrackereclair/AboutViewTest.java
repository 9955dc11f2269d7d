/*
 * Checks the about screen: the HTML loaded into its WebView must hold the about text and a black
 * text colour. The WebView's client must turn the contact address into a mail chooser and leave
 * any other URL to the WebView.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutViewTest {

    @Test
    public void showsAboutTextAndMailsOnlyTheContactLink() {
        AboutView about = Robolectric.buildActivity(AboutView.class).setup().get();
        WebView web = about.findViewById(R.id.about_textview);
        // The page goes in whole, its colours included.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(about.getString(R.string.main_about)));
        assertTrue(html.contains("color:#000000"));

        String address = about.getString(R.string.emailaddr);
        // True means the client handled the address itself; the chooser it started is read from
        // the activity's queue next.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address));
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(address, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // False leaves the URL to the WebView, and then no further activity may have been queued.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/"));
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
