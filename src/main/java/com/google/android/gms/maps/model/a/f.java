/*
 * Client proxy for the marker interface d. Each method builds a request Parcel, adds any argument,
 * and passes a fixed code: 4 for position, 29 to set the icon, 16 to compare, 17 for the int and
 * 30 for the icon. The icon setter goes through b and reads nothing back. The other methods read
 * one value from the reply and recycle it before returning.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bgs;
import com.google.android.gms.internal.bgu;
import com.google.android.gms.maps.model.LatLng;

public final class f extends bgs implements d {
    f(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final LatLng a() {
        Parcel reply = a(4, t());
        // LatLng.CREATOR is passed in so the reply bytes can be rebuilt as a LatLng object.
        LatLng latLng = bgu.a(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final void a(com.google.android.gms.a.a icon) {
        Parcel data = t();
        bgu.a(data, icon);
        b(29, data);
    }

    @Override
    public final boolean a(d other) {
        Parcel data = t();
        // The other marker goes into the request, so the remote side makes the comparison and
        // returns a boolean.
        bgu.a(data, other);
        Parcel reply = a(16, data);
        boolean result = bgu.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int b() {
        Parcel reply = a(17, t());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final com.google.android.gms.a.a c() {
        Parcel reply = a(30, t());
        com.google.android.gms.a.a wrapper = com.google.android.gms.a.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }

}
