// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

/** Options for a new map: its type and its controls and gestures. */
public final class GoogleMapOptions {
    public int mapType = 1;
    public boolean zoomControls, compass, scrollGestures, zoomGestures, tiltGestures, rotateGestures, mapToolbar;

    public GoogleMapOptions mapType(int type) { mapType = type; return this; }
    public GoogleMapOptions zoomControlsEnabled(boolean on) { zoomControls = on; return this; }
    public GoogleMapOptions compassEnabled(boolean on) { compass = on; return this; }
    public GoogleMapOptions scrollGesturesEnabled(boolean on) { scrollGestures = on; return this; }
    public GoogleMapOptions zoomGesturesEnabled(boolean on) { zoomGestures = on; return this; }
    public GoogleMapOptions tiltGesturesEnabled(boolean on) { tiltGestures = on; return this; }
    public GoogleMapOptions rotateGesturesEnabled(boolean on) { rotateGestures = on; return this; }
    public GoogleMapOptions mapToolbarEnabled(boolean on) { mapToolbar = on; return this; }
}
