package com.melnevio.utility.rfsignaltrackereclair;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** What a user does on a screen, and waiting for the work it starts off the main thread. */
final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (background threads and tasks included). */
    static void waitFor(BooleanSupplier condition) {
        // Fixed 15-second deadline; the test then fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs what background threads posted to the main thread before checking the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still runs on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    static void clickRow(ListView list, int position) {
        // No row view is passed; the position also serves as the row id.
        list.performItemClick(null, position, position);
    }

    /** A long-click menu item on a list row. */
    static MenuItem contextItem(int id, int position) {
        // No target view; the position doubles as the id, so handlers that read either get the
        // row.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    static AlertDialog dialog() {
        // The most recent dialog shown, which may be an older one if the last action opened none.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void chooseItem(int item) {
        shadowOf(dialog()).clickOnItem(item);
    }

    static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the button click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** RF recording on, then the battery runs low off the charger: the screen ends, and no service takes over. */
    static void lowBatteryEndsRecording(ActivityController<? extends Activity> controller) {
        controller.get().findViewById(R.id.togglerf).performClick();
        Phone.battery(10, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // Pausing the finished screen must not start the recording service.
        controller.pause();
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    /** The app's data folder on external storage. */
    static File dataFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "rfsignaldata");
        // An existing folder is fine; a failure to create it is not reported here.
        folder.mkdirs();
        return folder;
    }
}
