// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

/** Told when the map is ready. */
public interface e {
    void a(c map);
}
