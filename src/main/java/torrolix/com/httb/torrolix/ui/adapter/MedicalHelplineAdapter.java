/*
 * Shows a list of Facility records as cards, each with an icon, name and address chosen by the
 * record's one-letter key. Tapping a card opens that facility's coordinates in a map. If the
 * Google Maps package is installed it uses a geo: URI; otherwise it opens a web maps URL. The list
 * is kept by reference, so the caller must notify the adapter after changing it.
 */
package torrolix.com.httb.torrolix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.model.Facility;

import java.util.List;
import java.util.Locale;

public class MedicalHelplineAdapter extends RecyclerView.Adapter<MedicalHelplineAdapter.HelplineViewHolder> {
    private Context context;
    private List<Facility> items;
    private String label;
    /**
     * Overwritten on every bind and read only inside bindItem, so it carries no state between
     * rows.
     */
    private String type;

    public MedicalHelplineAdapter(Context context, List<Facility> itemList, String label) {
        this.context = context;
        this.items = itemList;
        this.label = label;
    }

    @Override
    public int getItemCount() {
        // The row count is read straight from the list passed in, so it reflects later changes to
        // that list.
        return items.size();
    }

    @Override
    public HelplineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(HelplineViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public class HelplineViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView nameView;
        private TextView addressView;
        private RelativeLayout containerView;

        public HelplineViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            containerView = (RelativeLayout) itemView.findViewById(R.id.id_base_container);
        }
    }

    public void bindItem(final HelplineViewHolder holder, final int position) {
        // Switching on a String throws NullPointerException if the key is null. A key other than
        // D, B, H or C matches no case, so a recycled holder keeps the icon and text of the row it
        // showed before.
        type = items.get(position).getKey();
        switch (type) {
            case "D":
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.diagnostic_center));
                holder.nameView.setText(items.get(position).getLabName());
                holder.addressView.setText(items.get(position).getAdd1());
                break;
            case "B":
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.bloodbank));
                holder.nameView.setText(items.get(position).getBloodbankName());
                holder.addressView.setText(items.get(position).getAddress1());
                break;
            case "H":
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.hospital_icon));
                holder.nameView.setText(items.get(position).getHospital());
                holder.addressView.setText(items.get(position).getAddress1());
                break;
            case "C":
                holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.pharmacy_icon));
                holder.nameView.setText(items.get(position).getChemistName());
                holder.addressView.setText(items.get(position).getAddress1());
                break;
        }

        // Re-set on every bind, so a recycled card opens the position it was last bound to. The
        // pin label is read back from nameView, so it matches the name shown for the record's
        // type.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Picks the URI form based on whether the Maps package is installed, as checked by
                // isMapsInstalled below.
                if(isMapsInstalled()){
                    // Locale.ENGLISH keeps a dot as the decimal separator. %f prints six decimals,
                    // so 12.9716, 77.5946 becomes "geo:12.971600,77.594600?q=Name", the name
                    // encoded. A comma locale would print "12,971600", which splits the pair.
                    String mapUrl = String.format(Locale.ENGLISH, "geo:%f,%f?q=%s",
                            items.get(position).getLatitude(),items.get(position).getLongitude(),
                            Uri.encode(holder.nameView.getText().toString()));
                    Log.d("MAP-URL", mapUrl);
                    intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mapUrl));
                } else {
                    // Here the coordinates use Java's default double-to-string form, so 12.9716
                    // stays "12.9716". The encoded name follows after a second comma.
                    String uri = "https://www.google.co.in/maps/place/" + items.get(position).getLatitude() + "," + items.get(position).getLongitude() + "," + Uri.encode(holder.nameView.getText().toString());
                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                }
                // Starts whichever app handles the view intent, launched from the context passed
                // to the constructor.
                context.startActivity(intent);
            }
        });
    }

    public HelplineViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false keeps the parent's layout params and
        // lets RecyclerView add the view itself. viewType is ignored because every row uses the
        // same card layout.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_helpline_card_item, parent, false);
        return new HelplineViewHolder(layout);
    }

    public boolean isMapsInstalled() {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 ask for no extra data. The lookup throws NameNotFoundException when no
            // package has this name, which becomes false below.
            packageManager.getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
