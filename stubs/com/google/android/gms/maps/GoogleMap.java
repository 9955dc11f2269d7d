// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: it keeps its markers, camera target, map type and settings, and draws nothing. */
public final class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public CameraUpdate camera;
    public int mapType = 1;
    private final UiSettings settings = new UiSettings();

    /** Adds a marker. */
    public void addMarker(MarkerOptions marker) {
        // Returns nothing, unlike the library, which returns the added Marker.
        markers.add(marker);
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /** Sets the map type (1 normal, 2 satellite, 3 terrain). */
    public void setMapType(int type) {
        mapType = type;
    }

    /** The map's interface settings. */
    public UiSettings getUiSettings() {
        return settings;
    }

    /** On/off switches of the map's controls and gestures. */
    public static final class UiSettings {
        public boolean zoomControls, myLocationButton, indoorLevelPicker, zoomGestures, tiltGestures;

        public void setZoomControlsEnabled(boolean on) { zoomControls = on; }
        public void setMyLocationButtonEnabled(boolean on) { myLocationButton = on; }
        public void setIndoorLevelPickerEnabled(boolean on) { indoorLevelPicker = on; }
        public void setZoomGesturesEnabled(boolean on) { zoomGestures = on; }
        public void setTiltGesturesEnabled(boolean on) { tiltGestures = on; }
    }
}
