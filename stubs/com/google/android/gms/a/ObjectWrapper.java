// Stand-in for Google Play services' object wrapper: wraps an Object in-process so it can travel
// as a binder (a marker's tag), and unwraps it again.
package com.google.android.gms.a;

public final class ObjectWrapper extends a.a_2 {
    private final Object object;

    private ObjectWrapper(Object object) {
        this.object = object;
    }

    public static a wrap(Object object) {
        return new ObjectWrapper(object);
    }

    /** The wrapped object; null for a null wrapper. Only wrappers made in this process unwrap. */
    public static Object unwrap(a wrapper) {
        if (wrapper == null) {
            return null;
        }
        if (wrapper instanceof ObjectWrapper) {
            return ((ObjectWrapper) wrapper).object;
        }
        throw new IllegalArgumentException("The wrapper's object lives in another process");
    }
}
