// Stand-in for Google Play services' Marker: its position and tag are kept behind a marker
// delegate (model.a.d), and a tag travels to the delegate in an object wrapper.
package com.google.android.gms.maps.model;

import com.google.android.gms.a.ObjectWrapper;

public final class c {
    private final com.google.android.gms.maps.model.a.d delegate;

    public c(com.google.android.gms.maps.model.a.d delegate) {
        this.delegate = delegate;
    }

    /** The position. */
    public LatLng a() {
        return delegate.a();
    }

    /** The tag, or null. */
    public Object b() {
        return ObjectWrapper.unwrap(delegate.c());
    }

    /** Sets the tag. */
    public void a(Object tag) {
        delegate.a(ObjectWrapper.wrap(tag));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof c && delegate.a(((c) other).delegate);
    }

    @Override
    public int hashCode() {
        return delegate.b();
    }
}
