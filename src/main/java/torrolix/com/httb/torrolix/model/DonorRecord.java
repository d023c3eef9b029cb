/*
 * Gson-mapped donor entry with a name and a donor count held as a String, so callers must parse
 * the count before any arithmetic. It also holds a nested NewsFeed under the article key.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DonorRecord implements Serializable {
    @SerializedName("name")
    private String name;

    public String getDonorCount() {
        return donorCount;
    }

    @SerializedName("donor_count")
    private String donorCount;

    public String getName() {
        return name;
    }

    public NewsFeed getArticle() {
        return article;
    }

    @SerializedName("article")
    private NewsFeed article;
}
