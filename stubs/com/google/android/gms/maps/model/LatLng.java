// Stand-in for Google Play services' map LatLng: a parcelable latitude/longitude pair.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps latitude and longitude exactly as passed in, unlike the LatLng in Google Play services,
 * which clamps latitude to -90..90 and wraps longitude into the -180..180 range.
 */
public final class LatLng implements Parcelable {
    public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in.readDouble(), in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    /** Latitude in degrees. */
    public final double a;
    /** Longitude in degrees. */
    public final double b;

    public LatLng(double latitude, double longitude) {
        a = latitude;
        b = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(a);
        out.writeDouble(b);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LatLng && Double.compare(a, ((LatLng) other).a) == 0
                && Double.compare(b, ((LatLng) other).b) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(a) + Double.hashCode(b);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + a + "," + b + ")";
    }
}
