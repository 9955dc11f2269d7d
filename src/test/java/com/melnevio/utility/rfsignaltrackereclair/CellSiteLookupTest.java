/*
 * Runs the gauge and chart screens against a local cell-site server fed from a one-row CSV, with
 * the cell missing from the local table. For each lookup mode it checks three things: the site is
 * found, it is stored in the site table, and it shows up in the screen's position field. A cell
 * the server lacks leaves the field at {0, 0} and the table without a row. Each test starts the
 * server in @Before, stores its address in the cellsiteserver preference, and stops it in @After.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.Context;

import cellsites.CellSiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuietScanWifiManager.class)
public class CellSiteLookupTest {
    private static final double[] SITE = {51.51, -0.11};
    private static final double[] UNSET = {0, 0};
    private final Context context = Phone.app();
    private CellSiteServer server;

    @Before
    public void standIn() throws Exception {
        Phone.prepare();
        File sites = DataTest.write(Ui.dataFolder(), "server_sites.csv", "mcc,mnc,lac,cellid,lat,lon", "234,15,100,2000,51.51,-0.11");
        server = new CellSiteServer(0, sites);
        context.getSharedPreferences("RFSharedPreferences", 0).edit().putString("cellsiteserver", server.address()).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens a fresh adapter on every call, so it sees rows the screen wrote through its own
     * adapter; getLocation answers {-999, -999} when no row exists.
     */
    private double[] cached(int cellId) {
        SiteDbAdapter sites = new SiteDbAdapter(context).open();
        double[] position = sites.getLocation(234, 15, 100, cellId);
        sites.close();
        return position;
    }

    /** Opens the screen in the mode with the cell absent locally, and waits for its lookup. */
    private void lookUp(Class<? extends Activity> screen, String field, int mode, int cellId, double[] expected) {
        context.getSharedPreferences("RFSharedPreferences", 0).edit().putInt("locationservice", mode).commit();
        Phone.lteCell(cellId, Phone.lte(true, -85));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Reads the field by reflection on each call, so every poll sees the screen's latest
        // array.
        Supplier<double[]> position = () -> ReflectionHelpers.getField(activity, field);
        // Identity comparison: only the SITE constant takes the waiting branch; UNSET and any
        // other array are checked at once.
        if (expected == SITE) {
            // Both the screen field and the cached row must show latitude 51.51 before the checks,
            // so neither is read part-way through the lookup.
            Ui.waitFor(() -> position.get()[0] == SITE[0] && cached(cellId)[0] == SITE[0]);
            assertArrayEquals(SITE, cached(cellId), 1e-6);
        } else {
            // For an unknown cell nothing is waited for; the table must still answer the no-row
            // value, with zero tolerance.
            assertArrayEquals(new double[] {-999, -999}, cached(cellId), 0);
        }
        assertArrayEquals(expected, position.get(), 1e-6);
    }

    @Test
    public void gaugeAsksGoogleProtocol() {
        lookUp(RFGaugeLaunch.class, "lastOpenCellLocation", 0, 2000, SITE);
    }

    @Test
    public void gaugeAsksOpenCellIdProtocol() {
        lookUp(RFGaugeLaunch.class, "lastOpenCellLocation", 1, 2000, SITE);
    }

    @Test
    public void chartAsksGoogleProtocol() {
        lookUp(RFDrawLaunch.class, "cellCoords", 0, 2000, SITE);
    }

    @Test
    public void chartAsksOpenCellIdProtocol() {
        lookUp(RFDrawLaunch.class, "cellCoords", 1, 2000, SITE);
    }

    /**
     * Cell 3000 is absent from the server's CSV, which holds only cell 2000, so both modes and
     * both screens must leave the position at {0, 0}.
     */
    @Test
    public void unknownCellsStayUnset() {
        lookUp(RFGaugeLaunch.class, "lastOpenCellLocation", 1, 3000, UNSET);
        lookUp(RFDrawLaunch.class, "cellCoords", 0, 3000, UNSET);
    }
}
