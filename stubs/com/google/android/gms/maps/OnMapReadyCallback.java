// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

/** Told when the map is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
