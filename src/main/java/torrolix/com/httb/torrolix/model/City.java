/*
 * Gson-mapped city with an id and a name, plus a list of City objects read from the donor-cities
 * key.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class City {
    @SerializedName("city_id")
    public String cityId;

    @SerializedName("city_name")
    public String cityName;

    @SerializedName("donor-cities")
    public List<City> donorCities;
}
