/*
 * Opens the information screens from the drawer and checks what each shows: the how-it-works pager
 * with four pages and a dot indicator, the terms page loaded from bundled assets, the
 * about-donation screen's share and link, and text screens whose header and body come from string
 * resources. openFromDrawer launches a fresh activity into main, clicks the item inside the
 * drawer_container fragment's view and returns the opened fragment's root view, so tests call it
 * before using main. drawableOf reads which drawable resource a view's background was created
 * from.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.idleFor;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.sharedText;
import static torrolix.com.httb.torrolix.AppDriver.shown;
import static torrolix.com.httb.torrolix.AppDriver.visibleText;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Set by openFromDrawer and read later for headers, assets and started activities; it is null
     * until that method has run.
     */
    private BaseActivity main;

    /** Opens a screen from the drawer as a person does, and returns its view. */
    private View openFromDrawer(int item, Class<? extends Fragment> screen) {
        main = launchMain();
        // The drawer is found by its container id here, not by the tag MainScreenTest uses.
        click(main.getSupportFragmentManager().findFragmentById(R.id.drawer_container).getView(), item);
        idleFor(250);
        return shown(main, screen).getView();
    }

    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Opened twice from the drawer, the guide shows its four pages each time, the indicator following. */
    @Test
    public void howItWorksPagesWithIndicator() {
        openFromDrawer(R.id.ll_how_it_works, HowItWorksFragment.class);
        walkHowItWorks();
        // The second opening goes through another screen first, so the pager and its indicator
        // must be built again correctly on return.
        View drawer = main.getSupportFragmentManager().findFragmentById(R.id.drawer_container).getView();
        click(drawer, R.id.ll_stay_safe);
        idleFor(250);
        shown(main, StaySafeFragment.class);
        click(drawer, R.id.ll_how_it_works);
        idleFor(250);
        walkHowItWorks();
    }

    private void walkHowItWorks() {
        HowItWorksFragment howItWorks = shown(main, HowItWorksFragment.class);
        assertEquals("HOW IT WORKS", BaseActivity.headerText.getText().toString());
        ViewPager pager = howItWorks.getView().findViewById(R.id.viewpager);
        ViewGroup indicator = howItWorks.getView().findViewById(R.id.indicator_custom);
        // Titles in page order; the indicator must hold exactly one dot per title.
        String[] titles = {"Donate Platelets", "Threat Map", "Medical Helpline", "Need Platelets"};
        assertEquals(titles.length, indicator.getChildCount());
        for (int page = 0; page < titles.length; page++) {
            // false jumps without smooth scrolling, and the 100 ms idle lets the indicator follow
            // the page change.
            pager.setCurrentItem(page, false);
            idleFor(100);
            for (int dot = 0; dot < indicator.getChildCount(); dot++) {
                // Only the dot at the current page uses the active drawable; on page 2, dot 2 is
                // active and dots 0, 1 and 3 inactive.
                assertEquals(dot == page ? R.drawable.page_indicator_active : R.drawable.page_indicator_inactive,
                        drawableOf(indicator.getChildAt(dot)));
            }
            // FragmentPagerAdapter tags each page fragment as android:switcher:<pager
            // id>:<position>, so this finds the fragment for this page.
            View shownPage = howItWorks.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
            assertEquals(pager, shownPage.getParent());
            // A laid out page whose left edge equals the pager's scroll offset is the one in view,
            // not an offscreen neighbor.
            assertTrue(shownPage.getWidth() > 0 && shownPage.getHeight() > 0 && shownPage.getLeft() == pager.getScrollX());
            String text = visibleText(shownPage);
            // The page's text must open with its title line and close with DONE on the last page,
            // NEXT on the others.
            assertTrue(text, text.startsWith(titles[page] + "\n") && text.endsWith(page == 3 ? "DONE\n" : "NEXT\n"));
        }
    }

    @Test
    public void termsLoadBundledPage() throws Exception {
        View screen = openFromDrawer(R.id.ll_t_c, TermsFragment.class);
        assertEquals("TERMS & CONDITIONS", BaseActivity.headerText.getText().toString());
        // The WebView must have loaded the asset file URL.
        assertEquals("file:///android_asset/terms_conditions.html", shadowOf((WebView) screen).getLastLoadedUrl());
        // Opening the asset throws IOException if the file is not bundled, failing the test.
        main.getAssets().open("terms_conditions.html").close();
    }

    @Test
    public void aboutPlateletDonationSharesAndLinks() {
        View screen = openFromDrawer(R.id.ll_more_about_platelet_donation, PlateletAboutFragment.class);
        assertEquals("ABOUT PLATELET DONATION", BaseActivity.headerText.getText().toString());
        click(screen, R.id.btn_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser holds the real share intent in EXTRA_INTENT; its text must end with
        // registerDonorUrl and its subject is checked below.
        assertTrue(sharedText(chooser).endsWith(AppUtils.registerDonorUrl));
        assertEquals("Register as a Platelet Donor, Save Lives of Dengue Patients",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        click(screen, R.id.tv_bottom_know_more_about);
        // The bottom link starts an activity from main whose data is exactly plateletPdfUrl.
        assertEquals(AppUtils.plateletPdfUrl, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void informationScreensShowTheirText() {
        // items, screens, headers and texts are parallel arrays read at the same i.
        int[] items = {R.id.ll_stay_safe, R.id.ll_know_about_machchar, R.id.ll_know_hit};
        Class<?>[] screens = {StaySafeFragment.class, KnowAboutMachcharFragment.class, KnowHitFragment.class};
        int[] headers = {R.string.stay_safe_tag, R.string.know_machchar_tag, R.string.know_hit_tag};
        int[] texts = {R.string.stay_safe_text, R.string.know_machchar_text, R.string.know_hit_text};
        for (int i = 0; i < items.length; i++) {
            View screen = openFromDrawer(items[i], screens[i].asSubclass(Fragment.class));
            assertEquals(main.getString(headers[i]), BaseActivity.headerText.getText().toString());
            // The body must be the string resource followed by one newline, with no other visible
            // text on the screen.
            assertEquals(main.getString(texts[i]) + "\n", visibleText(screen));
        }
    }
}
