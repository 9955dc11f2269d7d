/*
 * Robolectric tests of the tool screens: the RF calculator and its options menu, the preferences
 * list, statistics and the big chart. Each test builds the activity with setup() and acts as a
 * user would, through slide(), performClick(), onOptionsItemSelected() and the Ui dialog helpers.
 * It then checks the text shown, values committed to RFSharedPreferences, intents the shadow
 * recorded, and files under Ui.dataFolder(). For work a screen hands off the main thread,
 * Ui.waitFor() idles the main looper and polls until its condition holds.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("RFSharedPreferences", 0);

    /**
     * Throws ClassCastException if the id is not a TextView; toString() lets assertEquals compare
     * plain strings.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the bar first, then calls its listener with fromUser true as a drag would, so a handler
     * that reads the bar back gets the progress it was passed.
     */
    private static void slide(Activity screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void calculatorComputesPowerAndFreeSpaceLossInBothUnits() {
        Calc calc = Robolectric.buildActivity(Calc.class).setup().get();
        slide(calc, R.id.outputpower, 300);
        slide(calc, R.id.gain, 299);
        calc.findViewById(R.id.plusbtn2).performClick();
        calc.findViewById(R.id.plusbtn2).performClick();
        assertEquals(calc.getString(R.string.gain) + ": 30.0 dBi", text(calc, R.id.gain_txt));
        slide(calc, R.id.loss, 100);
        calc.findViewById(R.id.minusbtn3).performClick();
        assertEquals(calc.getString(R.string.loss) + ": 9.9 dB", text(calc, R.id.loss_txt));
        // Each result gives dBm and power in watts: 50.1 dBm is 10^((50.1 − 30)/10) = 10^2.01 ≈
        // 102.329 W.
        assertEquals("50.1 dBm\n102.329 Watts", text(calc, R.id.resultleft));
        assertEquals("47.94 dBm\n62.396 Watts", text(calc, R.id.resultright));
        slide(calc, R.id.opfreq, 1000);
        slide(calc, R.id.distance, 10);
        assertEquals(calc.getString(R.string.freespaceloss) + ": 72.45 dB", text(calc, R.id.freespacelossresult));

        // A new Calc is built after the commit to show imperial units; at the same slider
        // positions the distance reads 1.0 mi and the loss rises about 4.1 dB, which is
        // 20·log10(1.609).
        prefs.edit().putBoolean("english", true).commit();
        Calc english = Robolectric.buildActivity(Calc.class).setup().get();
        slide(english, R.id.opfreq, 1000);
        slide(english, R.id.distance, 10);
        assertEquals(english.getString(R.string.distance) + ": 1.0 mi", text(english, R.id.distance_txt));
        assertEquals(english.getString(R.string.freespaceloss) + ": 76.6 dB", text(english, R.id.freespacelossresult));
    }

    @Test
    public void calculatorMenuAndItsMoreItems() {
        Calc calc = Robolectric.buildActivity(Calc.class).setup().get();
        Menu menu = shadowOf(calc).getOptionsMenu();
        // Menu.FIRST + 5 is the item that carries the three-entry submenu.
        SubMenu more = menu.findItem(Menu.FIRST + 5).getSubMenu();
        assertEquals(3, more.size());
        assertEquals(calc.getString(R.string.inst), more.findItem(Menu.FIRST + 6).getTitle().toString());

        // Items are fired through onOptionsItemSelected; each getNextStartedActivity() takes the
        // intent off the shadow's queue, so every check sees only the latest start.
        calc.onOptionsItemSelected(more.findItem(Menu.FIRST + 6));
        assertEquals(AboutView.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        // Answering the list dialog with Ui.chooseItem(1) stores satelliteview true, with no OK.
        calc.onOptionsItemSelected(more.findItem(Menu.FIRST + 8));
        Ui.chooseItem(1);
        assertTrue(prefs.getBoolean("satelliteview", false));
        calc.onOptionsItemSelected(more.findItem(Menu.FIRST + 10));
        Ui.chooseItem(1);
        assertEquals(1, prefs.getInt("screenorientation", 0));
        // Before storage is set to mounted this item shows the rfconerror13 toast; afterwards the
        // same item opens DBFileLoader.
        calc.onOptionsItemSelected(menu.findItem(Menu.FIRST + 2));
        assertEquals(calc.getString(R.string.rfconerror13), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        calc.onOptionsItemSelected(menu.findItem(Menu.FIRST + 2));
        assertEquals(DBFileLoader.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        calc.onOptionsItemSelected(menu.findItem(Menu.FIRST + 3));
        // -1 as the default makes a missing pixswitch extra fail.
        assertEquals(0, shadowOf(calc).getNextStartedActivity().getIntExtra("pixswitch", -1));
        calc.onOptionsItemSelected(menu.findItem(Menu.FIRST + 4));
        assertEquals(RFPreferences.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesStoreEachRowAndReturnOk() {
        // Rows are clicked by position, and list dialogs are answered with Ui.chooseItem then
        // confirmed with Ui.ok(), which also idles the main looper.
        RFPreferences screen = Robolectric.buildActivity(RFPreferences.class).setup().get();
        Ui.clickRow(screen.getListView(), 0);
        Ui.clickRow(screen.getListView(), 7);
        // Item 1 of the site-source dialog stores locationservice 2: the stored code is the item
        // index plus one, as the reopened screen below shows with code 1 on item 0.
        Ui.chooseItem(1);
        Ui.ok();
        assertEquals(screen.getString(R.string.sitelocal), screen.titles[7]);
        Ui.clickRow(screen.getListView(), 11);
        Ui.chooseItem(2);
        Ui.ok();
        Ui.clickRow(screen.getListView(), 14);
        Ui.chooseItem(2);
        Ui.ok();
        Ui.clickRow(screen.getListView(), 21);
        // The language choice is stored though no OK follows; the back key then ends the screen
        // with RESULT_OK.
        Ui.chooseItem(3);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(prefs.getBoolean("vibrate", false));
        assertEquals(2, prefs.getInt("locationservice", 0));
        assertEquals(5000, prefs.getInt("timedinsert", 0));
        assertEquals(30, prefs.getInt("minBatteryLevel", 0));
        assertEquals(3, prefs.getInt("selectedlanguage", 0));
        // Units and Wi-Fi scanning keep the app's first-run defaults (metric, off).
        assertFalse(prefs.getBoolean("english", true));
        assertFalse(prefs.getBoolean("wifinetworkscan", true));

        // Reopened, the stored site source checks its own row: OpenCellID is code 1, row 0.
        prefs.edit().putInt("locationservice", 1).commit();
        RFPreferences again = Robolectric.buildActivity(RFPreferences.class).setup().get();
        assertEquals(again.getString(R.string.siteopencell), again.titles[7]);
        Ui.clickRow(again.getListView(), 7);
        // The reopened dialog's checked item shows the stored code 1 mapped back to item 0.
        assertEquals(0, Ui.dialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void statisticsSumEveryPointSaveAndShare() {
        // DataTest's point at -60 dBm and three more at -70, -80 and -90 give mean (−60 − 70 − 80
        // − 90)/4 = −75.0, maximum −60 and minimum −90.
        GpsPointDatabase points = DataTest.insertRfPoint(context, -60, "1 Jan 2026 10:00:00");
        points.insertPoint(51501000, -120000, -70, "1 Jan 2026 10:00:05", 234, 15, 100, 2000, 51510000, -110000,
                "LTE", -1, "Idle", "No", "Connected", "None", "Maker", "Model", 10, 20, 30, 40);
        points.insertPoint(51502000, -120000, -80, "1 Jan 2026 10:00:10", 234, 15, 100, 2000, 51510000, -110000,
                "LTE", -1, "Idle", "No", "Connected", "None", "Maker", "Model", 100, 200, 300, 400);
        // The last point of cell 2001 stands on its site: no marker line, but a point all the same.
        points.insertPoint(51510000, -110000, -90, "1 Jan 2026 10:00:15", 234, 15, 100, 2001, 51510000, -110000,
                "LTE", -1, "Idle", "No", "Connected", "None", "Maker", "Model", 0, 0, 0, 0);
        points.close();
        RFStats stats = Robolectric.buildActivity(RFStats.class).setup().get();
        String shown = text(stats, R.id.rfstatistics);
        assertTrue(shown, shown.contains(stats.getString(R.string.stat5) + "-75.0 dBm"));
        assertTrue(shown.contains(stats.getString(R.string.stat6) + "-60 dBm"));
        assertTrue(shown.contains(stats.getString(R.string.stat7) + "-90 dBm"));
        // stat14 and stat17 are totals over every row, the zero-filled last one included.
        assertTrue(shown.contains(stats.getString(R.string.stat14) + "111.0"));
        assertTrue(shown.contains(stats.getString(R.string.stat17) + "444.0"));
        assertTrue(shown.contains(stats.getString(R.string.stat12) + "Maker"));

        // Creates the rfsignaldata folder so the save below has somewhere to write.
        File folder = Ui.dataFolder();
        // Item 1 saves a file named rfsignalstats_…; item 2 starts a chooser.
        stats.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(1, folder.list((dir, name) -> name.startsWith("rfsignalstats_")).length);
        stats.onOptionsItemSelected(new RoboMenuItem(2));
        Intent chooser = shadowOf(stats).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, whose EXTRA_TEXT must equal the
        // whole statistics text shown.
        assertEquals(shown, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bigChartShowsWhyASnapshotFailed() {
        // With errormsg set, the failure is expected as an alert titled with the failing method's
        // name.
        context.getSharedPreferences("RFSharedPreferences", 0).edit().putBoolean("errormsg", true).commit();
        RFBigChart chart = Robolectric.buildActivity(RFBigChart.class, new Intent().putExtra("pixswitch", 1)).setup().get();
        // No data folder yet, so the file can't be written.
        chart.onOptionsItemSelected(new RoboMenuItem(4));
        // Confirms the file-name prompt; the save finishes off the main thread, so the alert is
        // awaited rather than checked at once.
        Ui.ok();
        Ui.waitFor(() -> "saveBmpAsPng method".equals(String.valueOf(shadowOf(Ui.dialog()).getTitle())));
        // The progress dialog must be closed on the failure path too.
        assertFalse(chart.progressDialog.isShowing());
    }

    @Test
    public void bigChartDrawsItsModeFiltersSnapsAndTogglesTags() {
        DataTest.insertRfPoint(context, -70, "1 Jan 2026 10:00:00").close();
        RFBigChart chart = Robolectric.buildActivity(RFBigChart.class, new Intent().putExtra("pixswitch", 1)).setup().get();
        assertEquals(chart.getString(R.string.totalbytes), text(chart, R.id.headertitle));
        assertEquals(1, chart.chartView.mode);

        chart.onOptionsItemSelected(new RoboMenuItem(3));
        // Item 4 of the filter dialog switches the chart in place to mode 0; item 2 further down
        // instead finishes the screen with mode 2 in its result.
        Ui.chooseItem(4);
        assertEquals(0, chart.chartView.mode);
        assertEquals(chart.getString(R.string.signalstrength2), text(chart, R.id.headertitle));
        assertFalse(chart.isFinishing());
        // Item 5 toggles the markers; they start on, so one call turns them off.
        chart.onOptionsItemSelected(new RoboMenuItem(5));
        assertFalse(chart.chartView.showMarkers);

        // With the folder created first, this snapshot succeeds where the previous test's failed.
        File folder = Ui.dataFolder();
        chart.onOptionsItemSelected(new RoboMenuItem(4));
        Ui.ok();
        // peekNextStartedActivity leaves the intent queued, so the chooser check below can still
        // take it.
        Ui.waitFor(() -> shadowOf(chart).peekNextStartedActivity() != null);
        assertEquals(1, folder.list((dir, name) -> name.startsWith("map_") && name.endsWith(".png")).length);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(chart).getNextStartedActivity().getAction());
        chart.onOptionsItemSelected(new RoboMenuItem(4));
        ((android.widget.EditText) shadowOf(Ui.dialog()).getView()).setText("");
        Ui.ok();
        Ui.waitFor(() -> !chart.progressDialog.isShowing());

        chart.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(RFStats.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
        chart.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.chooseItem(2);
        assertTrue(chart.isFinishing());
        assertEquals(2, shadowOf(chart).getResultIntent().getIntExtra("mode", -1));
        // Tags after a filter item handed back keep the chart in the mode it shows.
        chart.onOptionsItemSelected(new RoboMenuItem(5));
        assertEquals(0, chart.chartView.mode);
    }
}
