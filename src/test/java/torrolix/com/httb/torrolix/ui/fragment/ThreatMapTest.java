package torrolix.com.httb.torrolix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.server;
import static torrolix.com.httb.torrolix.AppDriver.sharedText;
import static torrolix.com.httb.torrolix.AppDriver.shown;
import static torrolix.com.httb.torrolix.AppDriver.waitFor;
import static torrolix.com.httb.torrolix.AppDriver.waitForProgress;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import torrolix.com.httb.torrolix.AppDriver;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ThreatMapTest {

    private BaseActivity main;
    private ThreatMapFragment map;

    /** Opens the threat map tab, closes its first-time guide and waits for the data. */
    private View openMap() {
        main = launchMain();
        ShadowDialog.getLatestDialog().dismiss();
        click(main.findViewById(R.id.bottom_layout), R.id.ll_threat_map);
        map = shown(main, ThreatMapFragment.class);
        waitForProgress();
        waitFor(() -> markers().getChildCount() > 0);
        Dialog guide = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            guide = dialog.isShowing() && dialog.findViewById(R.id.btn_okay) != null ? dialog : guide;
        }
        guide.findViewById(R.id.btn_okay).performClick();
        return map.getView();
    }

    private ViewGroup markers() {
        return (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Taps the marker of the named city, where a person sees it, and returns the dialog that opens. */
    private Dialog tapCity(String name) throws Exception {
        for (int i = 0; i < markers().getChildCount(); i++) {
            View marker = markers().getChildAt(i);
            JSONObject city = (JSONObject) ((com.google.android.gms.maps.model.c) marker.getTag()).b();
            if (name.equals(city.getString("name"))) {
                Rect seen = new Rect();
                int[] at = new int[2];
                marker.getLocationInWindow(at);
                assertTrue(name + " is seen on the map", marker.getGlobalVisibleRect(seen)
                        && seen.contains(at[0] + marker.getWidth() / 2, at[1] + marker.getHeight() / 2));
                marker.performClick();
                AppDriver.idleFor(0);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no marker for " + name);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static RecyclerView articles(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void cityMarkersOpenTheirInfoArticlesAndShare() throws Exception {
        openMap();
        assertEquals(8, markers().getChildCount());
        Dialog delhi = tapCity("Delhi");
        assertEquals("Delhi", text(delhi, R.id.tv_city_name));
        assertEquals("3 Alert Articles.", text(delhi, R.id.tv_no_of_articles));
        click(delhi.findViewById(R.id.rl_content_layout), R.id.btnKnowMore);
        RecyclerView list = articles(delhi);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertTrue(article.getDataString().startsWith("https://example.org/"));
        click(delhi.findViewById(R.id.rl_content_layout), R.id.btnShare);
        assertTrue(sharedText(shadowOf(main).getNextStartedActivity()).contains("Dengue threats in  Delhi"));

        Dialog pune = tapCity("Pune");
        assertEquals(View.GONE, pune.findViewById(R.id.ll_shareKnwMrLayout).getVisibility());

        int dialogs = ShadowDialog.getShownDialogs().size();
        main.showThreatMapFragment();
        shown(main, ThreatMapFragment.class);
        waitForProgress();
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
            assertNull("the guide shows the first time only", dialog.findViewById(R.id.btn_okay));
        }
    }

    /** Location is turned on while the first data loads: each load ends its own progress, and the markers show. */
    @Test
    public void locationTurnedOnDuringALoad() {
        main = launchMain();
        Runnable release = AppDriver.holdTasks();
        click(main.findViewById(R.id.bottom_layout), R.id.ll_threat_map);
        map = shown(main, ThreatMapFragment.class);
        main.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        AppDriver.idleFor(0);
        release.run();
        waitForProgress();
        waitFor(() -> markers().getChildCount() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void choosingChikungunyaFetchesItsData() throws Exception {
        View screen = openMap();
        click(screen, R.id.et_threat_type);
        ((Spinner) screen.findViewById(R.id.spnr_Threats)).setSelection(1);
        waitFor(() -> {
            try {
                return text(tapCity("Delhi"), R.id.tv_no_of_articles).equals("1 Alert Article.");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A gold drop marks a city with donors, a pin one without; the donor line shows only with donors. */
    @Test
    public void markerAndWordingRules() throws Exception {
        openMap();
        map.cityData = null;
        markers().removeAllViews();
        String city = "{\"id\":\"%d\",\"name\":\"C%d\",\"count\":\"%d\",\"lat\":\"%d\",\"long\":\"77\","
                + "\"donor_count\":\"%d\",\"article\":{\"cunt\":%d,\"articles\":[]}}";
        int[][] cities = {{0, 1}, {1, 0}, {2, 2}};
        StringBuilder json = new StringBuilder("[");
        for (int[] c : cities) {
            json.append(json.length() > 1 ? "," : "").append(String.format(city, c[0], c[0], c[1], 20 + c[0], c[1], c[1]));
        }
        map.populateCityMarkers(json.append("]").toString());
        AppDriver.idleFor(100); // the next frame lays the new markers out
        int[] icons = {R.drawable.ic_golden_drop, R.drawable.location_pin, R.drawable.ic_golden_drop};
        String[] donors = {"1 Donor.", "0 Donor.", "2 Donors."};
        String[] alerts = {"1 Alert Article.", "0 Alert Article.", "2 Alert Articles."};
        for (int i = 0; i < cities.length; i++) {
            ImageView marker = (ImageView) markers().getChildAt(i);
            assertEquals(icons[i], shadowOf(marker.getDrawable()).getCreatedFromResId());
            Dialog dialog = tapCity("C" + i);
            assertEquals(donors[i], text(dialog, R.id.tv_no_of_donors));
            assertEquals(alerts[i], text(dialog, R.id.tv_no_of_articles));
            assertEquals(cities[i][1] == 0 ? View.INVISIBLE : View.VISIBLE, dialog.findViewById(R.id.tv_no_of_donors).getVisibility());
        }
    }

    @Test
    public void stateMapOpensStateReports() throws Exception {
        View screen = openMap();
        ((Spinner) screen.findViewById(R.id.spnr_MapType)).setSelection(1);
        AppDriver.idleFor(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_state_layout).getVisibility());
        assertTrue(screen.findViewById(R.id.rl_state_layout).getHeight() > 0);
        WebView page = screen.findViewById(R.id.webview);
        // Robolectric's WebView never takes its frame, so the size the layout gives it is its measured one.
        assertTrue(page.getMeasuredWidth() > 0 && page.getMeasuredHeight() > 0);
        assertEquals(AppUtils.appStateDengueMapUrl, shadowOf(page).getLastLoadedUrl());

        String state = server.states("dengue").get(0);
        JSONObject report = new JSONObject(server.stateReportJson("dengue", state));
        ThreatMapFragment.WebBridge bridge = (ThreatMapFragment.WebBridge) shadowOf(page).getJavascriptInterface("WebViewBridge");
        Thread pageThread = new Thread(() -> bridge.popUpTrigger(report.toString())); // the WebView's own thread
        pageThread.start();
        pageThread.join();
        AppDriver.idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(state, text(dialog, R.id.tv_city_name));
        assertEquals(report.getJSONObject("article").getInt("cunt") + " Cases.", text(dialog, R.id.tv_no_of_articles));
        click(dialog.findViewById(R.id.rl_content_layout), R.id.btnKnowMore);
        int dengue = 0;
        for (int i = 0; i < report.getJSONObject("article").getJSONArray("articles").length(); i++) {
            dengue += report.getJSONObject("article").getJSONArray("articles").getJSONObject(i)
                    .getString("case_type").equals("Dengue") ? 1 : 0;
        }
        assertEquals(dengue, articles(dialog).getAdapter().getItemCount());
        click(dialog.findViewById(R.id.rl_content_layout), R.id.btnShare);
        assertTrue(sharedText(shadowOf(main).getNextStartedActivity()).contains(state));
    }

    @Test
    public void locationOffAsksForGpsAndOfflineOffersRetry() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = launchMain();
        main.showThreatMapFragment();
        map = shown(main, ThreatMapFragment.class);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertNotNull(gps.findViewById(R.id.btn_yes));
        click(gps.getWindow().getDecorView(), R.id.btn_yes);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.showThreatMapFragment();
        map = shown(main, ThreatMapFragment.class);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_no);
        View retry = map.getView().findViewById(R.id.snackbar_action);
        assertNotNull(retry);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        waitForProgress();
        waitFor(() -> markers().getChildCount() > 0);
    }
}
