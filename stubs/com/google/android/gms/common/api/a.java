// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.common.api;

/** One of the services' APIs, added to a client. */
public final class a {
    public final String name;

    public a(String name) {
        this.name = name;
    }
}
