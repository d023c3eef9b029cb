// Stand-in for Google Play services' parcel helpers used by the binder proxies.
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class bgu {
    private bgu() {
    }

    /** Reads a parcelable written after a presence flag (0 means null). */
    public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Writes the interface's binder, or null. */
    public static void a(Parcel parcel, IInterface iInterface) {
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }

    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
