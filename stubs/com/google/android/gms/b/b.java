// Stand-in for Google Play Services: only the member this app calls, under the name its code uses,
// which no served library holds. No Google service is reached.
package com.google.android.gms.b;

/** Holds one more of the services' APIs. */
public final class b {
    public static final com.google.android.gms.common.api.Api a = new com.google.android.gms.common.api.Api("b");

    private b() {
    }
}
