// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The location API and its fused provider, answered from the phone's own location manager. */
public final class e {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a("location");
    public static final Provider b = new Provider();

    private e() {
    }

    /** The fused location provider. */
    public static final class Provider {
        /** The latest known fix, GPS first, else the network's; null when there is none. */
        @SuppressWarnings("MissingPermission")
        public Location a(com.google.android.gms.common.api.e client) {
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }
}
