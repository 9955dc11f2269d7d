// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client of the services: the context it was built in and the APIs added to it. */
public class GoogleApiClient {
    public final Context context;
    public final List<Api> apis;

    GoogleApiClient(Context context, List<Api> apis) {
        this.context = context;
        this.apis = apis;
    }

    /** Builds a client. */
    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Adds an API. */
        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** The client. */
        public GoogleApiClient build() {
            // Builds even with no API added, unlike the library, which rejects that.
            return new GoogleApiClient(context, apis);
        }
    }

    /** Told when the client connects or is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when the client fails to connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
