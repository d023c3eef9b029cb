/*
 * Stub-side base for the marker interface d. Its static a turns an IBinder into a d: null gives
 * null, and an object of the same process found under the marker descriptor is returned as is. Any
 * other binder is wrapped in the f proxy.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.bgt;

public abstract class e extends bgt implements d {
    public static d a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
        if (queryLocalInterface instanceof d) {
            return (d) queryLocalInterface;
        }
        return new f(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Incoming transactions are not dispatched here, so a call that reaches this method throws
        // NoSuchMethodError.
        throw new NoSuchMethodError();
    }
}
