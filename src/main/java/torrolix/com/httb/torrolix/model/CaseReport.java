/*
 * Gson-mapped report holding a CaseArticle list, a count and a name. It also holds a nested
 * CaseReport under the article key, so one report can wrap another of the same type.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CaseReport implements Serializable {

    public List<CaseArticle> getArticles() {
        return articles;
    }

    @SerializedName("articles")
    private List<CaseArticle> articles;

    /**
     * The JSON key here differs from the field name, so only this annotation ties count to its
     * data.
     */
    @SerializedName("cunt")
    private int count;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    @SerializedName("name")
    private String name;

    public CaseReport getArticle() {
        return article;
    }

    @SerializedName("article")
    private CaseReport article;
}
