/*
 * Checks the donate screen: which layout shows for the registration state, the guide dialog that
 * appears only until dismissed, the buttons that open the register, about and terms screens, the
 * call row gated by the terms box and the CALL_PHONE permission, the thank-you layout with share
 * and ok, and starting on the code screen while a code is pending. State is seeded through
 * PreferencesManager keys before launchMain, and the screen is built from them at launch.
 * answerYes, which confirms the latest dialog, is also used by NeedPlateletsTest.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.sharedText;
import static torrolix.com.httb.torrolix.AppDriver.shown;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {

    /**
     * Used to seed preferences and grant permissions, and through shadowOf it records the
     * activities started from the application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private View openDonate(BaseActivity main) {
        return shown(main, DonatePlateletsFragment.class).getView();
    }

    @Test
    public void notRegisteredShowsRegisterScreenAndGuideOnce() {
        View donate = openDonate(launchMain());
        assertEquals(View.VISIBLE, donate.findViewById(R.id.ll_before_register_layout).getVisibility());
        assertEquals(View.GONE, donate.findViewById(R.id.ll_after_register_layout).getVisibility());
        // An unregistered user's first launch shows the guide with an okay button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        // Clearing the recorded dialogs makes the null check below see only dialogs from the
        // second launch, which must not show the guide once okay was tapped.
        ShadowDialog.reset();
        openDonate(launchMain());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        BaseActivity main = launchMain();
        int[] buttons = {R.id.btn_register, R.id.tv_know_more_about, R.id.tv_terms_conditions};
        Class<?>[] screens = {RegisterFragment.class, PlateletAboutFragment.class, TermsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(openDonate(main), buttons[i]);
            shown(main, screens[i].asSubclass(android.support.v4.app.Fragment.class));
            torrolix.com.httb.torrolix.AppDriver.waitForProgress();
            // Each button lives on the donate screen, so the test returns there before the next
            // one.
            main.showDonateFragment();
        }
    }

    /** The call row is dimmed and unclickable until the terms box is ticked, then it calls. */
    @Test
    public void callRowWaitsForTermsThenCalls() {
        BaseActivity main = launchMain();
        View donate = openDonate(main);
        View callRow = donate.findViewById(R.id.ll_make_call);
        // A delta of 0 requires the dimmed alpha to be exactly 0.5 before the box is ticked.
        assertEquals(0.5f, callRow.getAlpha(), 0);
        assertFalse(callRow.isClickable());
        ((CheckBox) donate.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        assertEquals(1f, callRow.getAlpha(), 0);
        assertTrue(callRow.isClickable());

        // Without the permission, confirming the call asks for CALL_PHONE and starts no call.
        callRow.performClick();
        answerYes();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Draining this started activity makes the next getNextStartedActivity return the call
        // intent and not the permission request.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen

        // With the permission granted, the same tap and confirmation start ACTION_CALL directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        callRow.performClick();
        answerYes();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100100", call.getDataString());
    }

    /**
     * The latest dialog must be a support AlertDialog or the cast throws; its positive button is
     * pressed, then the looper idles with no delay so the caller's checks see what the click
     * started.
     */
    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        torrolix.com.httb.torrolix.AppDriver.idleFor(0);
    }

    @Test
    public void registeredThisSessionShowsThanksWithShareAndOk() {
        PreferencesManager.getInstance(app).putBoolean("is_user_registered", true);
        // Registered together with the current-session flag selects the thank-you layout and not
        // the register one.
        PreferencesManager.getInstance(app).putBoolean("is_current_session", true);
        BaseActivity main = launchMain();
        // A registered user starts on the threat map, so the donate screen is shown explicitly.
        main.showDonateFragment();
        View donate = openDonate(main);
        assertEquals(View.VISIBLE, donate.findViewById(R.id.ll_after_register_layout).getVisibility());
        assertEquals(View.GONE, donate.findViewById(R.id.ll_before_register_layout).getVisibility());
        click(donate, R.id.btn_share);
        assertTrue(sharedText(shadowOf(app).getNextStartedActivity()).contains("I just registered as a Platelet Donor"));
        click(donate, R.id.btn_ok);
        // Ok leaves the thank-you layout for the threat map.
        shown(main, ThreatMapFragment.class);
    }

    @Test
    public void pendingCodeOpensCodeScreen() {
        // With a code pending, launch goes straight to the code screen, titled VERIFICATION.
        PreferencesManager.getInstance(app).putBoolean("is_user_in_otp_screen", true);
        BaseActivity main = launchMain();
        shown(main, VerifyOtpFragment.class);
        assertEquals("VERIFICATION", BaseActivity.headerText.getText().toString());
    }
}
