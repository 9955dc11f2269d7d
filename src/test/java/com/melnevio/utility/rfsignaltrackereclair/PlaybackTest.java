/*
 * Robolectric checks of MapPlayBack, the screen that replays recorded points on a chart and a map.
 * Before each test, six points are inserted one second apart, with one outlier in the middle. Each
 * test opens the screen and waits on the background playback task. It then checks chart values,
 * text fields, map markers and camera, menu actions, and that the task is cancelled when the
 * screen is destroyed. The controller field holds the open screen so that the @After step can take
 * it through pause, stop and destroy even when a test fails.
 */
package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Menu;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("RFSharedPreferences", 0);
    private ActivityController<MapPlayBack> controller;

    @Before
    public void points() {
        // Stored before any screen is built. The marker test overrides it with 1 before it opens
        // the screen.
        prefs.edit().putInt("playbackSpeed", 20).commit();
        // One second apart; the third point jumps 111 km away and back.
        double[] latitudes = {51.5000, 51.5001, 52.5, 51.5002, 51.5003, 51.5004};
        // The -99 level belongs to the outlying third point, which the outlier test expects to be
        // left out of the chart.
        int[] levels = {-60, -61, -99, -62, -63, -64};
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        for (int i = 0; i < latitudes.length; i++) {
            // Point i gets cell id 2000 + i and a time ending in :0i. For example, index 4 (-63
            // dBm) reads CI 2004 and a time ending :04, which the first test checks.
            points.insertPoint((int) (latitudes[i] * 1e6), -120000, levels[i], "1 Jan 2026 10:00:0" + i, 234, 15, 100,
                    2000 + i, 51510000, -110000, "LTE", -1, "Idle", "No", "Connected", "None", "Maker", "Model",
                    10, 20, 30 * i, 40);
        }
        points.close();
    }

    @After
    public void stop() {
        // Null when a test has already destroyed its screen itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MapPlayBack open() {
        controller = Robolectric.buildActivity(MapPlayBack.class).setup();
        return controller.get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheRecordsAndPausesOnPlay() {
        // With outlier removal on, the -99 point must never reach the chart while the points
        // around it do.
        prefs.edit().putBoolean("eliminateoutiers", true).commit();
        MapPlayBack playback = open();
        RFDraw chart = playback.findViewById(R.id.chartview);
        // The test waits for the last point (-64) to be charted before checking that -99 is
        // absent.
        Ui.waitFor(() -> chart.primaryValues.containsValue(-64));
        assertFalse(chart.primaryValues.containsValue(-99));
        assertTrue(chart.primaryValues.containsValue(-62));
        Ui.waitFor(() -> text(playback, R.id.maptxtrssi).equals("-63 dBm"));
        assertEquals("2004", text(playback, R.id.maptxtci));
        assertEquals("100", text(playback, R.id.maptxtlac));
        assertEquals("1 Jan 2026 10:00:04", text(playback, R.id.maptxtdate));
        // The seek bar's maximum equals the six records inserted.
        assertEquals(6, ((SeekBar) playback.findViewById(R.id.progress_ID)).getMax());
        // Each played point is marked with its reading, and the camera follows (centermap is on).
        GoogleMap map = ReflectionHelpers.getField(playback, "map");
        // There is one marker per played record. The last marker holds the -63 reading at 51.5003,
        // and the camera target is that very position object.
        assertEquals(playback.recordCount, map.markers.size());
        MarkerOptions last = map.markers.get(map.markers.size() - 1);
        assertEquals("-63 dBm", last.title);
        assertEquals(51.5003, last.position.latitude, 1e-9);
        assertSame(last.position, map.camera.target);

        // The play image toggles the playing flag: the first click pauses, the second resumes.
        playback.findViewById(R.id.img_play).performClick();
        assertFalse(playback.playing);
        playback.findViewById(R.id.img_play).performClick();
        assertTrue(playback.playing);
    }

    @Test
    public void cellMarkersLeaveTheChartWithTheirSamples() {
        // A long drive: 180 more cells one after the other, each marked on the chart once.
        prefs.edit().putInt("playbackSpeed", 1).commit();
        GpsPointDatabase points = new GpsPointDatabase(context).open();
        for (int i = 0; i < 180; i++) {
            // Points are 100 millionths of a degree apart, each on its own cell 3000 + i. The time
            // is built from i / 60 and i % 60: i = 61 gives 11:01:01.
            points.insertPoint(51500000 + 100 * i, -120000, -70, String.format("1 Jan 2026 11:%02d:%02d", i / 60, i % 60),
                    234, 15, 100, 3000 + i, 51510000, -110000, "LTE", -1, "Idle", "No", "Connected", "None", "Maker",
                    "Model", 10, 20, 30, 40);
        }
        points.close();
        MapPlayBack playback = open();
        RFDraw chart = playback.findViewById(R.id.chartview);
        // 6 + 180 = 186 records, so a sampleIndex of 186 means the whole drive has played.
        Ui.waitFor(() -> (int) ReflectionHelpers.getField(playback.playbackTask, "sampleIndex") >= 186);
        // A marker older than the window (120 samples) and 50 more is dropped.
        assertTrue(chart.primaryMarkers.size() < 180);
    }

    @Test
    public void noPointsSaysSo() {
        // Empties the point table that the @Before step filled.
        new GpsPointDatabase(context).open().resetDatabase();
        open();
        assertTrue(ShadowToast.showedToast(context.getString(R.string.nodataindb)));
    }

    @Test
    public void endsWithItsScreenAndLeavesOtherTasksFree() throws Exception {
        MapPlayBack playback = open();
        Ui.waitFor(() -> text(playback, R.id.maptxtci).length() > 0);
        AsyncTask<?, ?, ?> task = playback.playbackTask;
        // An unrelated task must run to completion while playback is running, which shows playback
        // does not hold up other AsyncTasks.
        AsyncTask<Void, Void, String> other = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... unused) {
                return "ran";
            }
        }.execute();
        Ui.waitFor(() -> other.getStatus() == AsyncTask.Status.FINISHED);
        // Destroying the screen cancels the playback task. The controller is set to null so the
        // @After step does not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        assertTrue(task.isCancelled());
        Ui.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled());
    }

    @Test
    public void menuAndItsMoreItems() throws Exception {
        MapPlayBack playback = open();
        Ui.waitFor(() -> text(playback, R.id.maptxtci).length() > 0);
        GoogleMap map = ReflectionHelpers.getField(playback, "map");
        // 1 and 2 match GoogleMap's normal and satellite map types. Menu item 3, choice 1 and OK
        // store satelliteview and switch the map.
        assertEquals(1, map.mapType);
        playback.onOptionsItemSelected(new RoboMenuItem(3));
        Ui.chooseItem(1);
        Ui.ok();
        assertTrue(prefs.getBoolean("satelliteview", false));
        assertEquals(2, map.mapType);

        // Opening stats (menu item 1) pauses playback, and an OK result from RFStats resumes it.
        playback.onOptionsItemSelected(new RoboMenuItem(1));
        assertFalse(playback.playing);
        Intent stats = shadowOf(playback).getNextStartedActivity();
        assertEquals(RFStats.class.getName(), stats.getComponent().getClassName());
        shadowOf(playback).receiveResult(stats, Activity.RESULT_OK, new Intent());
        assertTrue(playback.playing);
        playback.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(RFBigChart.class.getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());

        // Menu item 4 shares the file named in recordeddatafilename from the data folder. The
        // started chooser carries the share intent as its EXTRA_INTENT.
        DataTest.write(Ui.dataFolder(), "rf_trip.csv", "a,b");
        prefs.edit().putString("recordeddatafilename", "rf_trip.csv").commit();
        playback.onOptionsItemSelected(new RoboMenuItem(4));
        Intent share = shadowOf(playback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(Ui.dataFolder(), "rf_trip.csv")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        File folder = Ui.dataFolder();
        // Menu item 6 with the default name saves exactly one map_*.png in the data folder and
        // then starts a chooser. The test polls because the save finishes later.
        playback.onOptionsItemSelected(new RoboMenuItem(6));
        Ui.ok();
        Ui.waitFor(() -> shadowOf(playback).peekNextStartedActivity() != null);
        assertEquals(1, folder.list((dir, name) -> name.startsWith("map_") && name.endsWith(".png")).length);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(playback).getNextStartedActivity().getAction());
        // An empty name saves nothing, closes the progress dialog and lets playback go on.
        playback.onOptionsItemSelected(new RoboMenuItem(6));
        ((EditText) shadowOf(Ui.dialog()).getView()).setText("");
        Ui.ok();
        Ui.waitFor(() -> playback.playing);
        assertFalse(playback.progressDialog.isShowing());

        // The submenu under item 7 holds five items. Items 8 to 12 are found through the top menu:
        // 8 hides chart markers, 9 opens a dialog closed with OK, 10 and 11 start Calc and
        // AboutView, and 12's choice 1 is stored as setchartmode.
        Menu menu = shadowOf(playback).getOptionsMenu();
        assertEquals(5, menu.findItem(7).getSubMenu().size());
        RFDraw chart = playback.findViewById(R.id.chartview);
        playback.onOptionsItemSelected(menu.findItem(8));
        assertFalse(chart.showMarkers);
        playback.onOptionsItemSelected(menu.findItem(9));
        Ui.ok();
        playback.onOptionsItemSelected(menu.findItem(10));
        assertEquals(Calc.class.getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
        playback.onOptionsItemSelected(menu.findItem(11));
        assertEquals(AboutView.class.getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
        playback.onOptionsItemSelected(menu.findItem(12));
        Ui.chooseItem(1);
        assertEquals(1, prefs.getInt("setchartmode", 0));
    }
}
