/*
 * Activity that shows an about page in a WebView. onCreate opens the preferences file and wraps
 * the main_about string in an HTML page whose colours depend on the backgroundcolor preference. A
 * link whose URL exactly equals the emailaddr string opens a mail chooser instead of loading, and
 * other links are left to the WebView. The preferences must be opened before buildHtml runs,
 * because buildHtml reads them.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AboutView extends Activity {
    /**
     * Preferences file opened by onCreate in mode 0, which is private to the app. buildHtml reads
     * the backgroundcolor int from it.
     */
    String prefsName = "RFSharedPreferences";
    SharedPreferences prefs;
    /**
     * Both fields are overwritten on every link click that reaches AboutWebViewClient, keeping the
     * last URL and the view it came from.
     */
    String currentUrl;
    WebView webView;

    private class AboutWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        @TargetApi(7)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebView About_mapView = (WebView) AboutView.this.findViewById(R.id.about_textview);
            Resources resources = AboutView.this.getResources();
            AboutView.this.currentUrl = url;
            AboutView.this.webView = view;
            boolean handled = false;
            // A link equal to the contact address opens a mail chooser
            if (url.equals(AboutView.this.getString(R.string.emailaddr))) {
                String[] TO;
                TO = new String[1];
                TO[0] = getString(R.string.emailaddr);

                // ACTION_SEND with a one-element EXTRA_EMAIL array fills in the recipient, and the
                // subject is set to the app name.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.app_name));
                // The chooser titled with the emailclient string is shown on every click, even if
                // a default mail app exists.
                startActivity(Intent.createChooser(emailIntent,
                                getString(R.string.emailclient)));
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Builds a complete HTML page around target. A backgroundcolor of 0, or a missing key, selects
     * the first style, and any other int selects the second. prefs must already be set, so this
     * may only run after onCreate opens the preferences. target is appended unescaped, so it is
     * read as markup.
     */
    private String buildHtml(String target) {
        StringBuilder html = new StringBuilder("");
        Resources resources = this.getResources();

        if (prefs.getInt("backgroundcolor", 0) == 0) { // dark text on white background
            html.append(
                    "<html><head><title></title> <style type=\"text/css\"> body { font-size:18px; color:#000000; background-color:#FFFFFF; } </style></head><body>");
        } else { // white text on black background
            html.append(
                    "<html><head><title></title> <style type=\"text/css\"> body { font-size:18px; color:#FFFFFF; background-color:#000000; } </style></head><body>");
        }

        html.append(target);
        html.append("</body></html>");

        return html.toString();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        // Must come before the buildHtml calls below, which read prefs.
        prefs = getSharedPreferences(prefsName, 0);

        Resources resources = this.getResources();

        webView = (WebView) this.findViewById(R.id.about_textview);

        // Default encoding is set to match the "UTF-8" the page is loaded with, so non-ASCII text
        // in the about string shows correctly.
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // The page is loaded as it is: loadData would read it as URL-encoded, where the '#' of
        // the colours ends the page.
        if (prefs.getInt("backgroundcolor", 0) == 0) {
            webView.loadDataWithBaseURL(null, buildHtml(resources.getString(R.string.main_about)), "text/html", "UTF-8", null);
        } else {
            webView.loadDataWithBaseURL(null, buildHtml(resources.getString(R.string.main_about)), "text/html", "UTF-8", null);
        }

        // Installed after the load has started; it governs links that are clicked on the page.
        webView.setWebViewClient(new AboutWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
