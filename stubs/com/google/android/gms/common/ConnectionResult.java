// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** Why a connection to the services failed, and the screen that may resolve it. */
public final class ConnectionResult {
    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    /** Whether a resolution screen exists. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution screen for a result. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }
}
