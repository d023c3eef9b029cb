package torrolix.com.httb.torrolix.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.j;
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
 * Screen that checks a one-time code for the stored badge name. Once the server accepts it, the
 * user is marked registered and DonatePlateletsFragment is shown.
 */
public class VerifyOtpFragment extends j implements View.OnClickListener {

   private EditText otpInput;
   private Button verifyButton;
   private TextView resendOtpView;
   private String otp = "", badgeName = "";
   private ImageView statusIcon;
   private TextView statusText;
   private LinearLayout statusLayout;

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.verify_otp_fragment, container, false);
      otpInput = (EditText) view.findViewById(R.id.et_otp);
      resendOtpView = (TextView) view.findViewById(R.id.tv_resend_otp_btn);
      verifyButton = (Button) view.findViewById(R.id.btn_verify);
      statusIcon = (ImageView) view.findViewById(R.id.iv_otp_status_icon);
      statusText = (TextView) view.findViewById(R.id.tv_otp_status_text);
      statusLayout = (LinearLayout) view.findViewById(R.id.ll_otp_status_layout);

      resendOtpView.setOnClickListener(this);
      verifyButton.setOnClickListener(this);

      return view;
   }

   public void resetHeader() {
      BaseActivity.donatePlateletText.setTextColor(m().getColor(R.color.yellow_FFCB05));
      BaseActivity.threatMapText.setTextColor(m().getColor(R.color.white));
      BaseActivity.helplineText.setTextColor(m().getColor(R.color.white));

      BaseActivity.threatMapIcon.setImageDrawable(m().getDrawable(R.drawable.icn_threatmap_normal));
      BaseActivity.helplineIcon.setImageDrawable(m().getDrawable(R.drawable.icn_medicalhelp_normal));
      BaseActivity.donatePlateletIcon.setImageDrawable(m().getDrawable(R.drawable.icn_donatepl_active));

      BaseActivity.headerText.setText(a(R.string.verification_tag));
   }

   public void goToNextScreen() {
      // Cleared before navigating, so the next screen is entered with is_from_menu false.
      PreferencesManager.getInstance(j()).putBoolean("is_from_menu", false);
      resetHeader();
      FragmentHelper.addFragment(R.id.base_container, new DonatePlateletsFragment(),
                                 l().g(), DonatePlateletsFragment.class.getName());
   }

   @Override
   public void d(Bundle savedInstanceState) {
      super.d(savedInstanceState);
      // Only the successful-verification path clears this flag, 2000 ms after the success message.
      // A rejected code leaves it true.
      PreferencesManager.getInstance(j()).putBoolean("is_user_in_otp_screen", true);
      BaseActivity.headerText.setText("VERIFICATION");
      BaseActivity.headerText.setVisibility(View.VISIBLE);
      // Read once here. Both tasks send this value as donor_id, so a badge name stored after this
      // call is not used until d runs again.
      loadBadgeName();
   }

   private void loadBadgeName() {
      badgeName = PreferencesManager.getInstance(j()).getString("badge_name");
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.tv_resend_otp_btn:
            new ResendOtpTask().execute(badgeName);
            break;

         case R.id.btn_verify:
            otp = otpInput.getText().toString().trim();
            // Input is trimmed first. Anything under 4 characters is rejected locally. Longer
            // codes and non-digit codes are passed to the server unchanged.
            if (otp.isEmpty() || otp.length() < 4) {
               otpInput.setError("Please enter valid OTP");
            } else {
               // Only verification checks connectivity up front. Resend posts regardless, and a
               // failed request reaches the null branch of its onPostExecute.
               if (AppUtils.hasActiveNetwork(j())) {
                  new VerifyOtpTask().execute(badgeName, otp);
               } else {
                  Toast.makeText(j(), "Check internet connection", Toast.LENGTH_SHORT).show();
               }
            }
            break;
      }
   }

   /**
    * Both flags are set together, and only after the server answers with status true.
    */
   private void saveSessionState() {
      PreferencesManager.getInstance(j()).putBoolean("is_user_registered", true);
      PreferencesManager.getInstance(j()).putBoolean("is_current_session", true);
   }

   /**
    * strings[0] is the donor id (badgeName) and strings[1] the entered code. The result is the
    * response body decoded as UTF-8, or null if an IOException was caught.
    */
   public class VerifyOtpTask extends AsyncTask <String, Void, String> {

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         BaseActivity.showProgressDialog(j());
         BaseActivity.progressText.setText("Just a moment... ");
      }

      @Override
      protected String doInBackground(String... strings) {
         try {

            org.a.b.b.j httpClient = new org.a.b.h.b.k();
            org.a.b.b.c.h httpPost = new org.a.b.b.c.h(AppUtils.verifyOtpUrl);

            // The field names donor_id and otp must match what the endpoint at
            // AppUtils.verifyOtpUrl reads.
            List <org.a.b.j.l> nameValuePairs = new ArrayList <org.a.b.j.l>(2);
            nameValuePairs.add(new org.a.b.j.l("donor_id", strings[0]));
            nameValuePairs.add(new org.a.b.j.l("otp", strings[1]));
            httpPost.a(new org.a.b.b.b.a(nameValuePairs));

            try {
               String result = org.a.b.n.f.a(httpClient.execute(httpPost).b(), "UTF-8");
               return result;
            } catch (IOException e) {
               e.printStackTrace();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
         // Null marks a failed request; onPostExecute turns it into the "Connection Problem."
         // toast.
         return null;
      }

      @Override
      protected void onPostExecute(String s) {
         if (s == null) {
            Toast.makeText(j(), "Connection Problem.", Toast.LENGTH_LONG).show();
         } else {
            super.onPostExecute(s);
            BaseActivity.dismissProgressDialog();
            try {
               JSONObject response = new JSONObject(s);
               // getBoolean throws if "status" is missing or not a boolean. The catch below also
               // takes non-JSON bodies, and in either case the status row stays hidden.
               boolean status = response.getBoolean("status");
               if (status) {
                  saveSessionState();
                  statusLayout.setVisibility(View.VISIBLE);
                  statusIcon.setImageDrawable(m().getDrawable(R.drawable.ic_green_tick));
                  statusText.setText(m().getString(R.string.otp_veirifed_success_tag));
                  statusText.setTextColor(m().getColor(R.color.dark_green));

                  // Keeps the success message on screen for 2000 ms before clearing the OTP-screen
                  // flag and navigating. This runs from onPostExecute, so the Handler posts to the
                  // main thread.
                  new Handler().postDelayed(new Runnable() {
                     public void run() {
                        PreferencesManager.getInstance(j()).putBoolean("is_user_in_otp_screen", false);
                        goToNextScreen();
                     }
                  }, 2000);
               } else {
                  statusLayout.setVisibility(View.VISIBLE);
                  statusIcon.setImageDrawable(m().getDrawable(R.drawable.ic_red_wrong));
                  statusText.setText(m().getString(R.string.otp_veirifed_failed_tag));
                  statusText.setTextColor(m().getColor(R.color.red_FA241A));
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * strings[0] is the donor id. The phone number is not passed in; it is read from preferences in
    * onPreExecute.
    */
   public class ResendOtpTask extends AsyncTask <String, Void, String> {

      String phone = "";

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // Read before the request starts, so doInBackground only uses the stored field.
         phone = PreferencesManager.getInstance(j()).getString("phone_number");
         BaseActivity.showProgressDialog(j());
         BaseActivity.progressText.setText("Just a moment... ");
      }

      @Override
      protected String doInBackground(String... strings) {
         try {

            org.a.b.b.j httpClient = new org.a.b.h.b.k();
            org.a.b.b.c.h httpPost = new org.a.b.b.c.h(AppUtils.resendOtpUrl);

            List <org.a.b.j.l> nameValuePairs = new ArrayList <org.a.b.j.l>(2);
            nameValuePairs.add(new org.a.b.j.l("donor_id", strings[0]));
            nameValuePairs.add(new org.a.b.j.l("phone", phone));
            httpPost.a(new org.a.b.b.b.a(nameValuePairs));

            try {
               String result = org.a.b.n.f.a(httpClient.execute(httpPost).b(), "UTF-8");
               return result;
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
         if (s == null) {
            Toast.makeText(j(), "Connection Problem.", Toast.LENGTH_LONG).show();
         } else {
            super.onPostExecute(s);
            BaseActivity.dismissProgressDialog();
            try {
               JSONObject response = new JSONObject(s);
               boolean status = response.getBoolean("status");
               if (status) {
                  Toast.makeText(j(), "OTP sent successfully", Toast.LENGTH_SHORT).show();
               } else {
                  Toast.makeText(j(), "Something went wrong! Please retry.", Toast.LENGTH_SHORT).show();
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

}
