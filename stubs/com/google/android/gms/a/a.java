// Stand-in for Google Play services' object wrapper interface (an object handed across a binder),
// with its stub base a_2 that turns a binder back into a wrapper.
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.bgs;
import com.google.android.gms.internal.bgt;

public interface a extends IInterface {

    abstract class a_2 extends bgt implements a {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        /** A null binder gives null, a same-process binder its local wrapper, else a proxy. */
        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a ? (a) local : new Proxy(binder);
        }

        private static final class Proxy extends bgs implements a {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
