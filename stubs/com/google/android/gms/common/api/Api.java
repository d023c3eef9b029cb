// Stand-in for Google Play services' Api: an API an API client connects to, backed here by an
// Android system service.
package com.google.android.gms.common.api;

public final class Api {
    final String name;
    final String systemService;

    public Api(String name, String systemService) {
        this.name = name;
        this.systemService = systemService;
    }
}
