package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for the entry point of Play services' fused location provider, whose host (the Play
 * services app) is not here: the client it hands out takes its fixes from the platform's
 * LocationManager (under Robolectric, what ShadowLocationManager simulates). Only the members the
 * app calls (app.device.LocationHelper) are here; LocationRequest, LocationCallback and
 * LocationResult are the served classes.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
