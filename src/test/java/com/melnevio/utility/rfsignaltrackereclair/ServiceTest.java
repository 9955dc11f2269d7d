/*
 * Robolectric tests of RFService, the recording service. Each test builds it with create(), feeds
 * it phone events through Phone's helpers and the telephony shadow, then checks the result: what
 * it stored in GpsPointDatabase and WifiDbAdapter, its shadow, or the shared preferences. The
 * @Before step gives every test an in-service phone on LTE cell 2000 with Wi-Fi scanning on. The
 * QuietScanWifiManager shadow makes startScan() deliver nothing, so scan results come only from
 * Phone.scan() calls.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietScanWifiManager.class)
public class ServiceTest {
    private final Context context = Phone.app();
    /**
     * Uses the same file name and mode 0 (MODE_PRIVATE) the tests expect RFService to read, so
     * values committed here are what the service sees on create.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("RFSharedPreferences", 0);

    @Before
    public void phone() {
        Phone.prepare();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The voice registration starts as in-service; the first test later switches it to out of
        // service to get a no-service row.
        shadowOf(telephony).setServiceState(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_IN_SERVICE).build());
        Phone.lteCell(2000, Phone.lte(true, -85));
        // commit() writes synchronously, so the value is in place before any test builds the
        // service; the last test turns it off and back on around create().
        prefs.edit().putBoolean("wifinetworkscan", true).commit();
    }

    /** The system reports a new signal strength to the registered listeners. */
    private void signal(int dbm) {
        // Wraps one GSM CellSignalStrength with the given RSSI in a SignalStrength; every test
        // calls this after create(), and signal(-73) is expected back as -73 in the rssi column.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build())).build());
    }

    /**
     * Reads only the newest point (limit 1); assertTrue fails the test when the table is empty,
     * and the caller must close the cursor.
     */
    private Cursor lastRow() {
        Cursor row = new GpsPointDatabase(context).open().getRecentPoints(1);
        assertTrue(row.moveToFirst());
        return row;
    }

    @Test
    public void recordsFixesWithThePhoneReadingsAndWifiScans() {
        ServiceController<RFService> service = Robolectric.buildService(RFService.class).create();
        signal(-73);
        // Two networks in one result; with startScan() quiet, the count of 2 below expects exactly
        // one stored row per network.
        Phone.scan(Phone.network("NETGEAR-5G", "aa:bb", -70, 5180, "[WPA2]"),
                Phone.network("cafe", "cc:dd", -45, 2437, "[ESS]"));
        // The fix is what writes the row: 51.5 degrees is stored as 51500000 (degrees times 10^6),
        // beside the current cell codes and the -73 reading.
        Phone.locateBy(LocationManager.GPS_PROVIDER, 51.5, -0.12);
        Cursor row = lastRow();
        assertEquals(51500000, row.getInt(row.getColumnIndexOrThrow("latitude")));
        assertEquals(234, row.getInt(row.getColumnIndexOrThrow("mcc")));
        assertEquals(15, row.getInt(row.getColumnIndexOrThrow("mnc")));
        assertEquals(100, row.getInt(row.getColumnIndexOrThrow("lac")));
        assertEquals(2000, row.getInt(row.getColumnIndexOrThrow("cellid")));
        assertEquals(-73, row.getInt(row.getColumnIndexOrThrow("rssi")));
        row.close();
        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        assertEquals(2, wifi.count());
        wifi.close();

        // Out of service (no operator): a "no service" row with the last codes.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("");
        shadowOf(telephony).setServiceState(ServiceStateBuilder.newBuilder()
                .setVoiceRegState(ServiceState.STATE_OUT_OF_SERVICE).build());
        // In this row rssi is expected to be -113 rather than the last reading of -73, while mcc
        // keeps 234.
        Phone.locateBy(LocationManager.GPS_PROVIDER, 51.6, -0.12);
        // Finds the row by this fix's latitude, 51.6 × 10^6, rather than by recency.
        row = new GpsPointDatabase(context).open().rawQuery("SELECT * FROM gpsPoints WHERE latitude = 51600000");
        assertTrue(row.moveToFirst());
        assertEquals(-113, row.getInt(row.getColumnIndexOrThrow("rssi")));
        assertEquals(234, row.getInt(row.getColumnIndexOrThrow("mcc")));
        row.close();
        service.destroy();
    }

    @Test
    public void samplerRecordsTheLastFixEachInterval() {
        ServiceController<RFService> service = Robolectric.buildService(RFService.class).create();
        signal(-73);
        Phone.locateBy(LocationManager.GPS_PROVIDER, 51.5, -0.12);
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        // The first fix is written at once, before any sampler tick.
        assertEquals(1, points.getPointCount());
        // No new fix: the sampler's next tick records the last one again.
        Ui.waitFor(() -> points.getPointCount() == 2);
        Cursor row = lastRow();
        assertEquals(51500000, row.getInt(row.getColumnIndexOrThrow("latitude")));
        row.close();
        points.close();
        service.destroy();
    }

    @Test
    public void singleCellModeRecordsOnlyThatCell() {
        // Only cell 2001 is tracked while the phone is on cell 2000, so the first fix must write
        // nothing.
        prefs.edit().putString("singlecelltrack", "2001").commit();
        Robolectric.buildService(RFService.class).create();
        signal(-73);
        Phone.locateBy(LocationManager.GPS_PROVIDER, 51.5, -0.12);
        assertEquals(0, new GpsPointDatabase(context).open().getPointCount());
        // After the move to cell 2001 the next fix counts, and the row's cellid shows which cell
        // it came from.
        Phone.lteCell(2001, Phone.lte(true, -85));
        Phone.locateBy(LocationManager.GPS_PROVIDER, 51.6, -0.12);
        Cursor row = lastRow();
        assertEquals(2001, row.getInt(row.getColumnIndexOrThrow("cellid")));
        assertEquals(1, row.getCount());
        row.close();
    }

    @Test
    public void lowUnpluggedBatteryStopsRecording() {
        // get() keeps the RFService instance so its shadow can report stopSelf(); create() alone
        // sets recordingactive true.
        RFService service = Robolectric.buildService(RFService.class).create().get();
        assertTrue(prefs.getBoolean("recordingactive", false));
        Phone.battery(50, false);
        // At 15% on the charger the service must keep running, so a low level alone is not enough.
        Phone.battery(15, true);
        // Lets the queued battery broadcasts reach the service's receiver before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The same level off the charger makes the service stop itself and clear recordingactive.
        Phone.battery(15, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(prefs.getBoolean("recordingactive", true));
    }

    @Test
    public void stoppingRemovesListenersAndReceivers() {
        ServiceController<RFService> service = Robolectric.buildService(RFService.class).create();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // create() registers two location listeners and two receivers; destroy() must remove every
        // one and null the timer.
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners().size());
        assertEquals(2, shadowOf(Phone.app()).getRegisteredReceivers().size());
        service.destroy();
        assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
        assertEquals(0, shadowOf(Phone.app()).getRegisteredReceivers().size());
        assertEquals(null, service.get().timer);

        // Scanning turned on while a service ran: stopping it still ends its sampler.
        prefs.edit().putBoolean("wifinetworkscan", false).commit();
        // Built with scanning off, and the preference is on again before destroy(), so the timer
        // must still be cleared whatever the preference says at stop.
        ServiceController<RFService> second = Robolectric.buildService(RFService.class).create();
        prefs.edit().putBoolean("wifinetworkscan", true).commit();
        second.destroy();
        assertEquals(null, second.get().timer);
    }
}
