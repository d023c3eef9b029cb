// Stand-in for Google Play services' marker icon (BitmapDescriptor): an image from a drawable
// resource, made by b.a(int).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public Drawable load(Context context) {
        return context.getDrawable(resourceId);
    }
}
