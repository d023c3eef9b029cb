// Stand-in for Google Play services' LocationServices: the location API (a) and the last known
// location (b.a), handed on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.f;

public final class e {
    public static final Api a = new Api("LocationServices", Context.LOCATION_SERVICE);

    private e() {
    }

    public static final class b {
        private b() {
        }

        /** The newest last known location of the enabled providers, or null (also without permission). */
        public static Location a(f client) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return newest;
        }
    }
}
