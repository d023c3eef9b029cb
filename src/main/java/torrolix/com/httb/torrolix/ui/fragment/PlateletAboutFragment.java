/*
 * Shows information about platelet donation under a shared header. The Share button sends a fixed
 * subject and a message ending in AppUtils.registerDonorUrl through the system share chooser. The
 * "know more" text opens AppUtils.plateletPdfUrl in whichever app handles ACTION_VIEW for that
 * URL.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;

public class PlateletAboutFragment  extends Fragment {

    private Button btnShare;
    private TextView tvKnowMore;

    /**
     * Builds a text/plain ACTION_SEND with the subject and body and wraps it in a chooser titled
     * "Share". The chooser is what gets started, so FLAG_ACTIVITY_NEW_TASK is set on it as well as
     * on the inner intent.
     */
    private void shareText(String subject, String txt) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                subject);
        intent.putExtra(Intent.EXTRA_TEXT, txt);

        Intent chooser = Intent.createChooser(intent, "Share");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText("ABOUT PLATELET DONATION");

        View view = inflater.inflate(R.layout.fragment_more_about_platelet_donation, container, false);
        btnShare = (Button) view.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText("Register as a Platelet Donor, Save Lives of Dengue Patients", "Hi, you can now register as a Platelet Donor to save lives of Dengue patients! Click here know more about Platelet Donation!   " + AppUtils.registerDonorUrl);
            }
        });

        tvKnowMore = (TextView) view.findViewById(R.id.tv_bottom_know_more_about);
        tvKnowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(AppUtils.plateletPdfUrl);
            }
        });
        return view;
    }

    /**
     * If no installed app can handle the URL, startActivity throws ActivityNotFoundException.
     */
    public void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }
}
