// Stand-in for Google Play services' map CameraPosition: the point the map is centred on and its
// zoom, with the builder a.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("A camera position needs a target");
        }
        this.target = target;
        this.zoom = zoom;
    }

    public static final class a {
        private LatLng target;
        private float zoom;

        public a a(LatLng target) {
            this.target = target;
            return this;
        }

        public a a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition a() {
            return new CameraPosition(target, zoom);
        }
    }
}
