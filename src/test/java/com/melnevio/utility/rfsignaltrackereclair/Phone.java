package com.melnevio.utility.rfsignaltrackereclair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;

/** Feeds Robolectric's phone, Wi-Fi, battery and location shadows the way the system would. */
final class Phone {
    /** The application of the running test (Robolectric makes a new one for each test). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Phone() {
    }

    /** Cell-site lookups go to this machine (a closed port unless a test starts the stand-in). */
    static void lookupsHere() {
        // commit() writes synchronously, so the value is in place before the next screen reads it.
        app().getSharedPreferences("RFSharedPreferences", 0).edit().putString("cellsiteserver", "http://127.0.0.1:1").commit();
    }

    /** Permissions granted, the network provider on, and cell-site lookups on this machine. */
    static void prepare() {
        lookupsHere();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * Prepared, on LTE cell 2000 (a stronger neighbour listed before it) whose site is in the local table,
     * looked up there first (locationservice 2), with Wi-Fi scanning on.
     */
    static void onKnownSite() {
        prepare();
        // The stronger neighbour is listed first, so code that takes the first or the strongest
        // entry reads cell 3000 instead of the registered 2000.
        lteCell(2000, lte(false, -60), lte(true, -85));
        app().getSharedPreferences("RFSharedPreferences", 0).edit().putInt("locationservice", 2)
                .putBoolean("wifinetworkscan", true).commit();
        SiteDbAdapter sites = new SiteDbAdapter(app()).open();
        // This row matches the phone's 234/15, LAC 100, cell 2000; positions are in microdegrees,
        // here 51.51 and -0.11.
        sites.insertSite("234", "15", "100", "2000", "51510000", "-110000");
        sites.close();
    }

    /** The registered cell is 2000 in TAC 100; a neighbour is 3000 in TAC 300. */
    static CellInfo lte(boolean registered, int dbm) {
        return CellInfoLteBuilder.newBuilder().setRegistered(registered)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("234").setMnc("15").setCi(registered ? 2000 : 3000).setTac(registered ? 100 : 300).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build()).build();
    }

    /** An LTE phone on operator 234/15, LAC 100, with the given cell id and cell list. */
    static void lteCell(int cellId, CellInfo... cells) {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // Operator "23415" is MCC 234 followed by MNC 15.
        shadowOf(telephony).setNetworkOperator("23415");
        shadowOf(telephony).setNetworkOperatorName("TestNet");
        shadowOf(telephony).setAllCellInfo(Arrays.asList(cells));
        GsmCellLocation location = new GsmCellLocation();
        // The LAC is always 100; only the cell id follows the argument.
        location.setLacAndCid(100, cellId);
        shadowOf(telephony).setCellLocation(location);
    }

    /** A GSM phone on EDGE, operator 234/15, whose registered cell reads the given dBm. */
    static void edgeCell(int dbm) {
        lteCell(2000, CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build()).build());
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // This has to come after lteCell, which sets the network type to LTE.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
    }

    /** Out of service: no operator, and the cell location reported again. */
    static void outOfService() {
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperator("");
        shadowOf(telephony).setCellLocation(new GsmCellLocation());
        // Idling the main looper delivers the change to listeners before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** A fix from each provider the app listens to. */
    static void locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            locateBy(provider, latitude, longitude);
        }
    }

    /** A fix from one provider, some seconds after the one before (listeners ask for a minimum time). */
    static void locateBy(String provider, double latitude, double longitude) {
        // Within one locate call the providers' fixes end up 10 s apart on the advanced clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location fix = fix(latitude, longitude);
        fix.setProvider(provider);
        // The fix's age comes from the advanced clock, so it reads as current.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(provider, fix);
        // Listeners get the fix before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ScanResult network(String ssid, String bssid, int level, int frequency, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.frequency = frequency;
        result.capabilities = capabilities;
        return result;
    }

    /** Sets the scan results and sends the broadcast the system sends when a scan ends. */
    static void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
        // Receivers read the results only after this broadcast.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    static void battery(int level, boolean plugged) {
        // A sticky broadcast also reaches receivers registered later. With scale 100 the level is
        // a percentage; plugged is AC or 0.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }
}
