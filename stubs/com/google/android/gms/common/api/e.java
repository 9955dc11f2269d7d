// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client of the services: the context it was built in and the APIs added to it. */
public class e {
    public final Context context;
    public final List<com.google.android.gms.common.api.a> apis;

    e(Context context, List<com.google.android.gms.common.api.a> apis) {
        this.context = context;
        this.apis = apis;
    }

    /** Builds a client. */
    public static final class a {
        private final Context context;
        private final List<com.google.android.gms.common.api.a> apis = new ArrayList<com.google.android.gms.common.api.a>();

        public a(Context context) {
            this.context = context;
        }

        /** Adds an API. */
        public a a(com.google.android.gms.common.api.a api) {
            apis.add(api);
            return this;
        }

        /** The client. */
        public e b() {
            return new e(context, apis);
        }
    }

    /** Told when the client connects or is suspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** Told when the client fails to connect. */
    public interface c {
        void a(ConnectionResult result);
    }
}
