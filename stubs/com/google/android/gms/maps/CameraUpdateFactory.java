// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes camera updates. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** A camera update that moves to the given point. */
    public static CameraUpdate newLatLng(LatLng target) {
        // Needs no map initialized first, unlike the library, which throws.
        return new CameraUpdate(target);
    }
}
