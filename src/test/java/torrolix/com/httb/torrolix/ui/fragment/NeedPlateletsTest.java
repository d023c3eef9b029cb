/*
 * Checks the need-platelets tab: the city list comes from the server with Delhi first, the call
 * row unlocks only when the terms box is ticked, and the call goes to the chosen city's number. It
 * also checks that an unreachable server ends with an error toast and no progress left, and that
 * recreating the activity while the list request is held back leaves a new screen that loads its
 * own list. The shared server is taken down only inside try blocks and brought back in finally, so
 * later tests see it up.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.server;
import static torrolix.com.httb.torrolix.AppDriver.shown;
import static torrolix.com.httb.torrolix.AppDriver.waitFor;
import static torrolix.com.httb.torrolix.AppDriver.waitForProgress;
import static torrolix.com.httb.torrolix.AppDriver.waitForToast;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import torrolix.com.httb.torrolix.AppDriver;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class NeedPlateletsTest {

    @Test
    public void callsTheChosenCitysHelpline() {
        // Granted up front so the confirmed call starts ACTION_CALL at once instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BaseActivity main = launchMain();
        click(main.findViewById(R.id.bottom_layout), R.id.ll_need_platelets);
        View screen = shown(main, NeedPlateletsFragment.class).getView();
        Spinner cities = screen.findViewById(R.id.spinner_location);
        waitFor(() -> cities.getAdapter() != null);
        assertEquals("Delhi", cities.getAdapter().getItem(0));

        View callRow = screen.findViewById(R.id.ll_make_call);
        // Before the box is ticked the call row ignores taps.
        assertFalse(callRow.isClickable());
        ((CheckBox) screen.findViewById(R.id.cb_terms_conditions)).setChecked(true);
        assertEquals(1f, callRow.getAlpha(), 0);

        // The number dialed follows the city chosen in the spinner, here Mumbai instead of the
        // default Delhi.
        RegisterTest.pick(screen, R.id.spinner_location, "Mumbai");
        callRow.performClick();
        DonateTest.answerYes();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02224567890", call.getDataString());
    }

    @Test
    public void unreachableServerEndsTheProgress() {
        BaseActivity main = launchMain();
        // Taken down after launch, so only the request the tab makes fails.
        server.setDown(true);
        try {
            AppDriver.tap(main.findViewById(R.id.ll_need_platelets));
            shown(main, NeedPlateletsFragment.class);
            waitForToast("Something went wrong ! Please try again after some time ");
            // The progress must end after the failure toast, so the screen is not left waiting.
            waitForProgress();
        } finally {
            // Restored even if an assertion fails, so later tests reach the server.
            server.setDown(false);
        }
    }

    /** The phone is turned while the list downloads: the old screen's answer is let go, the new screen works. */
    @Test
    public void turningThePhoneWhileTheListLoads() {
        // setup takes the activity through create, start and resume so it is on screen before the
        // tap.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        // Held tasks stay queued until release runs, so the tab's request cannot finish before
        // recreate replaces the activity.
        Runnable release = AppDriver.holdTasks();
        AppDriver.tap(controller.get().findViewById(R.id.ll_need_platelets));
        controller.recreate();
        // The old screen's request completes only after its activity is gone; the test then needs
        // no crash from it.
        release.run();
        BaseActivity turned = controller.get();
        // The new activity is a different instance, so its tab is tapped again and must load the
        // list by itself.
        AppDriver.tap(turned.findViewById(R.id.ll_need_platelets));
        Spinner cities = shown(turned, NeedPlateletsFragment.class).getView().findViewById(R.id.spinner_location);
        waitFor(() -> cities.getAdapter() != null);
        assertEquals("Delhi", cities.getAdapter().getItem(0));
    }
}
