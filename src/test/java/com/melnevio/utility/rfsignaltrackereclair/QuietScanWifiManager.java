package com.melnevio.utility.rfsignaltrackereclair;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric's WifiManager, except that a scan the app starts sends no results of its own: the
 * screens start a new scan on every result, which would never end. A test's Phone.scan() stands
 * for the end of a scan.
 */
@Implements(WifiManager.class)
public class QuietScanWifiManager extends ShadowWifiManager {
    /**
     * Reports the scan as started but delivers no results; they come only when a test calls
     * Phone.scan().
     */
    @Implementation
    protected boolean startScan() {
        return true;
    }
}
