// Stand-in for Google Play services' icon factory delegate (the interface the proxy c implements):
// an icon, as an object wrapper, for a drawable resource.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;

public interface a extends IInterface {
    com.google.android.gms.a.a a(int resourceId);
}
