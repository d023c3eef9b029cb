/*
 * Gson-mapped helpline entry with a city name and a number, plus a list of Helpline under the
 * helplines key, so the same type serves as wrapper and as entry. The number is a String, which
 * keeps leading zeros and symbols such as +.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Helpline implements Serializable {

    @SerializedName("city_name")
    private String cityName;

    @SerializedName("number")
    private String number;

    @SerializedName("helplines")
    private List<Helpline> helplines;

    public List<Helpline> getHelplines() {
        return helplines;
    }

    public String getCityName() {
        return cityName;
    }

    public String getNumber() {
        return number;
    }
}
