/*
 * Shows a splash screen, asks for fine location permission two seconds after creation, and then
 * checks a remote version record before moving on to BaseActivity. If the permission is granted
 * and the network is up, VersionCheckTask starts at once. Without network, a retry snackbar
 * appears and a connectivity receiver on the application context waits for the network; the task's
 * onPreExecute ends that listening. The task fetches JSON off the main thread and compares its
 * version with this package's versionCode, then either shows an update dialog or opens
 * BaseActivity and finishes. A refused permission leads to an explanation dialog that either asks
 * again or closes the activity.
 */
package torrolix.com.httb.torrolix.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.PreferencesManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from getVersionCode, and 0 if the package lookup failed.
     */
    int currentVersion;
    /**
     * Stays 0 until a response parses, so a failed fetch or bad JSON normally makes the comparison
     * in onPostExecute false and leads on to BaseActivity.
     */
    int latestVersion;
    boolean forceUpdate;
    /**
     * Created by showProgressDialog from onPreExecute, and dismissed in onPostExecute.
     */
    private Dialog progressDialog;
    /**
     * Anchor for every snackbar; it is only valid after onCreate has looked it up.
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Always the most recent snackbar, so the retry action and the receiver dismiss the one
     * currently shown.
     */
    Snackbar snackbar;
    /**
     * Set only when permission is granted while offline. The flag makes onResume register the
     * receiver, and the first version check or onDestroy unregister it, all on the application
     * context, so the calls must stay on the same context.
     */
    boolean receiverRegistered = false;
    /**
     * Kept in a field so that the same instance is passed to registerReceiver and to
     * unregisterReceiver.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // While registered, a connectivity broadcast that finds the network up starts the
            // version check, which stops the listening. The snackbar field is non-null here
            // because the flag that leads to registration is set right before
            // showNoInternetSnackbar.
            if (intent.getAction().matches(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    snackbar.dismiss();
                    new VersionCheckTask().execute();
                } else {
                    // Still offline: a fresh indefinite snackbar replaces the one held in the
                    // field.
                    showNoInternetSnackbar();
                }
            }
        }
    };

    /**
     * With force, the Later button is hidden and closing the dialog finishes the activity without
     * opening BaseActivity; without force, both Later and close go on to BaseActivity. Because the
     * dialog is not cancelable, Back cannot skip this choice.
     */
    private void showUpdateDialog(final boolean force) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        // The window feature has to be requested before setContentView, or the framework throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_update_app);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        TextView dialogText = (TextView) dialog.findViewById(R.id.tv_update_tag);
        Button laterButton = (Button) dialog.findViewById(R.id.btn_later);
        Button updateButton = (Button) dialog.findViewById(R.id.btn_update);
        ImageView closeIcon = (ImageView) dialog.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (force)
                    finish();
                else goToBaseActivity();
            }
        });
        if (force) {
            dialogText.setText(getResources().getString(R.string.app_update_force_tag));
            laterButton.setVisibility(View.GONE);
        } else {
            dialogText.setText(getResources().getString(R.string.app_update_tag1));
            laterButton.setVisibility(View.VISIBLE);
        }
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToBaseActivity();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getPackageName();
                try {
                    // Tries the store app's market: URI first and falls back to the web page when
                    // no activity handles it. The dialog stays open, so a user who returns without
                    // updating still faces it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        dialog.show();
    }

    /**
     * Yes repeats the request with code 1, which comes back to onRequestPermissionsResult, so the
     * user is asked until they grant or press No, which finishes the activity.
     */
    private void showLocationPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Application needs location permission,Kindly allow it to access location");
        alertDialogBuilder.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        android.support.v4.app.ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void goToBaseActivity() {
        Intent intent = new Intent(SplashActivity.this, BaseActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in BaseActivity does not
        // return here.
        finish();
    }

    /**
     * Each call builds a new indefinite snackbar and overwrites the field. RETRY checks the
     * network again; on success it dismisses the snackbar and starts the version check, otherwise
     * it shows another snackbar.
     */
    public void showNoInternetSnackbar() {
        snackbar = Snackbar
                .make(coordinatorLayout, "No internet connection !", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                            snackbar.dismiss();
                            new VersionCheckTask().execute();
                        } else {
                            showNoInternetSnackbar();
                        }
                    }
                });
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        // The snackbar's own message view is looked up by its id so that its text colour can be
        // changed.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
        snackbar.show();
    }

    /**
     * Returns 0 if the lookup throws, so any positive server version, for example 5, then
     * satisfies 0 < 5 and shows the update dialog.
     */
    public int getVersionCode() {
        PackageManager manager = this.getApplicationContext().getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * A full-screen, non-cancelable dialog with a tinted spinner that blocks input until
     * dismissProgressDialog runs.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(this, android.R.style.Theme_Black);
        // As in showUpdateDialog, the feature request must come before setContentView.
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.custom_progress_bar);
        progressDialog.setCancelable(false);
        ProgressBar pb = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
        pb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.yellow_FFCB05), android.graphics.PorterDuff.Mode.MULTIPLY);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentVersion = getVersionCode();
        // Both preference flags are reset to false each time the splash is created.
        PreferencesManager.getInstance(getApplicationContext()).putBoolean("is_current_session", false);
        PreferencesManager.getInstance(getApplicationContext()).putBoolean("is_user_in_otp_screen", false);
        // setStatusBarColor exists only from Lollipop on. Translucent status must be cleared and
        // system bar background drawing enabled for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Colour the status bar
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.my_statusbar_color));
        }
        setContentView(R.layout.activity_splash);
        // Valid only after setContentView; before that, findViewById would return null.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        Handler handler = new Handler();
        // Waits 2000 ms before requesting. Request code 1 is the only case
        // onRequestPermissionsResult handles.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //request location permission
                android.support.v4.app.ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }

        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // True here only if no version check ever started, since onPreExecute clears the flag when
        // it unregisters.
        if (receiverRegistered)
            getApplicationContext().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty result array, as for an interrupted request, is handled as a denial.
                // Only the first entry is checked because one permission is requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (AppUtils.isNetworkAvailable(SplashActivity.this)) {
                        new VersionCheckTask().execute();
                    } else {
                        // The flag makes the following onResume register the connectivity
                        // receiver.
                        receiverRegistered = true;
                        showNoInternetSnackbar();
                    }
                } else {
                    showLocationPermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (receiverRegistered)
            getApplicationContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * An inner class, so it reads and writes the activity's version fields and dialogs directly;
     * its params are never used.
     */
    public class VersionCheckTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            StringBuilder json = new StringBuilder();
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(AppUtils.appVersionUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each get a 30-second limit.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                InputStreamReader in = new InputStreamReader(
                        urlConnection.getInputStream());
                // Reads in 1024-character chunks until read returns -1 at the end of the stream.
                char[] buff = new char[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    json.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Null tells onPostExecute that the fetch failed.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on both failure returns.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return json.toString();
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Dismissed before branching, so the spinner is gone on every route.
            dismissProgressDialog();
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If "version" parses but "force_update" is missing, latestVersion is already
                    // set and forceUpdate keeps its earlier value, false on the first run.
                    latestVersion = jsonObject.getInt("version");
                    forceUpdate = jsonObject.getBoolean("force_update");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Example: installed versionCode 10 and a reply of {"version":12,"force_update":true}
            // give 10 < 12, so the forced dialog appears with no Later button; a reply version of
            // 10 or lower opens BaseActivity.
            if (currentVersion < latestVersion) {
                showUpdateDialog(forceUpdate);
            } else {
                goToBaseActivity();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // One check is enough: later connectivity broadcasts must not start another.
            if (receiverRegistered) {
                receiverRegistered = false;
                getApplicationContext().unregisterReceiver(connectivityReceiver);
            }
            // Shown after any unregistering, and closed in onPostExecute.
            showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        // Must only run after showProgressDialog has created the dialog; otherwise the field is
        // still null.
        progressDialog.dismiss();
    }

}
