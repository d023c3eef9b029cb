// Stand-in for Google Play services' marker icon factory (BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

public final class b {
    private b() {
    }

    /** The icon drawn from the drawable resource. */
    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
