/*
 * Gson-mapped holder of four Facility lists under the keys path, chem, host and blood. It also has
 * a nested FacilityData under locations, so the same type serves as outer wrapper and as list
 * holder.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FacilityData implements Serializable {

    @SerializedName("path")
    private List<Facility> path;

    @SerializedName("chem")
    private List<Facility> chem;

    @SerializedName("host")
    private List<Facility> host;

    @SerializedName("blood")
    private List<Facility> blood;

    @SerializedName("locations")
    private FacilityData locations;



    /**
     * The getters return the stored list objects themselves, so changes made through them alter
     * this instance.
     */
    public List<Facility> getPath() {
        return path;
    }

    public List<Facility> getChem() {
        return chem;
    }

    public List<Facility> getHost() {
        return host;
    }

    public List<Facility> getBlood() {
        return blood;
    }

    public FacilityData getLocations() {
        return locations;
    }
}
