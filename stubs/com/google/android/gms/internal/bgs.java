// Stand-in for Google Play services' binder proxy base: writes the interface token, transacts
// with the remote binder and hands back the reply.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class bgs implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected bgs(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A data parcel with the interface token written. */
    protected final Parcel t() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Transacts code with data (recycled here) and returns the reply, which the caller recycles. */
    protected final Parcel a(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        boolean done = false;
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            done = true;
            return reply;
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            if (!done) {
                reply.recycle();
            }
        }
    }

    /** Transacts code with data; nothing is read back. */
    protected final void b(int code, Parcel data) {
        a(code, data).recycle();
    }
}
