// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes camera updates. */
public final class b {
    private b() {
    }

    /** A camera update that moves to the given point. */
    public static a a(LatLng target) {
        return new a(target);
    }
}
