// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.b;

/** Holds one more of the services' APIs. */
public final class b {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a("b");

    private b() {
    }
}
