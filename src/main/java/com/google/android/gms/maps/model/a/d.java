/*
 * Binder interface for a remote marker: read its LatLng position, set or get its icon wrapper,
 * compare it with another marker, or read an int.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

public interface d extends IInterface {
    LatLng a();

    void a(com.google.android.gms.a.a bitmapDescriptorDelegate);

    boolean a(d other);

    int b();

    com.google.android.gms.a.a c();

}
