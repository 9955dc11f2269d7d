// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera update: the point the camera moves to. */
public final class a {
    public final LatLng target;

    a(LatLng target) {
        this.target = target;
    }
}
