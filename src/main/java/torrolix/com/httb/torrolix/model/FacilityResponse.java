/*
 * Top-level Gson wrapper whose data key holds the FacilityData tree. It stays null if that key is
 * absent.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacilityResponse implements Serializable {

    @SerializedName("data")
    private FacilityData data;

    public FacilityData getData() {
        return data;
    }

}
