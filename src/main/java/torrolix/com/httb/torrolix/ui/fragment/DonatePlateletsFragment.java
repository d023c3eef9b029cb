/*
 * Builds the donate-platelets screen and picks one of three states from stored preference flags
 * when its view is created: it forwards to OTP verification, shows the registered layout, or shows
 * the pre-registration layout. Every click goes through the single onClick switch, which routes to
 * sharing, registration, the threat map, the info and terms screens, or a confirmed helpline call.
 * The terms checkbox gates the call row by dimming it and turning off its clicks. The class writes
 * straight into static header, tab text and icon views held by BaseActivity, so those must exist
 * before onCreateView and onActivityCreated run. onActivityCreated shows the guide dialog only
 * while the shared launch counter preference is 0, and then sets it to 1.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.CallStateListener;
import torrolix.com.httb.torrolix.util.FragmentHelper;
import torrolix.com.httb.torrolix.util.PreferencesManager;

/**
 * Donate platelets menu screen.
 */
public class DonatePlateletsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button registerButton;
    private TextView knowMoreText;
    private Button shareButton;
    /**
     * Cached from getContext() in onCreateView. shareText, resetMenuStyles and highlightThreatMap
     * read it, so they depend on onCreateView having run first.
     */
    private Context context;
    private Button okButton;
    /**
     * In the registered and unregistered states exactly one of these two is made visible. The OTP
     * state leaves both as the layout defines them.
     */
    private ScrollView beforeRegisterLayout, afterRegisterLayout;
    private TextView termsText;
    private CheckBox termsCheckBox;
    private Button callButton;
    /**
     * The row that starts the helpline call. Its alpha and clickability follow the terms checkbox,
     * through the initial check in onCreateView and then through onCheckedChanged.
     */
    private LinearLayout makeCallLayout;

    public DonatePlateletsFragment() {

    }

    /**
     * Share text with link to other apps.
     *
     * @param subject - subject line.
     * @param text    - text.
     */
    private void shareText(String subject, String text) {

        // Both this intent and the chooser carry FLAG_ACTIVITY_NEW_TASK, and the chooser is
        // started through the cached context rather than the fragment's own startActivity.
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        textIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick a target app each time and is titled "Share".
        Intent chooser = Intent.createChooser(textIntent, "Share");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_donate_platelets, container, false);

        context = this.getContext();
        shareButton = view.findViewById(R.id.btn_share);
        okButton = view.findViewById(R.id.btn_ok);
        registerButton = view.findViewById(R.id.btn_register);
        knowMoreText = view.findViewById(R.id.tv_know_more_about);
        beforeRegisterLayout = view.findViewById(R.id.ll_before_register_layout);
        afterRegisterLayout = view.findViewById(R.id.ll_after_register_layout);
        termsText = view.findViewById(R.id.tv_terms_conditions);
        termsCheckBox = view.findViewById(R.id.cb_terms_conditions);
        callButton = view.findViewById(R.id.btn_call_helpline);
        makeCallLayout = view.findViewById(R.id.ll_make_call);
        // The HTML yields a grey lead-in and a blue, underlined run. The SPANNABLE buffer type
        // keeps those spans on the TextView.
        termsText.setText(Html.fromHtml("<font color='#6D6D6D'>I Accept the </font>" + "<font color='#0000ff'><u>Terms &amp;<u> Conditions</font>"),
                TextView.BufferType.SPANNABLE);

        // The OTP flag is tested first and wins over everything else. For example, a registered
        // user in the current session whose is_user_in_otp_screen is still true gets the OTP
        // screen. The registered layout needs both is_user_registered and is_current_session to be
        // true, so a registered user outside the current session falls through to the
        // pre-registration layout.
        if (PreferencesManager.getInstance(getContext()).getBoolean("is_user_in_otp_screen")) {
            BaseActivity.headerText.setText("VERIFICATION");
            BaseActivity.headerText.setVisibility(View.VISIBLE);
            // Adds VerifyOtpFragment over base_container. This fragment's view is still built and
            // returned underneath it.
            openOtpScreen();
        } else if (PreferencesManager.getInstance(getContext()).getBoolean("is_user_registered")
                && PreferencesManager.getInstance(getContext()).getBoolean("is_current_session")) {
            BaseActivity.headerText.setVisibility(View.GONE);
            afterRegisterLayout.setVisibility(View.VISIBLE);
            beforeRegisterLayout.setVisibility(View.GONE);
            // The know-more link is hidden only in the registered state; the other two states
            // leave it visible.
            knowMoreText.setVisibility(View.GONE);

        } else {
            BaseActivity.headerText.setText("DONATE PLATELETS");
            BaseActivity.headerText.setVisibility(View.VISIBLE);
            afterRegisterLayout.setVisibility(View.GONE);
            beforeRegisterLayout.setVisibility(View.VISIBLE);
        }

        // All seven listeners are this fragment, so the clicks land in onClick and the checkbox
        // change lands in onCheckedChanged.
        termsCheckBox.setOnCheckedChangeListener(this);
        registerButton.setOnClickListener(this);
        knowMoreText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        termsText.setOnClickListener(this);
        makeCallLayout.setOnClickListener(this);

        // Applies the checkbox gate once at creation. An unchecked box gives a call row at half
        // opacity that ignores taps. A box that starts checked leaves the row as the layout
        // defines it.
        if (!termsCheckBox.isChecked()) {
            makeCallLayout.setAlpha(0.5f);
            makeCallLayout.setClickable(false);
        }
        return view;
    }

    /**
     * Show how it works dialog.
     */
    public void showHowItWorksDialog() {

        // requestFeature has to come before setContentView, because Android rejects window
        // features requested after content has been added.
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_how_it_works_guide_layout);
        // A transparent window background combined with a MATCH_PARENT size lets the dialog layout
        // draw the whole screen itself.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back presses and outside touches do not close the dialog; only the okay and close
        // buttons below call dismiss.
        dialog.setCancelable(false);
        Button btnDismiss = dialog.findViewById(R.id.btn_okay);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView btnClose = dialog.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Open terms and conditions screen.
     */
    public void openTermsConditions() {
        // Resets all tabs to their normal style before adding the terms screen. Unlike the other
        // open methods, it adds to the manager returned by getFragmentManager() instead of the
        // activity's support manager.
        resetMenuStylesFromActivity();

        FragmentHelper.addFragment(R.id.base_container, new TermsFragment(),
                getFragmentManager(), TermsFragment.class.getName());
    }

    /**
     * Open threat map screen.
     */
    public void openThreatMap() {
        // Does not touch the tabs; onClick calls highlightThreatMap before this for the OK button.
        FragmentHelper.addFragment(R.id.base_container, new ThreatMapFragment(),
                getActivity().getSupportFragmentManager(), ThreatMapFragment.class.getName());
    }

    /**
     * Opens up register screen.
     */
    public void openRegister() {
        FragmentHelper.addFragment(R.id.base_container, new RegisterFragment(),
                getActivity().getSupportFragmentManager(), RegisterFragment.class.getName());
    }

    /**
     * Opens up know more info screen.
     */
    public void openKnowMore() {
        // Clears every tab highlight first, since the about screen belongs to none of the three
        // tabs.
        resetMenuStyles();

        FragmentHelper.addFragment(R.id.base_container, new PlateletAboutFragment(),
                getActivity().getSupportFragmentManager(), PlateletAboutFragment.class.getName());

    }

    /**
     * Reset menu texts and icon styles.
     */
    public void resetMenuStyles() {
        // Sets all three tab labels to white and all three icons to their normal drawables, with
        // resources read through the cached context.
        BaseActivity.threatMapText.setTextColor(context.getResources().getColor(R.color.white));
        BaseActivity.helplineText.setTextColor(context.getResources().getColor(R.color.white));
        BaseActivity.donatePlateletText.setTextColor(context.getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_threatmap_normal));
        BaseActivity.helplineIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_donatepl_normal));
    }


    /**
     * Does the same resets as resetMenuStyles, but resolves resources through getContext() on each
     * call, so the fragment must be attached to a host.
     */
    private void resetMenuStylesFromActivity() {
        BaseActivity.threatMapText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.helplineText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.donatePlateletText.setTextColor(getContext().getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_threatmap_normal));
        BaseActivity.helplineIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icn_donatepl_normal));
    }

    /**
     * Highlight threat map tab.
     */
    public void highlightThreatMap() {
        // Only the threat map tab turns yellow with its active icon; the other two tabs get white
        // text and normal icons. The header then takes the threat map string.
        BaseActivity.threatMapText.setTextColor(context.getResources().getColor(R.color.yellow_FFCB05));
        BaseActivity.helplineText.setTextColor(context.getResources().getColor(R.color.white));
        BaseActivity.donatePlateletText.setTextColor(context.getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_threatmap_active));
        BaseActivity.helplineIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_donatepl_normal));
        BaseActivity.headerText.setText(context.getString(R.string.threat_map_tag));
    }

    /**
     * Shows a confirmation dialog before calling.
     */
    public void confirmCall() {
        // YES calls callNumber, and the dialog closes by the standard AlertDialog button
        // behaviour. NO cancels the dialog. Nothing is dialled unless YES is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("");
        builder.setMessage("Are you sure you want to make a call?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callNumber("5550100100");
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Makes a call over mobile network.
     *
     * @param number - number to make call.
     */
    private void callNumber(String number) {
        // Each invocation creates and registers a fresh CallStateListener for call-state changes,
        // before the permission check, so the registration happens whether or not a call then
        // starts.
        CallStateListener phoneStateListener = new CallStateListener(getContext());
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // With CALL_PHONE granted, ACTION_CALL places the call directly instead of opening the
        // dialer. Without it, the method only requests the permission with request code 1 and
        // returns, and this class does not retry the call after a grant.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(callIntent);
        } else {
            // The cast needs the fragment's context to be an Activity; any other context type
            // throws ClassCastException here.
            ActivityCompat.requestPermissions((Activity) getContext(),
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.CALL_PHONE},
                    1);
        }
    }

    /**
     * Show verification header.
     */
    public void showVerificationHeader() {
        // Highlights the donate tab in yellow with its active icon, resets the other two tabs, and
        // sets the verification header string. It uses getResources(), so the fragment must be
        // attached.
        BaseActivity.donatePlateletText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
        BaseActivity.threatMapText.setTextColor(getResources().getColor(R.color.white));
        BaseActivity.helplineText.setTextColor(getResources().getColor(R.color.white));
        BaseActivity.threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_normal));
        BaseActivity.helplineIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        BaseActivity.donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_active));
        BaseActivity.headerText.setText(getString(R.string.verification_tag));
    }

    private void openOtpScreen() {
        // Writes false to is_from_menu, the same value the drawer's donate entry writes; the
        // drawer's home entry writes true.
        PreferencesManager.getInstance(getContext()).putBoolean("is_from_menu", false);
        showVerificationHeader();
        FragmentHelper.addFragment(R.id.base_container, new VerifyOtpFragment(),
                getActivity().getSupportFragmentManager(), VerifyOtpFragment.class.getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so in every state this header text replaces whatever text
        // onCreateView set.
        BaseActivity.headerText.setText(getString(R.string.donate_platelets_tag));
        // Clears FLAG_NOT_TOUCHABLE so the host window accepts touches again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // A counter of 0 is set to 1 and the guide dialog is shown; any other value skips the
        // dialog. NavDrawerFragment reads the same key in its own onActivityCreated, so whichever
        // of the two runs first decides the value the other one sees.
        int launchCount = PreferencesManager.getInstance(getContext()).getInt("app_launch_count");
        if (launchCount == 0) {
            PreferencesManager.getInstance(getContext()).putInt("app_launch_count", 1);
            showHowItWorksDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // compoundButton.isChecked() holds the same value as isChecked. Checked means full opacity
        // and clickable; unchecked means half opacity and no clicks.
        if (compoundButton.isChecked()) {
            makeCallLayout.setAlpha(1);
            makeCallLayout.setClickable(true);
        } else {
            makeCallLayout.setAlpha(0.5f);
            makeCallLayout.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // View ids not listed here fall out of the switch and do nothing.
        switch (v.getId()) {
            case R.id.btn_share:
                // The shared message ends with AppUtils.registerDonorUrl, so the recipient gets
                // the registration link.
                shareText("Register as a Platelet Donor, Save Lives of Dengue Patients","Hi, I just registered as a Platelet Donor to save lives of Dengue patients! Be a part of the Platelet Donor" +
                        " Community, Click to register now! " + AppUtils.registerDonorUrl);
                break;

            case R.id.btn_register:
                openRegister();
                break;

            case R.id.btn_ok:
                // The tab and header are styled first, and then the threat map fragment is added.
                highlightThreatMap();
                openThreatMap();
                break;

            case R.id.tv_know_more_about:
                openKnowMore();
                break;

            case R.id.tv_terms_conditions:
                openTermsConditions();
                break;

            case R.id.ll_make_call:
                confirmCall();
                break;
        }
    }
}
