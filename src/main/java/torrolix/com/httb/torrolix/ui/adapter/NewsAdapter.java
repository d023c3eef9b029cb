/*
 * Shows CaseArticle titles in rows of threatmap_recyclerview_item and opens an article's link when
 * its row is tapped. RecyclerView calls onCreateViewHolder and onBindViewHolder, which pass to
 * inflateViewHolder and bindItem. The list is kept by reference, so the row count follows the
 * caller's list.
 */
package torrolix.com.httb.torrolix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.model.CaseArticle;

import java.util.List;

/**
 *
 * Adapter to inflate ThreatMap Articles items.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private List<CaseArticle> items;
    private Context context;

    public NewsAdapter(Context context, List<CaseArticle> items){
        this.context = context;
        this.items = items;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView dateView;
        private RelativeLayout containerView;
        public NewsViewHolder(View v) {
            super(v);
            containerView = (RelativeLayout) v.findViewById(R.id.rl_base_container);
            titleView = (TextView)v.findViewById(R.id.tv_article_name);
            dateView = (TextView) v.findViewById(R.id.tv_article_date);
        }
    }

    /**
     * Sends a view intent for the link, and the system picks the app that opens it. startActivity
     * throws ActivityNotFoundException if no app accepts the URI.
     */
    private void openUrl(String linkUrl){
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        openUrlIntent.setData(Uri.parse(linkUrl));
        context.startActivity(openUrlIntent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Only the title is filled in. The click listener is replaced on each bind, so a recycled row
     * opens the link of its current position.
     */
    public void bindItem(final NewsViewHolder holder, final int position){
        holder.titleView.setText(items.get(position).getTitle());
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(items.get(position).getLink());
            }
        });
    }

    public NewsViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType){
        // The layout is inflated with attachToRoot false, because RecyclerView attaches rows
        // itself. viewType is unused because every row shares one layout.
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.threatmap_recyclerview_item, viewGroup, false);
        return new NewsViewHolder(layout);
    }
}
