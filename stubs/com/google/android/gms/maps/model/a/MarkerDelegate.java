// Stand-in for Google Play services' marker delegate, implemented in-process: keeps a marker's
// position and tag. Being its own local interface, e.a(binder) hands it back without a proxy.
package com.google.android.gms.maps.model.a;

import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegate extends e {
    private final LatLng position;
    private com.google.android.gms.a.a tag;

    public MarkerDelegate(LatLng position) {
        this.position = position;
        attachInterface(this, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public LatLng a() {
        return position;
    }

    @Override
    public void a(com.google.android.gms.a.a tag) {
        this.tag = tag;
    }

    @Override
    public boolean a(d other) {
        return other != null && other.asBinder() == this;
    }

    @Override
    public int b() {
        return System.identityHashCode(this);
    }

    @Override
    public com.google.android.gms.a.a c() {
        return tag;
    }
}
