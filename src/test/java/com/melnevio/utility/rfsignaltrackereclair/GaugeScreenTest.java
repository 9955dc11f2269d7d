/*
 * Drives the gauge screen, RFGaugeLaunch, and its RFGauge view against a phone at a known LTE
 * site. The tests cover the fields the view shows, the GSM reading of an EDGE phone, and the
 * low-battery stop. They also record rows that carry the site position from the local table, use
 * the menu items, move old files on first start, check spoken announcements, and hand recording to
 * RFService on back. Readings are set through Phone and read back from the view's fields, the
 * screen's fields or the databases.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietScanWifiManager.class)
public class GaugeScreenTest {
    private final Context context = Phone.app();
    private final SharedPreferences prefs = context.getSharedPreferences("RFSharedPreferences", 0);

    @Before
    public void phone() {
        Phone.onKnownSite();
    }

    private static int count(Cursor cursor) {
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void showsWhatThePhoneReports() {
        RFGaugeLaunch gauge = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        RFGauge view = gauge.findViewById(R.id.gaugeview);
        // The view is drawn into an 800×1200 bitmap before any reading and again after all of
        // them, so drawing must cope with both states.
        Bitmap bitmap = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        Phone.scan(Phone.network("NETGEAR-5G", "aa:bb", -70, 5180, "[WPA2]"),
                Phone.network("cafe", "cc:dd", -45, 2437, "[ESS]"));
        Phone.battery(55, false);
        // Runs the main looper's pending work, so the scan and battery updates are handled before
        // the location is set.
        shadowOf(Looper.getMainLooper()).idle();
        Phone.locate(51.5, -0.12);
        assertEquals(-85, (int) view.rfLevel);
        assertEquals(gauge.getString(R.string.lte), view.rfLabelValue);
        assertEquals("234", view.mccValue);
        assertEquals("15", view.mncValue);
        assertEquals("100", view.lacValue);
        assertEquals("2000", view.cellIdValue);
        assertEquals("TestNet", view.carrierName);
        assertEquals("55%", view.batteryValue);
        assertEquals(-45, (int) view.wifiLevel);
        assertEquals("cafe", view.wifiValue);
        assertEquals(gauge.getString(R.string.bssid) + ": cc:dd", view.bssid);
        // Wi-Fi rows show the strongest network, cafe at -45: its frequency of 2437 MHz under the
        // link-speed label, and 2 nearby routers.
        assertEquals(gauge.getString(R.string.linkspeed) + ": 2437 MHz", view.fourthRowText);
        assertEquals(gauge.getString(R.string.routersnear) + 2, view.sixthRowText);
        assertTrue(view.macAddress.startsWith(gauge.getString(R.string.mac) + ": "));
        assertFalse(view.wifiStateText.contains("UNKNOWN_STATE"));
        view.draw(new Canvas(bitmap));

        // Out of service (no operator) the last codes are kept.
        Phone.outOfService();
        assertEquals(234, gauge.mcc);
    }

    @Test
    public void showsTheGsmReadingOnAnEdgePhone() {
        // Set before the screen is built, so its first reading is the EDGE phone's -73.
        Phone.edgeCell(-73);
        RFGaugeLaunch gauge = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        Phone.locate(51.5, -0.12);
        assertEquals(-73, (int) ((RFGauge) gauge.findViewById(R.id.gaugeview)).rfLevel);
    }

    @Test
    public void lowUnpluggedBatteryEndsRecordingWithoutTheService() {
        Ui.lowBatteryEndsRecording(Robolectric.buildActivity(RFGaugeLaunch.class).setup());
    }

    @Test
    public void togglesRecordRowsWithTheLocalSitePosition() {
        RFGaugeLaunch gauge = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        // The notes button is disabled before recording, enabled once both toggles are on, and
        // disabled again after both are off.
        assertFalse(gauge.findViewById(R.id.btnnotes).isEnabled());
        gauge.findViewById(R.id.togglerf).performClick();
        gauge.findViewById(R.id.togglewifi).performClick();
        assertTrue(prefs.getBoolean("recordingactive", false));
        assertTrue(prefs.getBoolean("wifirecordingactive", false));
        assertTrue(gauge.findViewById(R.id.btnnotes).isEnabled());

        Phone.scan(Phone.network("NETGEAR-5G", "aa:bb", -70, 5180, "[WPA2]"),
                Phone.network("cafe", "cc:dd", -45, 2437, "[ESS]"));
        shadowOf(Looper.getMainLooper()).idle();
        // After this fix the latest row holds latitude 51.5 as 51,500,000 and site_lat 51,510,000
        // taken from the local site table.
        Phone.locate(51.5, -0.12);
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        Cursor row = points.getRecentPoints(1);
        assertTrue(row.moveToFirst());
        assertEquals(51500000, row.getInt(row.getColumnIndexOrThrow("latitude")));
        assertEquals(-85, row.getInt(row.getColumnIndexOrThrow("rssi")));
        assertEquals(234, row.getInt(row.getColumnIndexOrThrow("mcc")));
        assertEquals(2000, row.getInt(row.getColumnIndexOrThrow("cellid")));
        assertEquals(51510000, row.getInt(row.getColumnIndexOrThrow("site_lat")));
        row.close();
        points.close();
        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        // Both scanned networks are stored.
        assertEquals(2, wifi.count());
        wifi.close();

        gauge.findViewById(R.id.togglerf).performClick();
        gauge.findViewById(R.id.togglewifi).performClick();
        assertFalse(gauge.findViewById(R.id.btnnotes).isEnabled());
        // With both toggles off, a new fix at 51.6 must add no row.
        int before = new GpsPointDatabase(context).open().getPointCount();
        Phone.locate(51.6, -0.12);
        assertEquals(before, new GpsPointDatabase(context).open().getPointCount());
    }

    @Test
    public void menuOpensScreensAndExports() {
        RFGaugeLaunch gauge = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        // items[i] is the menu id that must start screens[i]; the two arrays are paired by index.
        int[] items = {1, 4, 14, 12, 11};
        Class<?>[] screens = {RFPreferences.class, RFBigChart.class, RFDrawLaunch.class, Calc.class, AboutView.class};
        for (int i = 0; i < items.length; i++) {
            gauge.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(gauge).getNextStartedActivity().getComponent().getClassName());
        }
        gauge.onOptionsItemSelected(new RoboMenuItem(9));
        Ui.chooseItem(0);
        Ui.ok();
        // The default of 1 makes a missing key fail, since entry 0 must store 0.
        assertEquals(0, prefs.getInt("gaugebackcolor", 1));

        DataTest.insertRfPoint(context, -80, "1 Jan 2026 10:00:00").close();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Item 2 exports the RF table; format entry 1 and two confirmations must write one .csv.
        gauge.onOptionsItemSelected(new RoboMenuItem(2));
        Ui.chooseItem(1);
        Ui.ok();
        Ui.ok();
        File folder = Ui.dataFolder();
        Ui.waitFor(() -> folder.list((dir, name) -> name.endsWith(".csv")).length == 1);
    }

    @Test
    public void firstStartMovesTheAppsOldFilesIntoTheDataFolder() throws Exception {
        File root = android.os.Environment.getExternalStorageDirectory();
        // rf_1.csv and rfsignalstats_1.txt must move into rfsignaldata, while notes.txt must stay
        // in the storage root.
        for (String name : new String[] {"rf_1.csv", "rfsignalstats_1.txt", "notes.txt"}) {
            new File(root, name).createNewFile();
        }
        Robolectric.buildActivity(RFGaugeLaunch.class).setup();
        Ui.waitFor(() -> new File(root, "rfsignaldata/rf_1.csv").exists()
                && new File(root, "rfsignaldata/rfsignalstats_1.txt").exists());
        assertTrue(new File(root, "notes.txt").exists());
    }

    @Test
    public void speaksThroughTheAnnouncer() {
        // With speaktome on, turning RF recording on must speak the startrfcollection text.
        prefs.edit().putBoolean("speaktome", true).commit();
        RFGaugeLaunch gauge = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        gauge.findViewById(R.id.togglerf).performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(gauge.getString(R.string.startrfcollection), tts.getLastSpokenText());
    }

    @Test
    public void backStopsListeningAndTheServiceCarriesRecording() {
        // Recording is on before the screen opens, so leaving it must start RFService.
        prefs.edit().putBoolean("recordingactive", true).commit();
        ActivityController<RFGaugeLaunch> controller = Robolectric.buildActivity(RFGaugeLaunch.class).setup();
        RFGaugeLaunch gauge = controller.get();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Two location listeners are registered while shown, and back removes both before any
        // pause.
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
        gauge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(gauge.isFinishing());
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
        // After pause a call-state change must no longer reach the screen, which keeps
        // CALL_STATE_IDLE.
        controller.pause();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(TelephonyManager.CALL_STATE_IDLE, gauge.callState);
        Intent service = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(RFService.class.getName(), service.getComponent().getClassName());

        // Building the screen again must stop RFService.
        RFGaugeLaunch back = Robolectric.buildActivity(RFGaugeLaunch.class).setup().get();
        assertEquals(RFService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
    }
}
