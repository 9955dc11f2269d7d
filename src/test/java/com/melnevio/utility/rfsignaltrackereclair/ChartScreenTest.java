/*
 * Drives the chart screen, RFDrawLaunch, and its RFDraw view against a phone at a known LTE site.
 * The tests cover charting signal and then traffic, the GSM reading of an EDGE phone, and the
 * low-battery stop. They also record RF and Wi-Fi rows and annotate the latest one, use menu items
 * that open screens, change preferences and write snapshot and export files, and hand recording to
 * RFService on back. Every test starts from Phone.onKnownSite() and reads settings from the
 * RFSharedPreferences file.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietScanWifiManager.class)
public class ChartScreenTest {
    private final Context context = Phone.app();
    private final SharedPreferences prefs = context.getSharedPreferences("RFSharedPreferences", 0);

    @Before
    public void phone() {
        Phone.onKnownSite();
    }

    @Test
    public void chartsSignalThenTrafficFromTheModeDialog() {
        RFDrawLaunch chart = Robolectric.buildActivity(RFDrawLaunch.class).setup().get();
        TextView header = chart.findViewById(R.id.headertitle);
        RFDraw view = chart.findViewById(R.id.chartview);
        assertEquals(chart.getString(R.string.signalstrength2), header.getText().toString());
        // The -85 reading must reach the chart's primary values before the mode and info text are
        // checked.
        Ui.waitFor(() -> view.primaryValues.containsValue(-85));
        assertEquals(0, view.mode);
        assertTrue(view.infoText, view.infoText.contains("-85"));

        // Menu item 4 opens the mode dialog. Choosing entry 1 and confirming switches to byte
        // traffic: the header changes at once, while the view's mode is waited for.
        chart.onOptionsItemSelected(new RoboMenuItem(4));
        Ui.chooseItem(1);
        Ui.ok();
        assertEquals(chart.getString(R.string.totalbytes), header.getText().toString());
        Ui.waitFor(() -> view.mode == 1);
        assertEquals(chart.getString(R.string.totalrxbytes), view.statusText);

        // Out of service (no operator) the last codes are kept.
        Phone.outOfService();
        assertEquals(234, chart.mcc);
    }

    @Test
    public void chartsTheGsmReadingOnAnEdgePhone() {
        // Set before the screen is built, so the first reading it takes is the EDGE phone's -73.
        Phone.edgeCell(-73);
        RFDraw view = Robolectric.buildActivity(RFDrawLaunch.class).setup().get().findViewById(R.id.chartview);
        Ui.waitFor(() -> view.primaryValues.containsValue(-73));
    }

    @Test
    public void lowUnpluggedBatteryEndsRecordingWithoutTheService() {
        Ui.lowBatteryEndsRecording(Robolectric.buildActivity(RFDrawLaunch.class).setup());
    }

    @Test
    public void togglesRecordAndTheNotesDialogAnnotatesTheLatestRow() {
        RFDrawLaunch chart = Robolectric.buildActivity(RFDrawLaunch.class).setup().get();
        // Turns RF recording on, then Wi-Fi recording; a second Wi-Fi click further down turns
        // Wi-Fi recording off again.
        chart.findViewById(R.id.togglerf).performClick();
        chart.findViewById(R.id.togglewifi).performClick();
        Phone.scan(Phone.network("NETGEAR-5G", "aa:bb", -70, 5180, "[WPA2]"),
                Phone.network("cafe", "cc:dd", -45, 2437, "[ESS]"));
        Phone.locate(51.5, -0.12);
        // A separate adapter reads what the screen's timed insert wrote.
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        // Recorded by the timed insert (every 2.5 s by default)
        Ui.waitFor(() -> points.getPointCount() > 0);
        Cursor row = points.getRecentPoints(1);
        assertTrue(row.moveToFirst());
        assertEquals(-85, row.getInt(row.getColumnIndexOrThrow("rssi")));
        // site_lat is stored in microdegrees: 51.51 × 1,000,000 = 51,510,000, the known site's
        // latitude.
        assertEquals(51510000, row.getInt(row.getColumnIndexOrThrow("site_lat")));
        assertEquals(2000, row.getInt(row.getColumnIndexOrThrow("cellid")));
        // Column 0 is the row id, which the notes dialog must show as its record number.
        long id = row.getLong(0);
        row.close();
        points.close();
        // Wi-Fi recording is switched off before the count; by then both scanned networks must be
        // stored, hence at least two rows.
        chart.findViewById(R.id.togglewifi).performClick();
        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        assertTrue(wifi.count() >= 2);
        wifi.close();

        chart.findViewById(R.id.btnnotes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        assertEquals("" + id, ((TextView) notes.findViewById(R.id.textrecordnumber)).getText().toString());
        ((EditText) notes.findViewById(R.id.txtrecordnotes)).setText("pole");
        // The note is stored on the latest row, and getAnnotatedPoints returns it in column 9
        // wrapped in double quotes.
        notes.findViewById(R.id.btnInsert).performClick();
        // The adapter was closed above, so it is opened again to read the note.
        points.open();
        Cursor annotated = points.getAnnotatedPoints();
        assertTrue(annotated.moveToFirst());
        assertEquals("\"pole\"", annotated.getString(9));
        annotated.close();
        points.close();
    }

    @Test
    public void menuOpensScreensSnapsAndExports() {
        RFDrawLaunch chart = Robolectric.buildActivity(RFDrawLaunch.class).setup().get();
        // items[i] is the menu id that must start screens[i]; the two arrays are paired by index.
        int[] items = {1, 13, 15, 12, 11};
        Class<?>[] screens = {RFPreferences.class, RFBigChart.class, RFGaugeLaunch.class, Calc.class, AboutView.class};
        for (int i = 0; i < items.length; i++) {
            chart.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
        }
        // Item 9 sets the chart background colour and item 10 the screen orientation, each stored
        // as the dialog's chosen entry 1.
        chart.onOptionsItemSelected(new RoboMenuItem(9));
        Ui.chooseItem(1);
        Ui.ok();
        assertEquals(1, prefs.getInt("chartbackcolor", 0));
        chart.onOptionsItemSelected(new RoboMenuItem(10));
        Ui.chooseItem(1);
        Ui.ok();
        assertEquals(1, prefs.getInt("screenorientation", 0));

        // Without the data folder the snapshot fails, and its progress dialog closes.
        chart.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.ok();
        Ui.waitFor(() -> !chart.progressDialog.isShowing());
        File folder = Ui.dataFolder();
        // With the data folder present, the same item must now write a map_*.png and then start a
        // share chooser.
        chart.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.ok();
        Ui.waitFor(() -> shadowOf(chart).peekNextStartedActivity() != null);
        // Exactly one map_*.png must exist, so the failed first attempt left no file behind.
        assertEquals(1, folder.list((dir, name) -> name.startsWith("map_") && name.endsWith(".png")).length);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(chart).getNextStartedActivity().getAction());

        DataTest.insertRfPoint(context, -80, "1 Jan 2026 10:00:00").close();
        // The export runs with external storage reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Item 2 exports the RF table; entry 2 of the format dialog and two confirmations must
        // produce a single .kml file.
        chart.onOptionsItemSelected(new RoboMenuItem(2));
        Ui.chooseItem(2);
        Ui.ok();
        Ui.ok();
        Ui.waitFor(() -> folder.list((dir, name) -> name.endsWith(".kml")).length == 1);
    }

    @Test
    public void backRemovesTheRequestedListenersAndTheServiceCarriesRecording() {
        // Wi-Fi recording is on before the screen opens, so leaving it must hand recording to
        // RFService.
        prefs.edit().putBoolean("wifirecordingactive", true).commit();
        ActivityController<RFDrawLaunch> controller = Robolectric.buildActivity(RFDrawLaunch.class).setup();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        controller.pause();
        // The chart timer stops with the screen and starts again with it.
        assertNull(controller.get().recordTimer);
        controller.resume();
        assertNotNull(controller.get().recordTimer);
        // After resume both location listeners are registered again.
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
        // Back followed by pause must remove both listeners and start RFService while Wi-Fi
        // recording is still on.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
        assertEquals(RFService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
        // Opening the chart again must stop RFService.
        Robolectric.buildActivity(RFDrawLaunch.class).setup();
        assertEquals(RFService.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
    }
}
