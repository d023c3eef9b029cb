/*
 * Gson-mapped place record with fields for several kinds of facility: hospital, chemist, lab and
 * blood bank names, two address fields and coordinates. Any field that a given JSON object lacks
 * stays null, or 0.0 for the coordinates.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Facility implements Serializable {

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * key has no SerializedName, so Gson fills it only from a JSON field literally named key.
     * Otherwise callers assign it after parsing through setKey.
     */
    private String key;
    @SerializedName("hospital")
    private String hospital;

    @SerializedName("chemist_name")
    private String chemistName;

    @SerializedName("address_1")
    private String address1;

    @SerializedName("lab_name")
    private String labName;

    @SerializedName("add_1")
    private String add1;

    /**
     * The coordinates are primitive doubles, so a missing value reads as 0.0. Callers cannot tell
     * an absent coordinate from a real zero.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("bloodbank_name")
    private String bloodbankName;

    public String getBloodbankName() {
        return bloodbankName;
    }

    public String getHospital() {
        return hospital;
    }

    public String getChemistName() {
        return chemistName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getLabName() {
        return labName;
    }

    public String getAdd1() {
        return add1;
    }


    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
