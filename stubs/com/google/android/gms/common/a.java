// Stand-in for Google Play services' ConnectionResult: why an API client failed to connect.
package com.google.android.gms.common;

public final class a {
    /** An API the client needs is missing on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public a(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
