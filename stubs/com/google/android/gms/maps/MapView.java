// Stand-in for Google Play Services. Its client library is served, but maps and fixes come from the
// Google Play Services app, which this host lacks: only the members this app calls, under the
// library's names. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

/** The map's view: a plain, empty view. */
public class MapView extends View {
    public MapView(Context context) {
        super(context);
    }
}
