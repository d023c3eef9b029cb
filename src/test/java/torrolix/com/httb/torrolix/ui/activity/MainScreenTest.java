/*
 * Drives the main activity under Robolectric and checks its navigation: the first screen chosen by
 * registration state, the bottom tabs and their highlighted labels, the two-press back exit, the
 * drawer items and share row, and the drawer's notification switch keeping its value across
 * launches. Each test starts a fresh activity with launchMain and reads the screen through the
 * static views BaseActivity exposes, such as headerText and the tab labels. Drawer tests find the
 * drawer's view through the fragment tagged with NavDrawerFragment's class name. settle pumps
 * frames so the drawer's slide has finished before its open state is read.
 */
package torrolix.com.httb.torrolix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.idleFor;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.sharedText;
import static torrolix.com.httb.torrolix.AppDriver.shown;
import static torrolix.com.httb.torrolix.AppDriver.waitForProgress;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import torrolix.com.httb.torrolix.ui.fragment.DonatePlateletsFragment;
import torrolix.com.httb.torrolix.ui.fragment.HowItWorksFragment;
import torrolix.com.httb.torrolix.ui.fragment.KnowAboutMachcharFragment;
import torrolix.com.httb.torrolix.ui.fragment.KnowHitFragment;
import torrolix.com.httb.torrolix.ui.fragment.MedicalHelplineFragment;
import torrolix.com.httb.torrolix.ui.fragment.NavDrawerFragment;
import torrolix.com.httb.torrolix.ui.fragment.NeedPlateletsFragment;
import torrolix.com.httb.torrolix.ui.fragment.PlateletAboutFragment;
import torrolix.com.httb.torrolix.ui.fragment.StaySafeFragment;
import torrolix.com.httb.torrolix.ui.fragment.TermsFragment;
import torrolix.com.httb.torrolix.ui.fragment.ThreatMapFragment;
import torrolix.com.httb.torrolix.util.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Color of the active tab's label, while every other label must be WHITE;
     * assertOnlyHighlighted compares getCurrentTextColor with these exact ARGB values.
     */
    private static final int YELLOW = 0xFFFFCB05;
    private static final int WHITE = 0xFFFFFFFF;

    /** Lets the drawer's animation run to its end. */
    private static void settle(DrawerLayout drawer) {
        // A hundred 16 ms steps cover about 1.6 seconds, and computeScroll after each step lets
        // the drawer apply its scroller's position, so isDrawerOpen is read after the slide ends
        // and not midway.
        for (int i = 0; i < 100; i++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }

    private static View drawerView(BaseActivity main) {
        // If the drawer fragment were added under any other tag, findFragmentByTag returns null
        // and getView throws NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag(NavDrawerFragment.class.getName()).getView();
    }

    @Test
    public void registeredUserStartsOnThreatMap() {
        // Marking the user registered before launch makes the activity open on the threat map,
        // where a new user gets the donate screen instead.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("is_user_registered", true);
        BaseActivity main = launchMain();
        shown(main, ThreatMapFragment.class);
        waitForProgress();
        assertEquals("THREAT MAP", BaseActivity.headerText.getText().toString());
        assertEquals(YELLOW, BaseActivity.threatMapText.getCurrentTextColor());
    }

    /** A new user starts on Donate, highlighted; each tab tap highlights its own label and no other. */
    @Test
    public void bottomTabsSwitchScreensAndHighlight() {
        BaseActivity main = launchMain();
        shown(main, DonatePlateletsFragment.class);
        // getLatestDialog is null if no guide appeared, so this line also fails the test when a
        // new user is not shown the guide.
        ShadowDialog.getLatestDialog().dismiss(); // the first-launch guide
        TextView[] labels = {BaseActivity.threatMapText, BaseActivity.helplineText, BaseActivity.needPlateletsText,
                BaseActivity.donatePlateletText};
        // Index 3 of labels is the donate label, matching the screen a new user lands on.
        assertOnlyHighlighted(labels, 3);
        assertEquals(R.drawable.icn_donatepl_active, shadowOf(BaseActivity.donatePlateletIcon.getDrawable()).getCreatedFromResId());
        // tabs, screens and highlighted are parallel arrays read at the same i, and helpline
        // appears twice so returning to a tab already visited is covered too. Example: at i = 3
        // the test taps ll_medical_helpline, expects MedicalHelplineFragment and label 1 as the
        // only yellow one.
        int[] tabs = {R.id.ll_threat_map, R.id.ll_medical_helpline, R.id.ll_need_platelets, R.id.ll_medical_helpline,
                R.id.ll_donate_platelet};
        Class<?>[] screens = {ThreatMapFragment.class, MedicalHelplineFragment.class, NeedPlateletsFragment.class,
                MedicalHelplineFragment.class, DonatePlateletsFragment.class};
        int[] highlighted = {0, 1, 2, 1, 3};
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            // The tab must have a laid out, nonzero size, so the click goes to a view a person
            // could see.
            assertTrue(tab.getWidth() > 0 && tab.getHeight() > 0);
            click(tab, tabs[i]);
            shown(main, screens[i].asSubclass(Fragment.class));
            waitForProgress();
            assertOnlyHighlighted(labels, highlighted[i]);
            // Once the new screen's progress has ended, FLAG_NOT_TOUCHABLE must be clear, so touch
            // input is not left blocked.
            assertEquals(0, main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private static void assertOnlyHighlighted(TextView[] labels, int chosen) {
        for (int i = 0; i < labels.length; i++) {
            // The label's own text is the failure message, naming the tab whose color is wrong.
            assertEquals(labels[i].getText().toString(), i == chosen ? YELLOW : WHITE, labels[i].getCurrentTextColor());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        BaseActivity main = launchMain();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms passes the two-second window, so this press only starts a new window; the press
        // 1000 ms after it falls inside that window and finishes the activity.
        idleFor(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idleFor(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        BaseActivity main = launchMain();
        shown(main, DonatePlateletsFragment.class);
        ShadowDialog.getLatestDialog().dismiss();
        // The drawer is opened from the menu icon as a person opens it, then settled before its
        // open state is checked.
        click(main.findViewById(R.id.drawer_layout), R.id.iv_menu);
        settle(BaseActivity.drawerLayout);
        assertTrue(BaseActivity.drawerLayout.isDrawerOpen(Gravity.START));

        // items and screens are parallel arrays; both ll_donate_platelets and ll_home lead to
        // DonatePlateletsFragment.
        int[] items = {R.id.ll_need_platelets, R.id.ll_more_about_platelet_donation, R.id.ll_threat_map,
                R.id.ll_medical_helpline, R.id.ll_stay_safe, R.id.ll_know_about_machchar, R.id.ll_how_it_works,
                R.id.ll_know_hit, R.id.ll_t_c, R.id.ll_donate_platelets, R.id.ll_home};
        Class<?>[] screens = {NeedPlateletsFragment.class, PlateletAboutFragment.class, ThreatMapFragment.class,
                MedicalHelplineFragment.class, StaySafeFragment.class, KnowAboutMachcharFragment.class,
                HowItWorksFragment.class, KnowHitFragment.class, TermsFragment.class, DonatePlateletsFragment.class,
                DonatePlateletsFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened without animation before each item, since choosing the
            // previous item is expected to close it.
            BaseActivity.drawerLayout.openDrawer(Gravity.START, false);
            click(drawerView(main), items[i]);
            idleFor(250);
            shown(main, screens[i].asSubclass(Fragment.class));
            waitForProgress();
            settle(BaseActivity.drawerLayout);
            // The screen's simple name in the message tells which item left the drawer open.
            assertFalse(screens[i].getSimpleName(), BaseActivity.drawerLayout.isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void drawerShareStartsChooser() {
        BaseActivity main = launchMain();
        click(drawerView(main), R.id.ll_share);
        // sharedText pulls the text out of the started activity's intent, which must mention
        // registering as a Platelet Donor.
        assertTrue(sharedText(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .contains("register as a Platelet Donor"));
    }

    /** The switch is on at first launch and keeps a saved value after. */
    @Test
    public void notificationSwitchKeepsItsValue() {
        BaseActivity main = launchMain();
        SwitchCompat notifications = drawerView(main).findViewById(R.id.notification_switch);
        // With nothing saved yet, the switch starts on.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(notifications.isChecked());
        main.finish();
        // A new activity builds a new drawer, so the unchecked state can come only from the value
        // saved by the click.
        BaseActivity again = launchMain();
        assertFalse(((SwitchCompat) drawerView(again).findViewById(R.id.notification_switch)).isChecked());
    }
}
