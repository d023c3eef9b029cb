/*
 * Runs the app's main screen: it colours the status bar on Lollipop and later, inflates the base
 * layout, stores its views in static fields, installs the drawer toggle and the navigation drawer
 * fragment, and then opens the threat map if the stored "is_user_registered" flag is true, or the
 * donate screen if not. Taps on the menu button and the four bottom tabs all go through onClick,
 * which swaps the fragment in base_container and recolours the tab labels and icons. The static
 * highlight methods and the progress dialog methods act on the views and context saved by the most
 * recent initViews call, so they need onCreate to have run first. Leaving the screen takes two
 * back presses within two seconds.
 */
package torrolix.com.httb.torrolix.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.fragment.DonatePlateletsFragment;
import torrolix.com.httb.torrolix.ui.fragment.MedicalHelplineFragment;
import torrolix.com.httb.torrolix.ui.fragment.NavDrawerFragment;
import torrolix.com.httb.torrolix.ui.fragment.NeedPlateletsFragment;
import torrolix.com.httb.torrolix.ui.fragment.ThreatMapFragment;
import torrolix.com.httb.torrolix.util.FragmentHelper;
import torrolix.com.httb.torrolix.util.PreferencesManager;

/**
 * The base activity of the application that has the drawer layout
 * and holds container for new fragments.
 */
public class BaseActivity extends GcmRegistrationActivity implements View.OnClickListener {

    /**
     * Public and static, so code can reach these views without an activity instance; each onCreate
     * overwrites them with the newest activity's views.
     */
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    public static LinearLayout menuButton;
    private LinearLayout threatMapLayout;
    private LinearLayout helplineLayout;
    private LinearLayout donatePlateletLayout;
    private LinearLayout needPlateletsLayout;
    /**
     * Holds only the dialog from the latest showProgressDialog call, and dismissProgressDialog
     * acts on that one alone.
     */
    public static Dialog progressDialog;
    public static TextView progressText;

    public static TextView threatMapText;
    public static TextView helplineText;
    public static TextView donatePlateletText;
    public static TextView needPlateletsText;
    public static ImageView threatMapIcon;
    public static ImageView helplineIcon;
    public static ImageView donatePlateletIcon;
    public static ImageView needPlateletsIcon;
    public static TextView headerText;
    /**
     * Set to this activity in initViews; the static highlight methods load colours and drawables
     * through it.
     */
    public static Context appContext;
    public static ProgressBar progressBar;
    /**
     * True for two seconds after a first back press; see onBackPressed.
     */
    boolean backPressedOnce = false;
    public static LinearLayout bottomLayout;

    /**
     * Builds a new full-screen dialog on every call. Its window background is transparent, so only
     * the custom_progress_bar content shows. It cannot be cancelled, so back does not close it,
     * and it must be closed with dismissProgressDialog. progressText points at its label, so
     * callers can change the message while it shows.
     */
    public static void showProgressDialog(Context context) {
        progressDialog = new Dialog(context, android.R.style.Theme_Black);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.custom_progress_bar);
        progressDialog.setCancelable(false);
        progressText = (TextView) progressDialog.findViewById(R.id.tv_progress_text);

        progressDialog.show();
    }

    /**
     * Must follow a showProgressDialog call, because progressDialog stays null until the first
     * one.
     */
    public static void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21. It takes effect only when the
        // translucent-status flag is cleared and the window draws its own system bar backgrounds,
        // which the next two lines arrange. Older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.my_statusbar_color));
        }
        // The layout must be set before initViews, because every findViewById there looks inside
        // it.
        setContentView(R.layout.activity_base);
        initViews();
        setupDrawerFragment();
        // A registered user lands on the threat map, which also highlights that tab and sets its
        // header. Anyone else gets the donate fragment, with the donate header that initViews
        // already set and the tab colours the layout defines.
        if (PreferencesManager.getInstance(getApplicationContext()).getBoolean("is_user_registered")) {
            showThreatMapFragment();
        } else {
            showDonateFragment();
        }
    }

    /**
     * Initializes {@link BaseActivity} views
     */
    private void initViews() {
        // Static methods such as highlightDonateTab read resources through this, so it must be set
        // before any of them run.
        appContext = this;
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        threatMapLayout = (LinearLayout) findViewById(R.id.ll_threat_map);
        helplineLayout = (LinearLayout) findViewById(R.id.ll_medical_helpline);
        donatePlateletLayout = (LinearLayout) findViewById(R.id.ll_donate_platelet);
        needPlateletsLayout = (LinearLayout) findViewById(R.id.ll_need_platelets);
        threatMapText = (TextView) findViewById(R.id.tv_threat_map);
        helplineText = (TextView) findViewById(R.id.tv_medical_helpline);
        donatePlateletText = (TextView) findViewById(R.id.tv_donate_platelet);
        needPlateletsText = (TextView) findViewById(R.id.tv_need_platelets);
        threatMapIcon = (ImageView) findViewById(R.id.iv_threat_map);
        helplineIcon = (ImageView) findViewById(R.id.iv_medical_helpline);
        donatePlateletIcon = (ImageView) findViewById(R.id.iv_donate_platelet);
        needPlateletsIcon = (ImageView) findViewById(R.id.iv_need_platelets);
        threatMapLayout.setOnClickListener(this);
        helplineLayout.setOnClickListener(this);
        donatePlateletLayout.setOnClickListener(this);
        needPlateletsLayout.setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.tv_header);
        // Starting header. showThreatMapFragment replaces it through selectThreatMapTab when the
        // registered path is taken.
        headerText.setText(getResources().getString(R.string.donate_platelets_tag));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuButton = (LinearLayout) findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Must follow the drawerLayout lookup above, since the toggle attaches itself to that
        // layout.
        setupDrawerToggle();
    }

    /**
     * Creates the drawer toggle and sets it as the drawer layout's listener.
     */
    private void setupDrawerToggle() {
        // Both accessibility strings, for open and for close, use the app name.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks the activity to rebuild its options menu whenever the drawer opens or
                // closes, so menu items can follow the drawer state.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Registers the toggle as the drawer's listener, so the two callbacks above run on every
        // open and close.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void setupDrawerFragment() {
        // The drawer fragment goes into drawer_container, not base_container, so tab switches
        // never touch it. It is tagged with its class name.
        FragmentHelper.addFragment(R.id.drawer_container, new NavDrawerFragment(getApplicationContext()), getSupportFragmentManager(), NavDrawerFragment.class.getName());
    }

    /**
     * Hides the soft keyboard if a view currently has focus.
     */
    public void hideKeyboard() {
        // With no focused view there is no window token to pass and no keyboard to hide, so
        // nothing happens. The flags argument 0 asks for no special hide behaviour.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Loads {@link DonatePlateletsFragment}
     */
    public void showDonateFragment() {
        // Puts the donate screen in base_container, tagged with its class name. It does not
        // recolour tabs; onClick and the static highlight methods handle that.
        FragmentHelper.addFragment(R.id.base_container, new DonatePlateletsFragment(), getSupportFragmentManager(), DonatePlateletsFragment.class.getName());
    }

    /**
     * Loads {@link ThreatMapFragment}
     */
    public void showThreatMapFragment() {
        // Puts the threat map in base_container and then highlights its tab and sets its header,
        // so both callers (onCreate and the tab tap) get a matching header.
        FragmentHelper.addFragment(R.id.base_container, new ThreatMapFragment(), getSupportFragmentManager(), ThreatMapFragment.class.getName());
        selectThreatMapTab();
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set goes to the default back handling. Example: a
        // press at 0 s shows the toast, and a press at 1.5 s exits. A press at 2.5 s instead finds
        // the flag cleared and shows the toast again.
        if (backPressedOnce){
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the calling thread's looper, here the main thread, so the reset
        // runs there 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // The ids come from the listeners set in initViews: the menu button and the four tab
        // layouts.
        switch (v.getId()){
            case R.id.iv_menu:
                // Closes the soft keyboard before the drawer slides in, so it does not stay over
                // the drawer.
                hideKeyboard();
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.ll_threat_map:
                // From here the whole window ignores touch events, so more taps cannot start
                // another switch. The flag stays set until something clears it.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                showThreatMapFragment();
                // selectThreatMapTab inside showThreatMapFragment has already reset the helpline
                // label and set the header. These lines also reset the need-platelets label and
                // icon, so every tab ends up in a defined state.
                threatMapText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
                needPlateletsText.setTextColor(getResources().getColor(R.color.white));
                donatePlateletText.setTextColor(getResources().getColor(R.color.white));
                threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_active));
                donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_normal));
                needPlateletsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_need_platelets_normal));
                break;
            case R.id.ll_medical_helpline:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // The helpline label turns yellow, and the other three labels and icons are set to
                // their normal look.
                showHelplineFragment();
                helplineText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
                needPlateletsText.setTextColor(getResources().getColor(R.color.white));
                threatMapText.setTextColor(getResources().getColor(R.color.white));
                donatePlateletText.setTextColor(getResources().getColor(R.color.white));
                threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_normal));
                needPlateletsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_need_platelets_normal));
                donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_normal));
                break;
            case R.id.ll_donate_platelet:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Shows the donate screen, then marks the donate tab active and the others normal.
                // The header text is not changed here.
                showDonateFragment();
                donatePlateletText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
                helplineText.setTextColor(getResources().getColor(R.color.white));
                threatMapText.setTextColor(getResources().getColor(R.color.white));
                needPlateletsText.setTextColor(getResources().getColor(R.color.white));
                threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_normal));
                needPlateletsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_need_platelets_normal));
                donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_active));
                break;
            case R.id.ll_need_platelets:
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Shows the need-platelets screen and marks its label and icon active, with the
                // rest normal.
                showNeedPlateletsFragment();
                needPlateletsText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
                helplineText.setTextColor(getResources().getColor(R.color.white));
                threatMapText.setTextColor(getResources().getColor(R.color.white));
                donatePlateletText.setTextColor(getResources().getColor(R.color.white));
                threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_normal));
                needPlateletsIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_need_platelets_active));
                donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_normal));
                break;
        }
    }

    /**
     * Swaps in the helpline screen, tagged with its class name, without changing any tab colours.
     */
    public void showHelplineFragment() {
        FragmentHelper.addFragment(R.id.base_container, new MedicalHelplineFragment(), getSupportFragmentManager(),
                MedicalHelplineFragment.class.getName());
    }

    /**
     * Swaps in the need-platelets screen, tagged with its class name, and leaves tab highlighting
     * to the caller.
     */
    public void showNeedPlateletsFragment() {
        FragmentHelper.addFragment(R.id.base_container, new NeedPlateletsFragment(), getSupportFragmentManager(),
                NeedPlateletsFragment.class.getName());
    }

    /**
     * Unlike highlightThreatMapTab, this also sets the header text and leaves the need-platelets
     * tab as it is.
     */
    public void selectThreatMapTab() {
        // Reached through showThreatMapFragment, so both the start-up path and the threat map tab
        // run it.
        threatMapText.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
        helplineText.setTextColor(getResources().getColor(R.color.white));
        donatePlateletText.setTextColor(getResources().getColor(R.color.white));
        threatMapIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_threatmap_active));
        helplineIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_medicalhelp_normal));
        donatePlateletIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_donatepl_normal));
        headerText.setText(getString(R.string.threat_map_tag));
    }

    /**
     * The static highlight methods change only tab colours and icons, not the header or the shown
     * fragment. Each resets the helpline label, which only a helpline tab tap highlights.
     */
    public static void highlightDonateTab() {
        // All static highlight methods read appContext and the static views, so they throw
        // NullPointerException if called before any BaseActivity has run initViews.
        helplineText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapText.setTextColor(appContext.getResources().getColor(R.color.white));
        needPlateletsText.setTextColor(appContext.getResources().getColor(R.color.white));
        donatePlateletText.setTextColor(appContext.getResources().getColor(R.color.yellow_FFCB05));
        threatMapIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_threatmap_normal));
        needPlateletsIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_need_platelets_normal));
        donatePlateletIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_donatepl_active));
    }

    /**
     * Follows the same steps as highlightDonateTab, with need-platelets as the only yellow label
     * and active icon.
     */
    public static void highlightNeedPlateletsTab() {
        helplineText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapText.setTextColor(appContext.getResources().getColor(R.color.white));
        needPlateletsText.setTextColor(appContext.getResources().getColor(R.color.yellow_FFCB05));
        donatePlateletText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_threatmap_normal));
        needPlateletsIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_need_platelets_active));
        donatePlateletIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_donatepl_normal));

    }

    /**
     * Makes the threat map label yellow and its icon active, and sets the other three labels and
     * two icons to normal. The header is not touched.
     */
    public static void highlightThreatMapTab() {
        helplineText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapText.setTextColor(appContext.getResources().getColor(R.color.yellow_FFCB05));
        needPlateletsText.setTextColor(appContext.getResources().getColor(R.color.white));
        donatePlateletText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_threatmap_active));
        needPlateletsIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_need_platelets_normal));
        donatePlateletIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_donatepl_normal));
    }

    /**
     * Resets every tab to its normal look.
     */
    public static void highlightNoTab() {
        // Covers all four labels but only three icons; helplineIcon keeps whatever image it
        // already shows.
        helplineText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapText.setTextColor(appContext.getResources().getColor(R.color.white));
        needPlateletsText.setTextColor(appContext.getResources().getColor(R.color.white));
        donatePlateletText.setTextColor(appContext.getResources().getColor(R.color.white));
        threatMapIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_threatmap_normal));
        needPlateletsIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_need_platelets_normal));
        donatePlateletIcon.setImageDrawable(appContext.getResources().getDrawable(R.drawable.icn_donatepl_normal));
    }

}
