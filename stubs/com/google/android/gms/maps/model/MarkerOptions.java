// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.maps.model;

/** A marker to add to the map: its position and title. */
public final class MarkerOptions {
    public LatLng position;
    public String title;

    /** Sets the position. */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Sets the title. */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
