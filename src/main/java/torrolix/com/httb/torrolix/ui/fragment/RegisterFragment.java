/*
 * Shows a blood-donor registration form, fills its city choices from a server list and posts the
 * completed form to a donor-adding endpoint. onCreateView wires the views and, when there is
 * network, starts DonorCityTask, whose sorted result populateCitySpinner turns into the location
 * spinner. Clicking one of three EditTexts opens its matching Spinner, and each spinner listener
 * copies the choice back into that EditText (for cities also into cityName and cityId). The
 * register button checks these values in a fixed order and then starts RegisterTask, whose success
 * stores the donor id and name in preferences and opens the OTP screen. Both tasks share
 * BaseActivity's static progress dialog and ignore their result once the fragment is no longer
 * added.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.controller.AppController;
import torrolix.com.httb.torrolix.model.City;
import torrolix.com.httb.torrolix.model.DefaultModel;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.FragmentHelper;
import torrolix.com.httb.torrolix.util.PreferencesManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick tells the three spinner-opening EditTexts and the
 * register button apart by view id.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    private Button registerButton;
    private EditText nameInput, mobileInput, zipcodeInput, timeInput;
    private EditText bloodTypeInput, locationInput;
    private Spinner bloodTypeSpinner, locationSpinner, timeSpinner;
    /**
     * Set together with cityName, and only by the location spinner listener, from the chosen City;
     * sent to the server as city_id.
     */
    private String cityId = "";
    /**
     * "City" is the placeholder label; register refuses while cityName still holds it, so a real
     * city must have been picked first.
     */
    private String cityName = "City";
    /**
     * Replaced by the server's list in DonorCityTask.onPostExecute; populateCitySpinner then
     * appends the placeholder, so spinner positions index straight into this list.
     */
    private List<City> cities = new ArrayList<>();
    private CheckBox termsCheckBox;
    private TextView termsText;
    DefaultModel defaultModel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_donate_platelets_register, container, false);

        BaseActivity.headerText.setText("Register As a Donor");

        registerButton = (Button) v.findViewById(R.id.btnRegister);

        termsCheckBox = (CheckBox) v.findViewById(R.id.cb_terms_conditions);
        termsText = (TextView) v.findViewById(R.id.tv_terms_conditions);
        // Renders "I Accept the" in grey and "Terms & Conditions" in blue underlined text (&amp;
        // becomes &); a tap anywhere on the TextView opens the terms screen.
        termsText.setText(Html.fromHtml("<font color='#6D6D6D'>I Accept the " + "</font>" + "<font color='#0000ff'>" + "<u>Terms &amp;" + "<u> Conditions" + "</font>"),
                TextView.BufferType.SPANNABLE);
        termsText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openTermsConditions();
            }
        });

        nameInput = (EditText) v.findViewById(R.id.etName);
        mobileInput = (EditText) v.findViewById(R.id.etMobileNumber);
        zipcodeInput = (EditText) v.findViewById(R.id.etZipcode);

        bloodTypeInput = (EditText) v.findViewById(R.id.edtbloodtype);
        locationInput = (EditText) v.findViewById(R.id.edtLocation);
        timeInput = (EditText) v.findViewById(R.id.etTime);

        bloodTypeSpinner = (Spinner) v.findViewById(R.id.spnrbloodtype);
        locationSpinner = (Spinner) v.findViewById(R.id.spnrLocation);
        timeSpinner = (Spinner) v.findViewById(R.id.spnrTime);
        // These EditTexts and the button share onClick below; a click on an EditText opens its
        // spinner instead of editing text.
        bloodTypeInput.setOnClickListener(this);
        locationInput.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        timeInput.setOnClickListener(this);
        // The city list is only requested here. Without network the location spinner gets no
        // adapter and cityName stays "City", which register rejects.
        if (AppUtils.hasActiveNetwork(getContext())) {
            new DonorCityTask().execute();
        } else {
            Toast.makeText(getContext(), "Check internet connection", Toast.LENGTH_SHORT).show();
        }

        // Eight real blood groups come first, then the "Blood Group" hint at index 8.
        List<String> list = new ArrayList<String>();
        list.add("O+");
        list.add("O-");
        list.add("A+");
        list.add("A-");
        list.add("B+");
        list.add("B-");
        list.add("AB+");
        list.add("AB-");
        list.add("Blood Group");
        // listsize is 8, the hint's index: getCount returns 8, so the drop-down offers only
        // indices 0–7, while setSelection(8) still shows the hint as the closed spinner's text.
        final int listsize = list.size() - 1;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, list) {
            @Override
            public int getCount() {
                return (listsize); // Truncate the list
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bloodTypeSpinner.setAdapter(adapter);
        bloodTypeSpinner.setSelection(listsize);

        // Also fires for the initial selection of the hint, so bloodTypeInput first reads "Blood
        // Group", which register treats as no choice made.
        bloodTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                bloodTypeInput.setText(parentView.getSelectedItem().toString());
                bloodTypeInput.setError(null);
                bloodTypeInput.clearFocus();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        List<String> timelist = new ArrayList<String>();
        timelist.add("Any Time");
        timelist.add("Before 6pm");
        timelist.add("After 6pm");
        timelist.add("Preferred Time");
        // time_listsize is 3: "Any Time", "Before 6pm" and "After 6pm" are offered, and "Preferred
        // Time" at index 3 is only the initial hint set by setSelection below.
        final int time_listsize = timelist.size() - 1;


        ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, timelist) {
            @Override
            public int getCount() {
                return (time_listsize); // Truncate the list
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        timeSpinner.setAdapter(time_adapter);
        timeSpinner.setSelection(time_listsize);

        // Copies the chosen label into timeInput, including the hint on first selection; register
        // compares that text with "Preferred Time".
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                timeInput.setText(parentView.getSelectedItem().toString());
                timeInput.setError(null);
                timeInput.clearFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        defaultModel = new DefaultModel(getContext(), new AppController() {
        });
        return v;
    }


    /**
     * Marks the donate tab as active (yellow text, active icon), the other two tabs white with
     * normal icons, and sets the header from a string resource; openVerifyOtp calls it before
     * showing the OTP screen.
     */
    public void highlightDonateTab() {
        BaseActivity.donatePlateletText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
        BaseActivity.threatMapText.setTextColor(getResources().getColor(R.color.white));
        BaseActivity.helplineText.setTextColor(getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_normal));
        BaseActivity.helplineIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_active));
        BaseActivity.headerText.setText(getString(R.string.donate_platelets_tag));
    }

    /**
     * Must run after cities holds the server list. The placeholder is appended at its end, so
     * listsize equals the placeholder's index: for 5 server cities there are 6 entries, getCount
     * returns 5 and setSelection(5) shows "City".
     */
    public void populateCitySpinner() {
        List<String> list = new ArrayList<String>();

        // Placeholder entry shown as the hint, hidden from the drop-down
        City placeholder = new City();
        placeholder.cityName = "City";
        cities.add(placeholder);
        final int listsize = cities.size() - 1;


        // Labels follow cities one to one, which lets the listener below use position directly as
        // an index into cities.
        for (City city : cities) {
            list.add(city.cityName);
        }


        ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, list) {
            @Override
            public int getCount() {
                return (listsize); // Truncate the list
            }
        };
        city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        locationSpinner.setAdapter(city_adapter);
        locationSpinner.setSelection(listsize);

        // Runs for the initial placeholder selection too, which sets cityName back to "City" and
        // cityId to the placeholder's cityId.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                cityName = cities.get(position).cityName;
                cityId = cities.get(position).cityId;
                locationInput.setText(cities.get(position).cityName);
                locationInput.setError(null);
                locationInput.clearFocus();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Resets every menu tab to its normal look, then adds TermsFragment in base_container, tagged
     * with its class name.
     */
    public void openTermsConditions() {
        resetMenuStyles();


        FragmentHelper.addFragment(R.id.base_container, new TermsFragment(), getFragmentManager(), TermsFragment.class.getName());
    }

    /**
     * Unlike highlightDonateTab, leaves the header text unchanged and marks no tab as active.
     */
    private void resetMenuStyles() {
        BaseActivity.threatMapText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.helplineText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.donatePlateletText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_threatmap_normal));
        BaseActivity.helplineIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_donatepl_normal));
    }

    /**
     * Stores is_from_menu as false, marks the donate tab active and adds VerifyOtpFragment through
     * the activity's support fragment manager; reached only after a successful RegisterTask.
     */
    private void openVerifyOtp() {
        PreferencesManager.getInstance(getContext()).putBoolean("is_from_menu", false);

        highlightDonateTab();
        FragmentHelper.addFragment(R.id.base_container, new VerifyOtpFragment(), getActivity()
                .getSupportFragmentManager(), VerifyOtpFragment.class.getName());
    }

    /**
     * For the three EditTexts this picks a spinner that is opened with performClick at the end;
     * for the register button it runs the checks in order and stops at the first failing one with
     * a toast.
     */
    @Override
    public void onClick(View v) {
        Spinner s = null;
        // Read once for the phone check, which rejects text shorter than 10 characters after
        // trimming or starting with any digit 1–6: "9876543210" passes, while "5123456789" and
        // "98765" are refused.
        String phone_str = mobileInput.getText().toString();

        switch (v.getId()) {

            case R.id.edtbloodtype:
                s = bloodTypeSpinner;
                break;

            case R.id.edtLocation:
                s = locationSpinner;
                break;

            case R.id.etTime:
                s = timeSpinner;
                break;

            case R.id.btnRegister:
                // Order of checks: network, name of at least 3 trimmed characters, blood group,
                // phone, time, city, terms box, then pincode; only the first failing check shows
                // its message.
                if (!AppUtils.hasActiveNetwork(getContext())) {
                    Toast.makeText(getContext(), "Check internet connection", Toast.LENGTH_SHORT).show();
                } else if (nameInput.getText().toString().trim().length() < 3) {
                    Toast.makeText(getContext(), "Name field cannot be empty ,need to be atleast 3 characters", Toast.LENGTH_SHORT).show();
                } else if (bloodTypeInput.getText().toString().equals("Blood Group")) {
                    Toast.makeText(getContext(), "Please choose your blood group", Toast.LENGTH_SHORT).show();
                } else if (mobileInput.getText().toString().equals("") || mobileInput.getText().toString().trim().length() < 10 ||
                        phone_str.startsWith("1") || phone_str.startsWith("2") || phone_str.startsWith("3") || phone_str.startsWith("4") || phone_str.startsWith("5") || phone_str.startsWith("6")) {
                    Toast.makeText(getContext(), "Enter a valid number", Toast.LENGTH_SHORT).show();
                } else if (timeInput.getText().toString().equals("Preferred Time")) {
                    Toast.makeText(getContext(), " Please choose your preferred time", Toast.LENGTH_SHORT).show();
                } else if (cityName.equals("City")) {

                    Toast.makeText(getContext(), "Please select your location ", Toast.LENGTH_SHORT).show();
                } else if (!termsCheckBox.isChecked()) {
                    Toast.makeText(getContext(), "Please accept terms and conditions", Toast.LENGTH_SHORT).show();
                } else if (zipcodeInput.getText().toString().trim().length() > 0) {
                    // A pincode is optional: when it is empty after trimming the form is sent at
                    // once, otherwise exactly 6 trimmed characters are needed, so "56001" is
                    // refused. The untrimmed text is what gets sent.
                    if (zipcodeInput.getText().toString().trim().length() == 6) {
                        // Argument order is fixed by RegisterTask.doInBackground: index 0 zipcode,
                        // 2 phone, 3 blood group, 4 name, 5 city id, 6 time.
                        new RegisterTask().execute(zipcodeInput.getText().toString(), "+91",
                                mobileInput.getText().toString(), bloodTypeInput.getText().toString(), nameInput.getText().toString(), cityId, timeInput.getText().toString());
                    } else {
                        Toast.makeText(getContext(), "Please enter a valid pincode ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new RegisterTask().execute(zipcodeInput.getText().toString(), "+91",
                            mobileInput.getText().toString(), bloodTypeInput.getText().toString(), nameInput.getText().toString(), cityId, timeInput.getText().toString());
                }

        }
        // Stays null for the register button and any other id, so only the three EditTexts open a
        // spinner.
        if (s != null)
            s.performClick();
    }

    /**
     * Fetches the donor city list with a GET to AppUtils.donorCityUrl and, back on the main
     * thread, turns it into the location spinner's entries.
     */
    public class DonorCityTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is a static in BaseActivity shared by both tasks; onPostExecute
            // dismisses it on both the null and the non-null result path.
            BaseActivity.showProgressDialog(getContext());
            BaseActivity.progressText.setText("Just a moment... ");
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(AppUtils.donorCityUrl).openConnection();

                // Connecting and each read are limited to 30000 ms (30 s).
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);

                // The body is read in 1024-char chunks until read returns -1 and returned whole;
                // any exception leads to the null return, and the connection is closed in finally
                // either way.
                InputStreamReader in = new InputStreamReader(con.getInputStream());
                StringBuilder body = new StringBuilder();
                char[] buffer = new char[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.append(buffer, 0, read);
                }
                return body.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!isAdded()) {
                return; // the screen was left (the phone turned) before the answer came
            }
            if (s != null) {
                super.onPostExecute(s);
                BaseActivity.dismissProgressDialog();
                try {
                    // The JSON is expected to carry a donorCities array; Gson maps it into the
                    // City model's donorCities list, which then replaces cities.
                    City donorCityModel = new Gson().fromJson(s, City.class);
                    cities = donorCityModel.donorCities;
                    // "Others", when listed, is taken out before sorting and appended at the end
                    City others = null;
                    // Iterator.remove is used because removing from the list inside a for-each
                    // loop would throw ConcurrentModificationException.
                    for (Iterator<City> iter = cities.iterator(); iter.hasNext(); ) {
                        City city = iter.next();
                        if (city.cityName.equalsIgnoreCase("others")) {
                            iter.remove();
                            others = city;

                        }
                    }
                    // Sorts by name ignoring case, so for example "pune" comes before "Surat".
                    Collections.sort(cities, new Comparator<City>() {
                        @Override
                        public int compare(City first, City second) {
                            return first.cityName.compareToIgnoreCase(second.cityName);
                        }
                    });

                    if (others != null) {
                        cities.add(others);
                    }
                    populateCitySpinner();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Something went wrong ! Please try again after some time ", Toast.LENGTH_LONG).show();
                }

            } else {
                // doInBackground returned null after an exception; the dialog still has to be
                // closed here because the branch above is skipped.
                BaseActivity.dismissProgressDialog();
                Toast.makeText(getContext(), "Something went wrong ! Please try again after some time ", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Posts the registration as a URL-encoded form to AppUtils.addDonorUrl and, on success, saves
     * the donor's id and name and moves on to the OTP screen.
     */
    public class RegisterTask extends AsyncTask<String, Void, String> {
        /**
         * Copied from params[4] in doInBackground so onPostExecute can store it as badge_name.
         */
        String donorName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            BaseActivity.showProgressDialog(getContext());
            BaseActivity.progressText.setText("Just a moment... ");
        }

        @Override
        protected String doInBackground(String... params) {
            org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
            // Waiting for response data is limited to 30000 ms (30 s).
            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
            org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(AppUtils.addDonorUrl);
            List<org.apache.http.message.BasicNameValuePair> nameValuePair = new ArrayList<org.apache.http.message.BasicNameValuePair>(5);

            nameValuePair.add(new org.apache.http.message.BasicNameValuePair("name",
                    params[4]));
            nameValuePair.add(new org.apache.http.message.BasicNameValuePair("blood",
                    params[3]));
            nameValuePair.add(new org.apache.http.message.BasicNameValuePair("phone",
                    params[2]));
            nameValuePair.add(new org.apache.http.message.BasicNameValuePair("zipcode",
                    params[0]));
            nameValuePair.add(new org.apache.http.message.BasicNameValuePair("city_id",
                    params[5]));
            nameValuePair.add(new org.apache.http.message.BasicNameValuePair("time_available",
                    params[6]));

            donorName = params[4];
            // The phone number is saved before the request is sent, so it stays stored even when
            // registration then fails.
            PreferencesManager.getInstance(getContext()).putString("phone_number", params[2]);

            try {
                // UrlEncodedFormEntity can throw UnsupportedEncodingException, an IOException
                // handled by the outer catch; failures while executing or reading the response go
                // to the inner catch. Both paths return null.
                httppost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePair));

                try {
                    // The response body is decoded as UTF-8 and parsed as JSON in onPostExecute.
                    return org.apache.http.util.EntityUtils.toString(httpClient.execute(httppost).getEntity(), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!isAdded()) {
                return; // the screen was left (the phone turned) before the answer came
            }
            if (s != null) {
                super.onPostExecute(s);
                BaseActivity.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing or non-boolean "status" throws JSONException, which the catch
                    // below reports.
                    if (jsonObject.getBoolean("status")) {
                        try {
                            // donorid may be any JSON type, so toString turns a number like 42
                            // into "42". A missing key throws here and the catch below only logs
                            // it: the dialog is already closed, but no message appears and the
                            // screen stays.
                            String donorId = jsonObject.get("donorid").toString();
                            PreferencesManager.getInstance(getContext()).putString("badge_name", donorName);
                            PreferencesManager.getInstance(getContext()).putString("donor_id", donorId);
                            Toast.makeText(getContext(), "OTP sent successfully", Toast.LENGTH_SHORT).show();
                            openVerifyOtp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // If the "error" key is missing, this throws JSONException, which the catch
                        // below reports.
                        Toast.makeText(getContext(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Something went wrong ! Please try again after some time ", Toast.LENGTH_LONG).show();
                }

            } else {
                // null means the request could not be built, sent or read in doInBackground.
                BaseActivity.dismissProgressDialog();
                Toast.makeText(getContext(), "Connection Problem.", Toast.LENGTH_LONG).show();
            }
        }
    }


}
