/*
 * Binder client proxy whose single method puts an int resource id into a Parcel, passes it with
 * code 1 and turns the strong binder in the reply into a wrapper object.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.bgs;

public final class c extends bgs implements a {
    c(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.a.a a(int resourceId) {
        Parcel data = t();
        data.writeInt(resourceId);
        Parcel reply = a(1, data);
        com.google.android.gms.a.a wrapper = com.google.android.gms.a.a.a_2.a(reply.readStrongBinder());
        // The reply is recycled only after its binder has been read, because a recycled Parcel may
        // be reused.
        reply.recycle();
        return wrapper;
    }
}
