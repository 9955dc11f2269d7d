/*
 * Tests DBFileLoader, the data-files list, whose rows import, export, reset and share the app's
 * tables or open other screens. pick() clicks a row, checks that it opened SDCardLister for a
 * result, and answers it with a file name. The import then reports through a toast, and the row's
 * caption, read by caption(), shows the table's count. JUnit builds a new instance for each test,
 * so the field initialisers give every test its own set-up screen.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {
    private final File folder = Ui.dataFolder();
    /**
     * Set up before any test body runs; the wake-lock test relies on the lock taken during this
     * setup.
     */
    private final ActivityController<DBFileLoader> controller = Robolectric.buildActivity(DBFileLoader.class).setup();
    private final DBFileLoader loader = controller.get();

    /** Clicks a row, answers the picker with a file name, and waits for the task's toast. */
    private Intent pick(int row, String fileName) {
        // Reset first, so the toast awaited afterwards can only come from this import.
        ShadowToast.reset();
        Ui.clickRow(loader.getListView(), row);
        ShadowActivity.IntentForResult picker = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(SDCardLister.class.getName(), picker.intent.getComponent().getClassName());
        // Returns the picked name as the filename extra with RESULT_OK, which is what makes the
        // row's action run.
        shadowOf(loader).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("filename", fileName));
        return picker.intent;
    }

    private String caption(int row) {
        ListView list = loader.getListView();
        // Builds the row view from the adapter, so the caption reflects the adapter's current
        // data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.list_complex_caption))
                .getText().toString();
    }

    @Test
    public void importsPickedFilesAndShowsTheirCounts() throws Exception {
        DataTest.write(folder, "sites.csv", "mcc,mnc,lac,cellid,lat,lon", "234,15,100,2000,51.5,-0.12",
                "234,15,100,2001,51.6,-0.12");
        // Row 1 imports cell sites; the two-row CSV gives a toast of "2" followed by the success
        // text.
        pick(1, "sites.csv");
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("2" + loader.getString(R.string.sucimport), ShadowToast.getTextOfLatestToast());
        // Captions carry the count between spaces, as in the name, " 2 ", then the records text.
        assertTrue(caption(1).contains(" 2 "));
        // Cell sites are then looked up in the local table.
        assertEquals(2, loader.getSharedPreferences("RFSharedPreferences", 0).getInt("locationservice", 0));
        // An empty file imports nothing and says so, not the previous count.
        DataTest.write(folder, "empty.csv");
        // The empty file's name appears in single quotes inside the failure toast.
        pick(1, "empty.csv");
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(loader.getString(R.string.nodataloaded) + "'empty.csv'" + loader.getString(R.string.tryagain),
                ShadowToast.getTextOfLatestToast());
        // A site deleted in the site list leaves the count when the tab is back.
        SiteDbAdapter sites = new SiteDbAdapter(loader).open();
        sites.deleteSite("100", "2000");
        sites.close();
        controller.pause().resume();
        assertTrue(caption(1).contains(" 1 "));

        DataTest.write(folder, "rf.csv", DataTest.RF_HEADER, "1" + DataTest.RF_ROW);
        // Row 6 imports RF points and row 10 Wi-Fi points; each count is read from that same row's
        // caption.
        pick(6, "rf.csv");
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("1" + loader.getString(R.string.sucimport), ShadowToast.getTextOfLatestToast());
        assertTrue(caption(6).contains(" 1 "));

        DataTest.write(folder, "wifi.csv", "_id,lat,lon,rssi,logdate,ssid,freq,bssid,capabilities",
                "1,51500000,-120000,-50,1 Jan 2026 10:00:00,cafe,2437,cc:dd,[ESS]");
        pick(10, "wifi.csv");
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(caption(10).contains(" 1 "));

        // A reset confirms first, empties the table, refreshes the caption and reports no import.
        ShadowToast.reset();
        // Row 11 is the Wi-Fi reset; its table's count is shown on row 10.
        Ui.clickRow(loader.getListView(), 11);
        Ui.ok();
        Ui.waitFor(() -> caption(10).equals(loader.getString(R.string.wifidb) + " 0 " + loader.getString(R.string.recordstxt)));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void exportsTheChosenFormatAndResetsAfterConfirming() {
        DataTest.insertRfPoint(loader, -80, "1 Jan 2026 10:00:00").close();
        // Row 8 exports RF points; format entry 0 and two confirmations must write one rf_*.xml.
        Ui.clickRow(loader.getListView(), 8);
        Ui.chooseItem(0);
        Ui.ok();
        Ui.ok();
        Ui.waitFor(() -> folder.list((dir, name) -> name.startsWith("rf_") && name.endsWith(".xml")).length == 1);

        // Row 7 resets the RF table, whose count appears on row 6.
        Ui.clickRow(loader.getListView(), 7);
        Ui.ok();
        Ui.waitFor(() -> caption(6).equals(loader.getString(R.string.rssidbholds) + " 0 " + loader.getString(R.string.recordstxt)));
    }

    @Test
    public void keepsTheScreenOnOnlyWhileShown() {
        // The lock is the one taken when the screen was set up in the field initialiser.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void sharesAPickedFileAsAFileUri() throws Exception {
        DataTest.write(folder, "rf_share.csv", "a,b");
        // Row 17 opens the picker with interaction type 1, and the picked file is shared rather
        // than imported.
        Intent picker = pick(17, "rf_share.csv");
        assertEquals(1, picker.getIntExtra("interactiontype", 0));
        Intent chooser = shadowOf(loader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent rides inside the chooser as EXTRA_INTENT and carries the file as a file
        // URI in EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(new File(folder, "rf_share.csv")), stream);
    }

    @Test
    public void rowsAndMenuOpenTheirScreens() {
        // rows[i] must start screens[i] and items[i] must start menuScreens[i]; each pair is
        // matched by index.
        int[] rows = {3, 13, 15, 16, 18};
        Class<?>[] screens = {SiteLister.class, WiFiLister.class, NotesLister.class, MapPlayBack.class, RFBigChart.class};
        for (int i = 0; i < rows.length; i++) {
            Ui.clickRow(loader.getListView(), rows[i]);
            assertEquals(screens[i].getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        }
        int[] items = {1, 3, 4};
        Class<?>[] menuScreens = {RFPreferences.class, Calc.class, AboutView.class};
        for (int i = 0; i < items.length; i++) {
            loader.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(menuScreens[i].getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        }
        // Item 2 opens the orientation dialog, and entry 1 is stored as screenorientation 1.
        loader.onOptionsItemSelected(new RoboMenuItem(2));
        Ui.chooseItem(1);
        Ui.ok();
        assertEquals(1, loader.getSharedPreferences("RFSharedPreferences", 0).getInt("screenorientation", 0));
    }
}
