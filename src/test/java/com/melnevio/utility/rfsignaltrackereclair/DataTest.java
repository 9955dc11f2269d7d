/*
 * Tests the storage layer directly: inserts, queries, CSV imports and exports of SiteDbAdapter,
 * GpsPointDatabase and WifiDbAdapter, plus GeoUtils' coordinate formatting, destination point and
 * rounding. The screen tests also use write(), insertRfPoint(), RF_HEADER and RF_ROW. Positions
 * are stored as integer microdegrees (51,500,000 for 51.5), while getLocation answers decimal
 * degrees, and {-999, -999} for an unknown cell. Imports return the number of rows kept, or -1 on
 * failure with the table unchanged.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * RF_HEADER names 24 columns; RF_ROW begins with a comma and supplies the other 23, so callers
     * prefix an id such as "1".
     */
    static final String RF_HEADER = "_id,latitude,longitude,rssi,logdate,mcc,mnc,lac,cellid,site_lat,site_lng,tech,ber,"
            + "callstate,roaming,datastate,dataactivity,make,model,mobilerxbytes,mobiletxbytes,totalrxbytes,totaltxbytes,notes";
    static final String RF_ROW = ",51500000,-120000,-85,1 Jan 2026 10:00:00,234,15,100,2000,51510000,-110000,LTE,-1,"
            + "Idle,No,Connected,None,Maker,Model,1,2,3,4,\"a note\"";

    private final Context context = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void dataFolder() {
        folder = new File(Environment.getExternalStorageDirectory(), "rfsignaldata");
        // mkdirs returns false without error when the folder already exists, so repeated setup is
        // harmless.
        folder.mkdirs();
    }

    /**
     * Ends every line with \n; with no lines the file is created empty, which the empty-import
     * cases use.
     */
    static File write(File folder, String name, String... lines) throws IOException {
        File file = new File(folder, name);
        try (FileWriter out = new FileWriter(file)) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
        return file;
    }

    /**
     * Inserts one fixed LTE row at cell 2000 with the site at 51,510,000 / -110,000, and returns
     * the still-open adapter; callers must close it.
     */
    static GpsPointDatabase insertRfPoint(Context context, int rssi, String date) {
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        points.insertPoint(51500000, -120000, rssi, date, 234, 15, 100, 2000, 51510000, -110000, "LTE", -1,
                "Idle", "No", "Connected", "None", "Maker", "Model", 1, 2, 3, 4);
        return points;
    }

    @Test
    public void recordedPointsReadBackThroughTheScreensQueries() {
        // The site table's helper opens the shared file first: the RF table must still exist.
        SiteDbAdapter sites = new SiteDbAdapter(context).open();
        assertTrue(sites.insertSite("234", "15", "100", "2000", "51510000", "-110000"));
        // The stored 51510000 comes back as 51.51; the unknown cell 2001 gives -999 in both
        // fields.
        assertArrayEquals(new double[] {51.51, -0.11}, sites.getLocation(234, 15, 100, 2000), 1e-9);
        assertArrayEquals(new double[] {-999, -999}, sites.getLocation(234, 15, 100, 2001), 1e-9);
        // queryNearby takes decimal degrees although the row holds microdegrees, and must count
        // the one site.
        Cursor near = sites.queryNearby(51.5, -0.12);
        assertEquals(1, near.getCount());
        near.close();
        sites.close();

        GpsPointDatabase points = insertRfPoint(context, -90, "1 Jan 2026 10:00:00");
        points.insertPoint(51500000, -120000, -70, "1 Jan 2026 10:00:05", 234, 15, 100, 2000, 51510000, -110000,
                "LTE", -1, "Idle", "No", "Connected", "None", "Maker", "Model", 1, 2, 3, 4);
        // getRecentPoints(1) must return the later row, rssi -70.
        Cursor recent = points.getRecentPoints(1);
        assertTrue(recent.moveToFirst());
        assertEquals(-70, recent.getInt(recent.getColumnIndexOrThrow("rssi")));
        recent.close();
        // Both rows share cell 2000, so grouping yields one row, which reports the -70 reading.
        Cursor grouped = points.getGroupedPoints();
        assertEquals(1, grouped.getCount());
        grouped.moveToFirst();
        assertEquals(-70, grouped.getInt(grouped.getColumnIndexOrThrow("RSSI")));
        grouped.close();
        points.close();

        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        wifi.insertPoint(51500000, -120000, -60, "1 Jan 2026 10:00:00", "home-net", 2412, "aa:bb", "[WPA2]");
        wifi.insertPoint(51500000, -120000, -40, "1 Jan 2026 10:00:05", "home-net", 2412, "aa:bb", "[WPA2]");
        // Two readings of one BSSID collapse to one row carrying -40; column 0 holds the RSSI and
        // column 1 the SSID.
        Cursor strongest = wifi.getStrongestOrderedBy("1");
        assertEquals(1, strongest.getCount());
        strongest.moveToFirst();
        assertEquals(-40, strongest.getInt(0));
        assertEquals("home-net", strongest.getString(1));
        strongest.close();
        wifi.close();
    }

    @Test
    public void importsCountTheRowsTheyKeep() throws IOException {
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        File rf = write(folder, "rf_points.csv", RF_HEADER, "1" + RF_ROW, "2" + RF_ROW);
        // Two data rows under the header give a count of 2.
        assertEquals(2, points.importCsvFile(rf.getPath(), true));
        assertEquals(2, points.getPointCount());
        // One short row rolls the whole file back, and the failure is reported, not a count.
        File bad = write(folder, "rf_bad.csv", RF_HEADER, "3" + RF_ROW, "4,51500000");
        assertEquals(-1, points.importCsvFile(bad.getPath(), true));
        assertEquals(2, points.getPointCount());
        points.close();

        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        File wifiFile = write(folder, "wifi.csv", "_id,lat,lon,rssi,logdate,ssid,freq,bssid,capabilities",
                "1,51500000,-120000,-50,1 Jan 2026 10:00:00,cafe,2437,cc:dd,[ESS]");
        assertEquals(1, wifi.importFile(wifiFile.getPath()));
        // A bad row or an empty file reports failure and keeps the table as it was.
        File wifiBad = write(folder, "wifi_bad.csv", "_id,lat,lon,rssi,logdate,ssid,freq,bssid,capabilities",
                "2,51500000,-120000,-50,1 Jan 2026 10:00:00,cafe,2437,cc:dd,[ESS]", "3,51500000");
        assertEquals(-1, wifi.importFile(wifiBad.getPath()));
        assertEquals(-1, wifi.importFile(write(folder, "wifi_empty.csv").getPath()));
        assertEquals(1, wifi.count());
        wifi.close();

        SiteDbAdapter sites = new SiteDbAdapter(context).open();
        File six = write(folder, "sites6.csv", "mcc,mnc,lac,cellid,lat,lon", "234,15,100,2000,51.5,-0.12");
        // Seven fields with no header line: an id, then MCC, MNC, LAC, cell id and the position in
        // microdegrees. The six-field file above has a header and gives degrees, yet both land at
        // 51.5, -0.12.
        File seven = write(folder, "sites7.csv", "1,234,15,101,2001,51500000,-120000");
        assertEquals(1, sites.importFile(six.getPath()));
        assertEquals(1, sites.importFile(seven.getPath()));
        assertArrayEquals(new double[] {51.5, -0.12}, sites.getLocation(234, 15, 100, 2000), 1e-9);
        assertArrayEquals(new double[] {51.5, -0.12}, sites.getLocation(234, 15, 101, 2001), 1e-9);
        // The 9-field layout: operator code (MCC then MNC), cell id, LAC, then the position.
        File nine = write(folder, "sites9.csv", "23415,2002,102,x,y,51.25,-0.5,z,w");
        assertEquals(1, sites.importFile(nine.getPath()));
        assertArrayEquals(new double[] {51.25, -0.5}, sites.getLocation(234, 15, 102, 2002), 1e-9);
        // The latitude "x" in the second row fails the whole file, so cell 2003 is not kept
        // either; the count of 3 comes from the three earlier files.
        File sitesBad = write(folder, "sites_bad.csv", "234,15,103,2003,51.5,-0.12", "234,15,103,2004,x,-0.12");
        assertEquals(-1, sites.importFile(sitesBad.getPath()));
        assertEquals(-1, sites.importFile(write(folder, "sites_empty.csv").getPath()));
        assertEquals(3, sites.count());
        sites.close();
    }

    @Test
    public void exportsEachFormatAndTheCsvImportsAgain() throws Exception {
        insertRfPoint(context, -85, "1 Jan 2026 10:00:00").close();
        GpsPointDatabase points = new GpsPointDatabase(context);
        // Without the data folder nothing can be written, and nothing is.
        assertTrue(folder.delete());
        points.exportPoints(0, "rf_export", true);
        assertTrue(folder.mkdirs());
        // Formats 0, 1 and 2 write rf_export as .xml, .csv and .kml.
        for (int format = 0; format < 3; format++) {
            points.exportPoints(format, "rf_export", true);
        }
        String xml = new String(Files.readAllBytes(new File(folder, "rf_export.xml").toPath()));
        assertTrue(xml.contains("<col name='rssi'>-85</col>"));
        // Exporting again to the same name writes the table as it is now.
        insertRfPoint(context, -70, "1 Jan 2026 10:01:00").close();
        points.exportPoints(0, "rf_export", true);
        assertTrue(new String(Files.readAllBytes(new File(folder, "rf_export.xml").toPath())).contains("-70"));
        assertTrue(new File(folder, "rf_export.kml").length() > 0);
        File csv = new File(folder, "rf_export.csv");
        // The CSV was written before the second insert: a header plus one row, which imports back
        // as a third point.
        assertEquals(2, Files.readAllLines(csv.toPath()).size());
        points.open();
        assertEquals(1, points.importCsvFile(csv.getPath(), true));
        assertEquals(3, points.getPointCount());
        points.close();

        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        // An empty table exports its header alone.
        wifi.importPoints(1, "wifi_none", true);
        assertEquals(1, Files.readAllLines(new File(folder, "wifi_none.csv").toPath()).size());
        wifi.open();
        wifi.insertPoint(51500000, -120000, -60, "1 Jan 2026 10:00:00", "home-net", 2412, "aa:bb", "[WPA2]");
        // Markup in a network name keeps the XML export readable.
        wifi.insertPoint(51500000, -120000, -70, "1 Jan 2026 10:00:00", "Tom & Jerry <5G>", 5180, "cc:dd", "[ESS]");
        wifi.importPoints(0, "wifi_export", true);
        // The parser throws if the & or < in the second SSID was written unescaped.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "wifi_export.xml"));
        wifi.importPoints(1, "wifi_export", true);
        wifi.open();
        // Both exported rows import back, giving 2.
        assertEquals(2, wifi.importFile(new File(folder, "wifi_export.csv").getPath()));
        wifi.close();

        SiteDbAdapter sites = new SiteDbAdapter(context).open();
        sites.insertSite("234", "15", "100", "2000", "51510000", "-110000");
        sites.importSites(1, "site_export", false);
        sites.open();
        // The exported CSV holds the one site, which imports again, so the table counts 2.
        assertEquals(1, sites.importFile(new File(folder, "site_export.csv").getPath()));
        assertEquals(2, sites.count());
        sites.close();
    }

    @Test
    public void coordinatesAndRoundingKeepTheirSign() {
        GeoUtils geo = new GeoUtils();
        // The minus sign is kept even though the whole degrees are 0: 0.5° is 30 minutes, shown as
        // -0°30'0.0''.
        assertEquals("-0\u00b030'0.0''", geo.toDms(-0.5));
        assertEquals("1\u00b030'0.0''", geo.toDms(1.5));
        // parseDms returns the decimal value as a string, here "-0.5".
        assertEquals("-0.5", geo.parseDms(geo.toDms(-0.5)));
        // 100 km due east of 60N 0E (as in the coverage bubbles of the KML export)
        double[] east = geo.destinationPoint(60, 0, 90, 100);
        assertEquals(59.98778, east[0], 1e-5);
        assertEquals(1.79820, east[1], 1e-5);
        // Rounding to 1 decimal keeps the sign: -1.26 gives -1.3 and 1.26 gives 1.3, both returned
        // as floats.
        assertEquals(-1.3f, geo.roundTo(-1.26, 1), 1e-6);
        assertEquals(1.3f, geo.roundTo(1.26f, 1), 1e-6);
    }
}
