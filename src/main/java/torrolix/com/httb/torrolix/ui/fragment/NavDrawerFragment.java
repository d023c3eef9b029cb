/*
 * Provides the navigation drawer menu. Each menu row maps in onClick to a Runnable that is posted
 * with a 250 ms delay just before the drawer closes; share and know-hit act at once instead.
 * Navigation adds the chosen fragment to base_container through the manager holding this drawer,
 * and tab highlighting goes through static BaseActivity methods. The notification switch is stored
 * as a boolean in the "notification_status" preferences file. It defaults to on when the shared
 * launch counter is 0 and otherwise shows the stored value.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.FragmentHelper;
import torrolix.com.httb.torrolix.util.PreferencesManager;

/**
 * Navigation drawer fragment menu list.
 */
public class NavDrawerFragment extends BaseMenuFragment implements View.OnClickListener {

    /**
     * Every row in this group is clicked through this fragment's onClick.
     */
    private LinearLayout homeLayout, donatePlateletsLayout, needPlateletsLayout,
            moreAboutLayout, threatMapLayout, medicalHelplineLayout,
            shareLayout, staySafeLayout, knowAboutMachcharLayout, howItWorksLayout, knowHitLayout, termsLayout;
    /**
     * The delay in milliseconds between a row tap and running its navigation Runnable.
     */
    private int navDelayMs = 250;
    private Context context;
    private SwitchCompat notificationSwitch;
    private LinearLayoutManager layoutManager;

    public NavDrawerFragment() {

    }

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so context and
     * layoutManager are then null. shareText and the header updates in onClick therefore use the
     * fragment's own host.
     */
    @SuppressLint("ValidFragment")
    public NavDrawerFragment(Context context) {
        this.context = context;
        this.layoutManager = new LinearLayoutManager(this.context);
    }

    /**
     * Share text to other apps.
     *
     * @param subject     - subject line.
     * @param description - description.
     */
    private void shareText(String subject, String description) {

        // Uses the fragment's own startActivity, so it needs the fragment attached but not the
        // context field. Both intents carry FLAG_ACTIVITY_NEW_TASK.
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        textIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        textIntent.putExtra(Intent.EXTRA_TEXT, description);
        Intent chooser = Intent.createChooser(textIntent, "Share");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_drawer, container, false);

        notificationSwitch = view.findViewById(R.id.notification_switch);
        homeLayout = view.findViewById(R.id.ll_home);
        donatePlateletsLayout = view.findViewById(R.id.ll_donate_platelets);
        needPlateletsLayout = view.findViewById(R.id.ll_need_platelets);
        moreAboutLayout = view.findViewById(R.id.ll_more_about_platelet_donation);
        threatMapLayout = view.findViewById(R.id.ll_threat_map);
        medicalHelplineLayout = view.findViewById(R.id.ll_medical_helpline);
        shareLayout = view.findViewById(R.id.ll_share);
        staySafeLayout = view.findViewById(R.id.ll_stay_safe);
        knowAboutMachcharLayout = view.findViewById(R.id.ll_know_about_machchar);
        howItWorksLayout = view.findViewById(R.id.ll_how_it_works);
        knowHitLayout = view.findViewById(R.id.ll_know_hit);
        termsLayout = view.findViewById(R.id.ll_t_c);

        // Only the rows get listeners here. The notification switch gets its listener later, in
        // onActivityCreated.
        homeLayout.setOnClickListener(this);
        donatePlateletsLayout.setOnClickListener(this);
        needPlateletsLayout.setOnClickListener(this);
        moreAboutLayout.setOnClickListener(this);
        threatMapLayout.setOnClickListener(this);
        medicalHelplineLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        staySafeLayout.setOnClickListener(this);
        knowAboutMachcharLayout.setOnClickListener(this);
        howItWorksLayout.setOnClickListener(this);
        knowHitLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        return view;
    }

    /**
     * Save notification status to preference.
     *
     * @param isEnabled - notification status.
     */
    public void saveNotificationStatus(boolean isEnabled) {
        // Stored in the "notification_status" preferences file, which GCMIntentService reads.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("notification_status", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isNotificationEnabled sees the new value immediately.
        SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
        sharedPreferencesEdit.putBoolean("notification_status", isEnabled);
        sharedPreferencesEdit.apply();
    }

    /**
     * Opens up more about platelet donation screen.
     */
    public void openMoreAbout() {
        // This and the other open methods add to getFragmentManager(), the manager that holds this
        // drawer fragment, all under base_container.
        FragmentHelper.addFragment(R.id.base_container, new PlateletAboutFragment(),
                getFragmentManager(), PlateletAboutFragment.class.getName());
    }

    /**
     * Opens up stay safe info screen.
     */
    public void openStaySafe() {
        FragmentHelper.addFragment(R.id.base_container, new StaySafeFragment(),
                getFragmentManager(), StaySafeFragment.class.getName());
    }

    /**
     * Opens up info about machchar screen.
     */
    public void openKnowMachchar() {
        FragmentHelper.addFragment(R.id.base_container, new KnowAboutMachcharFragment(),
                getFragmentManager(), KnowAboutMachcharFragment.class.getName());
    }

    /**
     * Opens up know hit screen.
     */
    public void openKnowHit() {
        FragmentHelper.addFragment(R.id.base_container, new KnowHitFragment(),
                getFragmentManager(), KnowHitFragment.class.getName());
    }

    /**
     * Opens up donate platelet screen.
     */
    public void openDonatePlatelets() {
        FragmentHelper.addFragment(R.id.base_container, new DonatePlateletsFragment(),
                getFragmentManager(), DonatePlateletsFragment.class.getName());
    }

    /**
     * Opens up medical helpline screen.
     */
    public void openMedicalHelpline() {
        FragmentHelper.addFragment(R.id.base_container, new MedicalHelplineFragment(),
                getFragmentManager(), MedicalHelplineFragment.class.getName());
    }

    /**
     * Opens up threat map screen.
     */
    public void openThreatMap() {
        FragmentHelper.addFragment(R.id.base_container, new ThreatMapFragment(),
                getFragmentManager(), ThreatMapFragment.class.getName());
    }

    /**
     * Open how it works screen.
     */
    public void openHowItWorks() {
        FragmentHelper.addFragment(R.id.base_container, new HowItWorksFragment(),
                getFragmentManager(), HowItWorksFragment.class.getName());
    }

    /**
     * Open terms and conditions screen.
     */
    public void openTermsConditions() {

        FragmentHelper.addFragment(R.id.base_container, new TermsFragment(),
                getFragmentManager(), TermsFragment.class.getName());
    }

    /*
     * Open need platelets screen.
     */
    public void openNeedPlatelets() {

        FragmentHelper.addFragment(R.id.base_container, new NeedPlateletsFragment(),
                getFragmentManager(), NeedPlateletsFragment.class.getName());
    }

    /**
     * Gets a flag from preference.
     *
     * @param key - preference key.
     * @return - true or false.
     */
    public boolean isNotificationEnabled(String key) {
        // Returns false when the key has never been written, for example before the first save.
        return getActivity().getSharedPreferences("notification_status", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A counter of 0 turns the switch on and saves true. Any other value shows the stored
        // flag, which is false if nothing was ever saved. This class only reads the counter and
        // never writes it.
        int launchCount = PreferencesManager.getInstance(getContext()).getInt("app_launch_count");
        if (launchCount == 0) {
            notificationSwitch.setChecked(true);
            saveNotificationStatus(true);
        } else {
            boolean serviceEnabled = isNotificationEnabled("notification_status");
            notificationSwitch.setChecked(serviceEnabled);
        }

        // The listener is attached after the initial setChecked calls, so those programmatic
        // changes do not trigger a save; the first-launch save is made explicitly above.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches amount to saving the new checked state, so every toggle is
                // persisted at once.
                if (compoundButton.isChecked()) {
                    saveNotificationStatus(true);

                } else {
                    saveNotificationStatus(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The Handler binds to the looper of the calling thread, which is the main thread for a
        // click, so the Runnable runs there.
        Handler handler = new Handler();
        Runnable r = null;
        switch (v.getId()) {
            case R.id.ll_home:
                r = new Runnable() {
                    @Override
                    public void run() {
                        // Home writes true to is_from_menu and then branches on is_user_registered
                        // alone: registered users get the threat map, and everyone else gets the
                        // donate screen.
                        PreferencesManager.getInstance(getContext()).putBoolean("is_from_menu", true);
                        if (PreferencesManager.getInstance(getContext()).getBoolean("is_user_registered")) {
                            BaseActivity.highlightThreatMapTab();
                            openThreatMap();
                        } else {
                            BaseActivity.highlightDonateTab();
                            openDonatePlatelets();
                        }
                    }
                };
                break;

            case R.id.ll_donate_platelets:
                r = new Runnable() {
                    @Override
                    public void run() {
                        // Writes false to is_from_menu, unlike the home entry, before opening the
                        // donate screen.
                        PreferencesManager.getInstance(getContext()).putBoolean("is_from_menu", false);
                        BaseActivity.highlightDonateTab();
                        openDonatePlatelets();
                    }
                };
                break;

            case R.id.ll_need_platelets:
                r = new Runnable() {
                    @Override
                    public void run() {
                        // The screen is added first, and then the tab highlight and header text
                        // are set.
                        openNeedPlatelets();
                        BaseActivity.highlightNeedPlateletsTab();
                        BaseActivity.headerText.setText(getString(R.string.need_platelets));
                    }
                };
                break;

            case R.id.ll_more_about_platelet_donation:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightNoTab();
                        openMoreAbout();
                    }
                };
                break;

            case R.id.ll_threat_map:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightThreatMapTab();
                        openThreatMap();
                    }
                };
                break;

            case R.id.ll_medical_helpline:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightNoTab();
                        openMedicalHelpline();
                        // The header string is set after the helpline fragment has been added.
                        BaseActivity.headerText.setText(getString(R.string.medical_helpline_tag));
                    }
                };
                break;

            case R.id.ll_share:
                // Share runs at once and returns before the delayed post and the drawer close, so
                // the drawer stays open behind the chooser.
                String subject = "Register as a Platelet Donor, Save Lives of Dengue Patients!";
                String text = "Hi, you can now register as a Platelet Donor to save lives of Dengue patients!" +
                        " Click here to register now!  " + AppUtils.registerDonorUrl;

                shareText(subject, text);
                return;

            case R.id.ll_stay_safe:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightNoTab();
                        openStaySafe();
                    }
                };
                break;

            case R.id.ll_know_about_machchar:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightNoTab();
                        openKnowMachchar();
                    }
                };
                break;

            case R.id.ll_how_it_works:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightNoTab();
                        openHowItWorks();
                    }
                };
                break;

            case R.id.ll_know_hit:
                // Know-hit closes the drawer and opens its screen immediately, without the delay.
                BaseActivity.drawerLayout.closeDrawer(Gravity.START);
                BaseActivity.highlightNoTab();
                openKnowHit();
                return;

            case R.id.ll_t_c:
                r = new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.highlightNoTab();
                        openTermsConditions();
                    }
                };
                break;

            default:
                // Unknown ids return here, so r is never null when it reaches postDelayed.
                return;
        }

        // The Runnable is queued before the drawer close begins. About 250 ms later it runs on the
        // main thread, after the close has started.
        handler.postDelayed(r, navDelayMs);
        BaseActivity.drawerLayout.closeDrawer(Gravity.START);
    }
}
