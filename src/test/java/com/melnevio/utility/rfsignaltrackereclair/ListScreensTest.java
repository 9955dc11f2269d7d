/*
 * Robolectric checks of the list screens for files, cell sites, Wi-Fi networks and notes. Each
 * test first seeds the data folder or a database table, then builds the screen and reads rows
 * straight from its adapter. It drives menus, context items and dialogs through the Ui helpers,
 * and checks the intents, results and toasts that come out. Screens that fill their list in the
 * background are polled with loaded or Ui.waitFor before any row is read.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * The application Robolectric makes for this test. The database adapters below open against
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder the file lister lists. Test files are written here.
     */
    private final File folder = Ui.dataFolder();

    /**
     * Asks the adapter for a fresh view of the position (no view to reuse), so it reads the bound
     * data even if the ListView has not laid out its children.
     */
    private static String row(ListView list, int position, int field) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
    }

    /**
     * Polls until the screen has set an adapter, so no test reads rows from a list that is not
     * filled yet.
     */
    private static ListAdapter loaded(android.app.ListActivity screen) {
        Ui.waitFor(() -> screen.getListAdapter() != null);
        return screen.getListAdapter();
    }

    @Test
    public void fileListerShowsDetailsReturnsRenamesAndDeletes() throws Exception {
        DataTest.write(folder, "a.csv", "1,2,3");
        DataTest.write(folder, "b.csv", "1");
        SDCardLister lister = Robolectric.buildActivity(SDCardLister.class).setup().get();
        ListView list = lister.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is b.csv and row 0 is a.csv.
        assertEquals("b.csv", row(list, 1, R.id.maintext));
        assertTrue(row(list, 1, R.id.subtext).contains(lister.getString(R.string.filesize) + "2"));

        // Context item 1 on row 0 opens the rename editor, and OK applies the typed name, so a.csv
        // becomes c.csv.
        lister.onContextItemSelected(Ui.contextItem(1, 0));
        lister.nameEditor.setText("c.csv");
        Ui.ok();
        assertTrue(new File(folder, "c.csv").exists());
        // Context item 2 on row 1 deletes that row's file, now c.csv, which leaves only b.csv.
        lister.onContextItemSelected(Ui.contextItem(2, 1));
        assertArrayEquals(new String[] {"b.csv"}, folder.list());

        // Picking the only row and confirming returns its name in the "filename" extra and closes
        // the lister.
        Ui.clickRow(list, 0);
        Ui.ok();
        assertEquals("b.csv", shadowOf(lister).getResultIntent().getStringExtra("filename"));
        assertTrue(lister.isFinishing());

        // With the folder empty, the lister finishes as soon as it is set up and shows the no-file
        // toast.
        new File(folder, "b.csv").delete();
        SDCardLister empty = Robolectric.buildActivity(SDCardLister.class).setup().get();
        assertTrue(empty.isFinishing());
        assertTrue(ShadowToast.showedToast(empty.getString(R.string.nofilefound)));
    }

    @Test
    public void siteListerSortsDeletesOpensTheChartAndOptimizes() {
        SiteDbAdapter sites = new SiteDbAdapter(context).open();
        // Coordinates are millionths of a degree. The two sites differ only by 300 in latitude.
        sites.insertSite("234", "15", "200", "10", "51500000", "-120000");
        sites.insertSite("234", "15", "100", "12", "51500300", "-120000");
        sites.close();
        SiteLister lister = Robolectric.buildActivity(SiteLister.class).setup().get();
        ListView list = lister.getListView();
        loaded(lister);
        // Before sorting, the first row is the first site inserted (LAC 200). Menu item 4 re-sorts
        // the list, and the test polls until LAC 100 is on top.
        assertEquals("MCC:234 MNC:15 LAC:200 CID:10", row(list, 0, R.id.maintext));
        lister.onOptionsItemSelected(new RoboMenuItem(4));
        Ui.waitFor(() -> row(list, 0, R.id.maintext).contains("LAC:100"));

        Ui.clickRow(list, 0);
        // Longitude -120000 is -0.12°. 0.12 × 60 = 7.2 minutes, or 7' and 0.2 × 60 = 12.0'', which
        // gives -0°7'12.0''.
        assertTrue(((TextView) Ui.dialog().findViewById(R.id.message_area)).getText().toString()
                .endsWith("LON: -0\u00b07'12.0''"));
        Ui.ok();
        // Confirming the site dialog starts the chart with pixswitch 1, the clicked row's cell id
        // 12 and LAC 100, and a radius of 2000.
        Intent chart = shadowOf(lister).getNextStartedActivity();
        assertEquals(RFBigChart.class.getName(), chart.getComponent().getClassName());
        assertEquals(1, chart.getIntExtra("pixswitch", 0));
        assertEquals(12, chart.getIntExtra("cellid", 0));
        assertEquals(100, chart.getIntExtra("lac", 0));
        assertEquals(2000, chart.getIntExtra("rad", 0));

        lister.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(SiteOptimization.class.getName(), shadowOf(lister).getNextStartedActivity().getComponent().getClassName());
        // The optimizer is built separately because the started intent is only recorded. Pressing
        // OK runs it, and the test waits for it to finish.
        SiteOptimization optimizer = Robolectric.buildActivity(SiteOptimization.class).setup().get();
        optimizer.findViewById(R.id.btnOk).performClick();
        Ui.waitFor(optimizer::isFinishing);
        // The same adapter object, closed above, is reopened to read the moved locations.
        sites.open();
        // The two sites lie 33 m apart: the later one moves onto its anchor.
        assertArrayEquals(sites.getLocation(100, 12), sites.getLocation(200, 10), 0);
        sites.close();

        // Context item 2 on row 0 deletes a site. The count is polled because the list refreshes
        // after the delete.
        lister.onContextItemSelected(Ui.contextItem(2, 0));
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void emptySiteTableSaysSo() {
        SiteLister lister = Robolectric.buildActivity(SiteLister.class).setup().get();
        loaded(lister);
        // The total-cells text is followed by the count, here 0.
        assertTrue(ShadowToast.showedToast(lister.getString(R.string.totalcells) + 0));
    }

    @Test
    public void wifiListerListsStrongestSearchesFiltersDeletesAndCharts() {
        // The three readings come from two BSSIDs, and aa:bb is read twice, at -70 and -40. The
        // lister shows one row per network with its strongest reading, -40, and that reading's
        // latitude: 51600000 millionths = 51.6.
        WifiDbAdapter wifi = new WifiDbAdapter(context).open();
        wifi.insertPoint(51500000, -120000, -70, "1 Jan 2026 10:00:00", "NETGEAR-5G", 5180, "aa:bb", "[WPA2]");
        wifi.insertPoint(51600000, -120000, -40, "1 Jan 2026 10:00:05", "NETGEAR-5G", 5180, "aa:bb", "[WPA2]");
        wifi.insertPoint(51500000, -120000, -60, "1 Jan 2026 10:00:05", "cafe, free", 2437, "cc:dd", "[ESS]");
        wifi.close();
        WiFiLister lister = Robolectric.buildActivity(WiFiLister.class).setup().get();
        ListView list = lister.getListView();
        assertEquals(2, loaded(lister).getCount());
        assertEquals("NETGEAR-5G, -40 dBm", row(list, 0, R.id.maintext));
        assertTrue(row(list, 0, R.id.subtext).startsWith("5180 MHz, BSSID:aa:bb\nCAP:[WPA2]\nLAT:51.6"));

        // Confirming a Wi-Fi row starts the chart with pixswitch 2 and the row's ssid, bssid, rssi
        // and latitude.
        Ui.clickRow(list, 0);
        Ui.ok();
        Intent chart = shadowOf(lister).getNextStartedActivity();
        assertEquals(2, chart.getIntExtra("pixswitch", 0));
        assertEquals("NETGEAR-5G", chart.getStringExtra("ssid"));
        assertEquals("aa:bb", chart.getStringExtra("bssid"));
        assertEquals(-40, chart.getIntExtra("rssi", 0));
        assertEquals(51.6, chart.getDoubleExtra("latitude", 0), 1e-9);

        // Menu item 2 searches by name. A match starts the chart for that network straight away,
        // and no match shows a toast quoting the text.
        lister.onOptionsItemSelected(new RoboMenuItem(2));
        ((EditText) shadowOf(Ui.dialog()).getView()).setText("cafe");
        Ui.ok();
        assertEquals("cc:dd", shadowOf(lister).getNextStartedActivity().getStringExtra("bssid"));
        lister.onOptionsItemSelected(new RoboMenuItem(2));
        ((EditText) shadowOf(Ui.dialog()).getView()).setText("nowhere");
        Ui.ok();
        assertEquals("'nowhere' not found.", ShadowToast.getTextOfLatestToast());

        // Menu item 3 offers choices: choice 2 narrows the list to the network on 2437 MHz, and
        // choice 0 shows every network again.
        lister.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.chooseItem(2);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("cafe, free, -60 dBm", row(list, 0, R.id.maintext));

        lister.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.chooseItem(0);
        assertEquals("NETGEAR-5G, -40 dBm", row(list, 0, R.id.maintext));
        // Context item 1 on row 0 deletes the aa:bb network. The count is polled while the list
        // refreshes.
        lister.onContextItemSelected(Ui.contextItem(1, 0));
        Ui.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("cafe, free, -60 dBm", row(list, 0, R.id.maintext));

        // A hidden network has no name, and its row charts it so.
        wifi.open();
        // Added while the lister is open. Choosing item 0 again reloads the list, and the empty
        // name comes first, ahead of the cafe row.
        wifi.insertPoint(51500000, -120000, -80, "1 Jan 2026 10:00:05", "", 2412, "ee:ff", "[WPA2]");
        wifi.close();
        lister.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.chooseItem(0);
        assertEquals(", -80 dBm", row(list, 0, R.id.maintext));
        Ui.clickRow(list, 0);
        Ui.ok();
        // The chart intent carries the empty name as it is.
        assertEquals("", shadowOf(lister).getNextStartedActivity().getStringExtra("ssid"));
    }

    @Test
    public void notesListerSavesAnEditedNoteAndShowsIt() {
        // The helper returns the open database. Record 1 is the point it inserted, and its note is
        // stored with quotes.
        GpsPointDatabase points = DataTest.insertRfPoint(context, -80, "1 Jan 2026 10:00:00");
        points.updateNotes(1, "\"first\"");
        points.close();
        NotesLister lister = Robolectric.buildActivity(NotesLister.class).setup().get();
        ListView list = lister.getListView();
        loaded(lister);
        // The row shows the note as stored, quotes included, while the editor below shows it
        // without them. Saving "second" shows up in the row with quotes again.
        assertEquals("\"first\"", row(list, 0, R.id.subtext));
        Ui.clickRow(list, 0);
        Dialog notes = ShadowDialog.getLatestDialog();
        assertEquals("first", ((EditText) notes.findViewById(R.id.txtrecordnotes)).getText().toString());
        ((EditText) notes.findViewById(R.id.txtrecordnotes)).setText("second");
        notes.findViewById(R.id.btnInsert).performClick();
        Ui.waitFor(() -> row(list, 0, R.id.subtext).equals("\"second\""));
    }
}
