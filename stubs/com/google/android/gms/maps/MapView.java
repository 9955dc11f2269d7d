// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;

/** The map's view: a plain, empty view. */
public class MapView extends View {
    public MapView(Context context) {
        super(context);
    }
}
