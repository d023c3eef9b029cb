/*
 * Gson-mapped article record filled from the JSON keys title, link and case_type. It has getters
 * but no setters, so Gson sets its values by reflection.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaseArticle implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("link")
    private String link;

    @SerializedName("case_type")
    private String caseType;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getCaseType() {
        return caseType;
    }
}
