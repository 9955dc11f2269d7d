// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** The location API and its fused provider, answered from the phone's own location manager. */
public final class LocationServices {
    public static final Api API = new Api("location");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    /** The fused location provider. */
    public static final class FusedLocationProviderApi {
        /** The latest known fix, GPS first, else the network's; null when there is none. */
        @SuppressWarnings("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }
}
