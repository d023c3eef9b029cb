// Stand-in for Google Play services' map UI settings: keeps the five switches the app turns on
// (controls and gestures); the stand-in map draws no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean a, b, c, d, e;

    UiSettings() {
    }

    public void a(boolean enabled) {
        a = enabled;
    }

    public void b(boolean enabled) {
        b = enabled;
    }

    public void c(boolean enabled) {
        c = enabled;
    }

    public void d(boolean enabled) {
        d = enabled;
    }

    public void e(boolean enabled) {
        e = enabled;
    }
}
