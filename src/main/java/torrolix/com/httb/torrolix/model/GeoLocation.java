/*
 * Mutable location holder with latitude, longitude, a name and a float distance. All four have
 * setters, but only distance has a getter, so the others cannot be read back through this class.
 */
package torrolix.com.httb.torrolix.model;

import java.io.Serializable;

public class GeoLocation implements Serializable {
    private double latitude;

    private float distance;

    public float getDistance() {
        return distance;
    }

    private double longitude;

    private String name;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDistance(float distance1) {
        this.distance = distance1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
