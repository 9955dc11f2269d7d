// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: it keeps its markers, camera target, map type and settings, and draws nothing. */
public final class c {
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public a camera;
    public int mapType = 1;
    private final Settings settings = new Settings();

    /** Adds a marker. */
    public void a(MarkerOptions marker) {
        markers.add(marker);
    }

    /** Moves the camera. */
    public void a(a update) {
        camera = update;
    }

    /** Sets the map type (1 normal, 2 satellite, 3 terrain). */
    public void a(int type) {
        mapType = type;
    }

    /** The map's interface settings. */
    public Settings c() {
        return settings;
    }

    /** On/off switches of the map's controls and gestures. */
    public static final class Settings {
        public boolean compass, myLocationButton, zoomControls, zoomGestures, rotateGestures;

        public void a(boolean on) { compass = on; }
        public void c(boolean on) { myLocationButton = on; }
        public void d(boolean on) { zoomControls = on; }
        public void f(boolean on) { zoomGestures = on; }
        public void g(boolean on) { rotateGestures = on; }
    }
}
