// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common). The
// location stand-in runs on the platform's LocationManager, so it is available wherever that is.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds whenever a location service exists, while the library checks that Google Play
     * services is installed and current.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
