// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps.model;

/** A marker to add to the map: its position and title. */
public final class MarkerOptions {
    public LatLng position;
    public String title;

    /** Sets the position. */
    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    /** Sets the title. */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }
}
