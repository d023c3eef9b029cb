/*
 * Lists medical facilities near the device. onCreateView picks a position, either the newest last
 * known fix among enabled providers or, if there is none, ThreatMapFragment's static coordinates,
 * and starts a FacilityTask with them appended to the facilities URL. The task shows the shared
 * progress dialog, reads the whole response body on a background thread and, back on the main
 * thread, parses it with Gson. The four facility lists in the data are merged into one list, each
 * item tagged with a one-letter key, in the order D, B, H, C, and handed to a
 * MedicalHelplineAdapter on the RecyclerView.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.model.Facility;
import torrolix.com.httb.torrolix.model.FacilityData;
import torrolix.com.httb.torrolix.model.FacilityResponse;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.ui.adapter.MedicalHelplineAdapter;
import torrolix.com.httb.torrolix.util.AppUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Medical facilities near the device's last known position, in one list. Each facility is keyed by
 * the list it came in: "D" diagnostic centre, "B" blood bank, "H" hospital, "C" chemist.
 */
public class MedicalHelplineFragment extends Fragment {

    /**
     * Set in onCreateView and given its adapter only when the task's answer arrives, so the list
     * stays empty until then.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bottom tab blocked touches before opening this screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText(getString(R.string.medical_helpline_tag));
        View view = inflater.inflate(R.layout.fragment_medical_helpline, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Location location = lastKnownLocation();
        // Without any fix, both coordinates come from ThreatMapFragment's static fields, whatever
        // values they hold at this moment.
        double latitude = location != null ? location.getLatitude() : ThreatMapFragment.latitude;
        double longitude = location != null ? location.getLongitude() : ThreatMapFragment.longitude;
        new FacilityTask().execute(AppUtils.nearbyFacilitiesUrl + "lat=" + latitude + "&lng=" + longitude);
        return view;
    }

    /**
     * The newest fix of the enabled providers, or null when there is none or permission is refused.
     */
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) returns only enabled providers, and each cached fix is compared by
        // timestamp alone, so the most recent one wins whatever its accuracy.
        for (String provider : manager.getProviders(true)) {
            // A SecurityException from one provider, as when location permission is refused, is
            // logged and skipped, so the remaining providers are still tried.
            try {
                Location location = manager.getLastKnownLocation(provider);
                // Example: a GPS fix at time 1000 and a network fix at time 2000 leave the network
                // fix as best. A provider with no fix is ignored.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return best;
    }

    /**
     * Sets the kind key on every facility of one list, changing them in place, and appends them to
     * target in the order received. A null list, as when the JSON has no such field, adds nothing.
     */
    private static void addKeyed(List<Facility> target, List<Facility> facilities, String key) {
        if (facilities != null) {
            for (Facility facility : facilities) {
                facility.setKey(key);
                target.add(facility);
            }
        }
    }

    /**
     * Because it is an inner class, the task can reach the fragment's isAdded, getContext and
     * recyclerView. It takes one URL and yields the raw response body, or null.
     */
    public class FacilityTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both the dialog and its text view are static members of BaseActivity. The text is
            // set right after the dialog is shown.
            BaseActivity.showProgressDialog(getContext());
            BaseActivity.progressText.setText("Just a moment... ");
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Connecting and reading each give up after 30 seconds with an IOException, which
                // ends in the null result below.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token. An empty body has no token and gives "".
                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            } catch (IOException e) {
                // Any I/O failure returns null. This includes a timeout, and an HTTP error status
                // that makes getInputStream throw.
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    // This runs on every path, after the return value has been computed.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // getContext, getString and recyclerView below need the fragment to be attached.
            if (!isAdded()) {
                return; // the screen was left (the phone turned) before the answer came
            }
            BaseActivity.dismissProgressDialog();
            FacilityData data = null;
            try {
                // For a null or empty result Gson returns null and getData then throws. That case,
                // malformed JSON and any other exception all leave data null.
                data = new Gson().fromJson(result, FacilityResponse.class).getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed request and an answer without data both end here with a toast and no list.
            if (data == null) {
                Toast.makeText(getContext(), "Something went wrong ! Please try again after some time ", Toast.LENGTH_LONG).show();
                return;
            }
            // Example: an answer with two diagnostic centres and one chemist gives three items,
            // keyed D, D, C, in that order.
            List<Facility> facilities = new ArrayList<>();
            addKeyed(facilities, data.getPath(), "D");
            addKeyed(facilities, data.getBlood(), "B");
            addKeyed(facilities, data.getHost(), "H");
            addKeyed(facilities, data.getChem(), "C");
            // Setting a new adapter replaces whatever the list showed before.
            recyclerView.setAdapter(new MedicalHelplineAdapter(getContext(), facilities, getString(R.string.medical_helpline_tag)));
        }
    }
}
