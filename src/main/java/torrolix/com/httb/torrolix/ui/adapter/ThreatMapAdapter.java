/*
 * Shows NewsItem titles as rows of threatmap_recyclerview_item, the same row layout NewsAdapter
 * uses. Tapping a row opens the item's link. RecyclerView's create and bind callbacks pass to
 * inflateViewHolder and bindItem. The list is held by reference, so changes to it need an adapter
 * notification.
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

import torrolix.com.httb.torrolix.model.NewsItem;

import java.util.List;

/**
 *
 * Adapter to inflate ThreatMap Articles items.
 */
public class ThreatMapAdapter extends RecyclerView.Adapter<ThreatMapAdapter.ThreatMapViewHolder> {

    private List<NewsItem> items;
    private Context context;

    public ThreatMapAdapter(Context context, List<NewsItem> items){
        this.context = context;
        this.items = items;
    }

    public class ThreatMapViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView dateView;
        private RelativeLayout containerView;
        public ThreatMapViewHolder(View v) {
            super(v);
            containerView = (RelativeLayout) v.findViewById(R.id.rl_base_container);
            titleView = (TextView)v.findViewById(R.id.tv_article_name);
            dateView = (TextView) v.findViewById(R.id.tv_article_date);
        }
    }

    /**
     * Parses the link into a view intent and starts it from the stored context. If no installed
     * app handles the URI, startActivity throws ActivityNotFoundException.
     */
    private void openUrl(String linkUrl){
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(linkUrl));
        context.startActivity(viewIntent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ThreatMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ThreatMapViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Sets only the title text. The listener captures the bound position and is replaced on every
     * bind, so recycled rows open the right link.
     */
    public void bindItem(final ThreatMapViewHolder holder, final int position){
        holder.titleView.setText(items.get(position).getTitle());
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(items.get(position).getLink());
            }
        });
    }

    /**
     * attachToRoot is false so RecyclerView can attach the row itself while the parent's layout
     * params still apply. viewType is ignored.
     */
    public ThreatMapViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType){
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.threatmap_recyclerview_item, viewGroup, false);
        return new ThreatMapViewHolder(layout);
    }
}
