/*
 * Gson-mapped list of NewsItem articles with a count. The count's JSON key differs from the field
 * name, so only the annotation links them.
 */
package torrolix.com.httb.torrolix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsFeed implements Serializable {

    @SerializedName("cunt")
    private int count;

    public int getCount() {
        return count;
    }

    public List<NewsItem> getArticles() {
        return articles;
    }

    @SerializedName("articles")
    private List<NewsItem> articles;

}
