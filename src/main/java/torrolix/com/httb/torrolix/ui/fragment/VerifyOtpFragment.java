/*
 * Checks a one-time code for the stored donor id against a server and can ask the server to send a
 * new code. onCreateView wires the views, and onActivityCreated sets the OTP-screen flag, sets the
 * shared header and reads the donor id into a field. onClick starts ResendOtpTask or
 * VerifyOtpTask, each of which posts a form on a background thread and reads a JSON boolean
 * "status" back on the main thread. Both tasks share the static progress dialog and header views
 * on BaseActivity, plus keys in PreferencesManager. A verified code also sets the session flags,
 * shows a green status and navigates after a delay.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.FragmentHelper;
import torrolix.com.httb.torrolix.util.PreferencesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen that checks a one-time code for the stored donor id. Once the server accepts it, the
 * user is marked registered and DonatePlateletsFragment is shown.
 */
public class VerifyOtpFragment extends Fragment implements View.OnClickListener {

   /**
    * The code is read from this field only when the verify button is pressed.
    */
   private EditText otpInput;
   private Button verifyButton;
   private TextView resendOtpView;
   /**
    * otp holds the trimmed code from the last press of verify, and donorId stays empty until
    * loadDonorId runs; both are sent to the server as they are.
    */
   private String otp = "", donorId = "";
   private ImageView statusIcon;
   private TextView statusText;
   private LinearLayout statusLayout;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // attachToRoot is false because the fragment manager attaches the returned view itself.
      View view = inflater.inflate(R.layout.verify_otp_fragment, container, false);
      otpInput = (EditText) view.findViewById(R.id.et_otp);
      resendOtpView = (TextView) view.findViewById(R.id.tv_resend_otp_btn);
      verifyButton = (Button) view.findViewById(R.id.btn_verify);
      statusIcon = (ImageView) view.findViewById(R.id.iv_otp_status_icon);
      statusText = (TextView) view.findViewById(R.id.tv_otp_status_text);
      statusLayout = (LinearLayout) view.findViewById(R.id.ll_otp_status_layout);

      // Both clickable views share onClick, which tells them apart by view id.
      resendOtpView.setOnClickListener(this);
      verifyButton.setOnClickListener(this);

      return view;
   }

   /**
    * Writes to the static header views on BaseActivity, marking the donate tab as active and the
    * other two tabs as normal. It uses getResources, so the fragment must still be attached.
    */
   public void resetHeader() {
      BaseActivity.donatePlateletText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
      BaseActivity.threatMapText.setTextColor(getResources().getColor(R.color.white));
      BaseActivity.helplineText.setTextColor(getResources().getColor(R.color.white));

      BaseActivity.threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_normal));
      BaseActivity.helplineIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
      BaseActivity.donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_active));

      BaseActivity.headerText.setText(getString(R.string.verification_tag));
   }

   /**
    * Clears is_from_menu, restyles the header, then adds DonatePlateletsFragment to base_container
    * under its class name as tag. It needs getActivity(), so it must run only while the fragment
    * is attached.
    */
   public void goToNextScreen() {
      PreferencesManager.getInstance(getContext()).putBoolean("is_from_menu", false);
      resetHeader();
      FragmentHelper.addFragment(R.id.base_container, new DonatePlateletsFragment(),
                                 getActivity().getSupportFragmentManager(), DonatePlateletsFragment.class.getName());
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The flag stays true until the delayed runnable that follows a successful verification
      // clears it.
      PreferencesManager.getInstance(getContext()).putBoolean("is_user_in_otp_screen", true);
      // resetHeader later replaces this literal with the verification_tag string.
      BaseActivity.headerText.setText("VERIFICATION");
      BaseActivity.headerText.setVisibility(View.VISIBLE);
      // Read once here. Both tasks send this value as donor_id, so a donor id stored after this
      // call is not used until onActivityCreated runs again.
      loadDonorId();
   }

   private void loadDonorId() {
      donorId = PreferencesManager.getInstance(getContext()).getString("donor_id");
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.tv_resend_otp_btn:
            // Unlike verify, resend is started without a network check, so having no connection
            // ends in the "Connection Problem." toast.
            new ResendOtpTask().execute(donorId);
            break;

         case R.id.btn_verify:
            otp = otpInput.getText().toString().trim();
            // The only rule is at least 4 characters after trimming, and isEmpty is already
            // covered by the length check. For example "123 " trims to "123" and is rejected,
            // while "12 3" has length 4 and passes.
            if (otp.isEmpty() || otp.length() < 4) {
               otpInput.setError("Please enter valid OTP");
            } else {
               // The task starts only when a network is active, so no progress dialog is shown
               // while offline.
               if (AppUtils.hasActiveNetwork(getContext())) {
                  new VerifyOtpTask().execute(donorId, otp);
               } else {
                  Toast.makeText(getContext(), "Check internet connection", Toast.LENGTH_SHORT).show();
               }
            }
            break;
      }
   }

   /**
    * Called only from the success branch of VerifyOtpTask.
    */
   private void saveSessionState() {
      PreferencesManager.getInstance(getContext()).putBoolean("is_user_registered", true);
      PreferencesManager.getInstance(getContext()).putBoolean("is_current_session", true);
   }

   /**
    * strings[0] is the donor id and strings[1] the entered code. The result is the
    * response body decoded as UTF-8, or null if an IOException was caught.
    */
   public class VerifyOtpTask extends AsyncTask <String, Void, String> {

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // The dialog is dismissed in onPostExecute once the fragment is still attached.
         BaseActivity.showProgressDialog(getContext());
         BaseActivity.progressText.setText("Just a moment... ");
      }

      @Override
      protected String doInBackground(String... strings) {
         try {

            // A new client is built for each request, and only the socket read timeout of 30000 ms
            // is set here.
            org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(AppUtils.verifyOtpUrl);

            // The initial capacity of 2 matches the two form fields.
            List <org.apache.http.message.BasicNameValuePair> nameValuePairs = new ArrayList <org.apache.http.message.BasicNameValuePair>(2);
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("donor_id", strings[0]));
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("otp", strings[1]));
            // This constructor can throw UnsupportedEncodingException, which is an IOException and
            // is caught by the outer catch.
            httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs));

            try {
               // execute and the body read throw IOException to the inner catch, and both catch
               // paths fall through to return null.
               return org.apache.http.util.EntityUtils.toString(httpClient.execute(httpPost).getEntity(), "UTF-8");
            } catch (IOException e) {
               e.printStackTrace();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
         return null;
      }

      @Override
      protected void onPostExecute(String s) {
         // This check must come before any use of getContext or getResources, which need an
         // attached fragment.
         if (!isAdded()) {
            return; // the screen was left (the phone turned) before the answer came
         }
         if (s == null) {
            BaseActivity.dismissProgressDialog();
            Toast.makeText(getContext(), "Connection Problem.", Toast.LENGTH_LONG).show();
         } else {
            super.onPostExecute(s);
            BaseActivity.dismissProgressDialog();
            try {
               // The body must be a JSON object with a boolean "status". A malformed body or a
               // missing key throws, and the catch below leaves the dialog closed with no status
               // shown.
               JSONObject response = new JSONObject(s);
               boolean status = response.getBoolean("status");
               if (status) {
                  saveSessionState();
                  // The failure branch uses the same three views, so a later attempt overwrites
                  // the icon, text and colour.
                  statusLayout.setVisibility(View.VISIBLE);
                  statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_green_tick));
                  statusText.setText(getResources().getString(R.string.otp_veirifed_success_tag));
                  statusText.setTextColor(getResources().getColor(R.color.dark_green));

                  // Keeps the success message on screen for 2000 ms before clearing the OTP-screen
                  // flag and navigating. This runs from onPostExecute, so the Handler posts to the
                  // main thread. A user who left the screen by then stays where they went.
                  new Handler().postDelayed(new Runnable() {
                     public void run() {
                        // statusText's context is used because the fragment's getContext() returns
                        // null once it is detached, and the flag is cleared in either case.
                        PreferencesManager.getInstance(statusText.getContext()).putBoolean("is_user_in_otp_screen", false);
                        if (isAdded()) goToNextScreen();
                     }
                  }, 2000);
               } else {
                  // On a rejected code the screen stays open, so the user can correct the code or
                  // ask for a new one.
                  statusLayout.setVisibility(View.VISIBLE);
                  statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_red_wrong));
                  statusText.setText(getResources().getString(R.string.otp_veirifed_failed_tag));
                  statusText.setTextColor(getResources().getColor(R.color.red_FA241A));
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * strings[0] is the donor id. The task posts it with the stored phone number to resendOtpUrl
    * and returns the UTF-8 response body, or null if an IOException was caught.
    */
   public class ResendOtpTask extends AsyncTask <String, Void, String> {

      /**
       * Filled on the main thread in onPreExecute and read later in doInBackground.
       */
      String phone = "";

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         phone = PreferencesManager.getInstance(getContext()).getString("phone_number");
         BaseActivity.showProgressDialog(getContext());
         BaseActivity.progressText.setText("Just a moment... ");
      }

      @Override
      protected String doInBackground(String... strings) {
         try {

            org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(AppUtils.resendOtpUrl);

            List <org.apache.http.message.BasicNameValuePair> nameValuePairs = new ArrayList <org.apache.http.message.BasicNameValuePair>(2);
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("donor_id", strings[0]));
            // The phone value was read before the request started, so this sends the number stored
            // at that moment.
            nameValuePairs.add(new org.apache.http.message.BasicNameValuePair("phone", phone));
            httpPost.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(nameValuePairs));

            try {
               return org.apache.http.util.EntityUtils.toString(httpClient.execute(httpPost).getEntity(), "UTF-8");
            } catch (IOException e) {
               e.printStackTrace();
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
         if (s == null) {
            BaseActivity.dismissProgressDialog();
            Toast.makeText(getContext(), "Connection Problem.", Toast.LENGTH_LONG).show();
         } else {
            super.onPostExecute(s);
            BaseActivity.dismissProgressDialog();
            try {
               // Same parse as for verification, and only the toast text depends on status.
               JSONObject response = new JSONObject(s);
               boolean status = response.getBoolean("status");
               if (status) {
                  Toast.makeText(getContext(), "OTP sent successfully", Toast.LENGTH_SHORT).show();
               } else {
                  Toast.makeText(getContext(), "Something went wrong! Please retry.", Toast.LENGTH_SHORT).show();
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

}
