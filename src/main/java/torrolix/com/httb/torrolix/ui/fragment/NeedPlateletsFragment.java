/*
 * Lets the user pick a helpline city from a list downloaded as JSON and, once the terms checkbox
 * is ticked, confirm and place a phone call to that city's number. onCreateView starts
 * LocationFetchTask, which downloads on a worker thread and then, on the UI thread, parses the
 * reply with Gson into Helpline entries and fills the spinner. Each spinner selection copies the
 * matching entry's number into selectedNumber, which confirmCall hands to makeCall. The call row
 * stays dimmed and ignores taps until the checkbox is ticked. The header, progress dialog and
 * bottom bar are static views shared through BaseActivity.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.model.Helpline;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.CallStateListener;
import torrolix.com.httb.torrolix.util.FragmentHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class NeedPlateletsFragment extends Fragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    private ScrollView scrollView;
    private LinearLayout bottomLayout;
    private LinearLayout parentLayout;
    private Spinner locationSpinner;
    private ArrayAdapter<String> locationAdapter;
    private LinearLayout makeCallLayout;
    private CheckBox termsCheckBox;
    private TextView termsText;
    ArrayList<Helpline> locations = new ArrayList<>();
    private Button helplineButton;

    /**
     * The chosen entry's phone number with dashes stripped.
     */
    private String selectedNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_need_platelets, container, false);

        // Clears FLAG_NOT_TOUCHABLE on the host window so the window takes touches again in case
        // it had been blocked.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText("NEED PLATELETS");
        //Load Location
        LocationFetchTask task = new LocationFetchTask();
        // The download runs asynchronously, so the spinner stays empty and selectedNumber stays ""
        // until showLocations fills the list.
        task.execute(new String[0]);

        termsCheckBox = (CheckBox) view.findViewById(R.id.cb_terms_conditions);
        termsCheckBox.setOnCheckedChangeListener(this);

        helplineButton = (Button) view.findViewById(R.id.btn_call_helpline);

        termsText = (TextView) view.findViewById(R.id.tv_terms_conditions);
        // Html.fromHtml turns the two font spans into a grey lead-in and blue underlined text; the
        // whole TextView acts as the link through the click listener below.
        termsText.setText(Html.fromHtml("<font color='#6D6D6D'>I Accept the </font>" + "<font color='#0000ff'><u>Terms &amp;<u> Conditions</font>"), TextView.BufferType.SPANNABLE);
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.highlightNoTab();
                openTermsFragment();
            }
        });

        locationSpinner = (Spinner) view.findViewById(R.id.spinner_location);
        makeCallLayout = (LinearLayout) view.findViewById(R.id.ll_make_call);
        parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_layout);

        makeCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCall();

            }
        });

        locationSpinner.setOnItemSelectedListener(this);
        // This must come after setOnClickListener, because attaching a click listener makes a view
        // clickable again; with the box unchecked the row is drawn at half opacity and ignores
        // taps.
        if (!termsCheckBox.isChecked()) {
            makeCallLayout.setAlpha(0.5f);
            makeCallLayout.setClickable(false);
        }
        return view;
    }

    /**
     * YES passes selectedNumber to makeCall; NO only cancels the dialog, so nothing is dialled
     * without that confirmation.
     */
    public void confirmCall() {
        final AlertDialog.Builder confirmCallDialog = new AlertDialog.Builder(getContext());
        confirmCallDialog.setTitle("");
        confirmCallDialog.setMessage("Are you sure you want to make a call?");

        confirmCallDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                if (selectedNumber != null) {
                    makeCall(selectedNumber);
                }
            }
        });

        confirmCallDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });

        confirmCallDialog.show();
    }

    /**
     * Resets the bottom bar so no tab looks selected, then adds TermsFragment on top of this
     * screen in base_container, tagged with its class name.
     */
    public void openTermsFragment() {
        resetBottomBarStyle();
        FragmentHelper.addFragment(R.id.base_container, new TermsFragment(), getFragmentManager(), TermsFragment.class.getName());
    }

    /**
     * Turns all three bottom-bar labels white and puts back each icon's normal drawable.
     */
    private void resetBottomBarStyle() {
        BaseActivity.threatMapText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.helplineText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.donatePlateletText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_threatmap_normal));
        BaseActivity.helplineIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_donatepl_normal));
    }

    /**
     * Registers a CallStateListener before dialling, then dials directly with ACTION_CALL when
     * CALL_PHONE is granted; for example "0225551234" becomes the data "tel:0225551234". Without
     * the permission it only requests it, with request code 1, and this call does not dial.
     */
    private void makeCall(String number) {
        CallStateListener phoneListener = new CallStateListener(getContext());
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered on every attempt, including those that end in a permission
        // request.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        //Make call
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } else {
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE},
                    1);
        }
    }

    /**
     * A raw AsyncTask: doInBackground runs on a worker thread, and onPostExecute runs on the UI
     * thread. It is an inner class so that it can reach the fragment's isAdded, getContext,
     * locations and locationSpinner.
     */
    public class LocationFetchTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog opened here is dismissed in showLocations on both the null and
            // the non-null result.
            BaseActivity.showProgressDialog(getContext());
            BaseActivity.progressText.setText("Just a moment... ");
        }

        /**
         * Ignores its urls argument and always reads AppUtils.helplineListUrl. It returns the
         * whole body as one string, or null on a malformed URL or on any IOException, including
         * timeouts. The finally block disconnects on both paths.
         */
        protected String downloadLocations(String... urls) {
            URL url = null;
            StringBuilder downloadedData = new StringBuilder();
            HttpURLConnection urlConnection = null;

            try {
                url = new URL(AppUtils.helplineListUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and each read are limited to 30 000 ms.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);

                // getInputStream sends the request; an HTTP error status throws IOException here,
                // which also ends in null.
                InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                // Reads 1024-char chunks and appends only the chars actually read, since the last
                // chunk is usually partial. Decoding uses the platform default charset.
                char[] buffer = new char[1024];

                int read = 0;
                while ((read = inputStreamReader.read(buffer)) != -1) {
                    downloadedData.append(buffer, 0, read);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return downloadedData.toString();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new String[0]) on the raw task passes that String[] itself as params, so
            // this cast succeeds.
            return downloadLocations((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is the body string from downloadLocations, or null if the download failed.
            showLocations((String) o);
        }

        protected void showLocations(String strJson) {
            if (!isAdded()) {
                return; // the screen was left (the phone turned) before the answer came
            }
            // A null result means the download failed, so the user gets a toast and the spinner
            // stays empty.
            if (strJson == null) {
                BaseActivity.dismissProgressDialog();
                Toast.makeText(getContext(), "Something went wrong ! Please try again after some time ", Toast.LENGTH_LONG).show();
            } else {
                super.onPostExecute(strJson);
                BaseActivity.dismissProgressDialog();
                Helpline helpline;
                try {
                    // A malformed body makes Gson throw, and an empty body makes fromJson return
                    // null so the next line throws; the catch below turns both cases into the same
                    // toast.
                    helpline = new Gson().fromJson(strJson, Helpline.class);
                    // Replaces the whole list; onItemSelected indexes it by spinner position, so
                    // the spinner items must come from this same list in the same order.
                    locations = (ArrayList<Helpline>) helpline.getHelplines();
                    ArrayList<String> cityNames = new ArrayList<String>();
                    // Position i in the spinner is therefore locations.get(i).
                    for (int i = 0; i < locations.size(); i++) {
                        cityNames.add(locations.get(i).getCityName());
                    }
                    // The collapsed spinner uses the support dropdown item layout, and the opened
                    // list uses the platform's simple_spinner_dropdown_item.
                    locationAdapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, cityNames);
                    locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Set the spinner adapter to the previously created one.
                    locationSpinner.setAdapter(locationAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Something went wrong ! Please try again after some time ", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Strips every dash, so "022-555-1234" becomes "0225551234". The spinner also reports its
        // initial selection here once it has items, so the first city's number is set without a
        // tap.
        selectedNumber = locations.get(position).getNumber().replace("-", "");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // buttonView.isChecked() matches the isChecked argument; ticking restores full opacity and
        // taps, and unticking puts the row back to the state set in onCreateView.
        if (buttonView.isChecked()) {
            makeCallLayout.setAlpha(1f);
            makeCallLayout.setClickable(true);
        } else {
            makeCallLayout.setAlpha(0.5f);
            makeCallLayout.setClickable(false);
        }
    }

}
