// Stand-in for Google Play services' MarkerOptions: the position and icon of a marker to add.
package com.google.android.gms.maps.model;

public final class d {
    private LatLng position;
    private BitmapDescriptor icon;

    public d a(LatLng position) {
        this.position = position;
        return this;
    }

    public d a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
