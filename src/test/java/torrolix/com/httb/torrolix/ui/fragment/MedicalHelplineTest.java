/*
 * Checks the medical helpline tab's list of nearby facilities. Each test grants the fine location
 * permission and simulates a fix in central Delhi before launch, opens the tab, waits for the
 * list's adapter and lays the list out by hand so its rows exist as views. One test checks five
 * rows for their icons and nonempty name and address; the other checks that a tap opens a web map
 * link, and a geo URI once a maps package is installed.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static torrolix.com.httb.torrolix.AppDriver.click;
import static torrolix.com.httb.torrolix.AppDriver.launchMain;
import static torrolix.com.httb.torrolix.AppDriver.shown;
import static torrolix.com.httb.torrolix.AppDriver.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.saistudio27.trackthebite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class MedicalHelplineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the tab with the device in central Delhi and returns the laid out list. */
    private RecyclerView openNearDelhi() {
        // Granted before launch so the fragment may read the location at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location delhi = new Location(LocationManager.GPS_PROVIDER);
        delhi.setLatitude(28.6315);
        delhi.setLongitude(77.2167);
        delhi.setTime(System.currentTimeMillis());
        // The simulated fix is in place before the activity starts, so the first lookup after
        // launch can find it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(delhi);
        BaseActivity main = launchMain();
        click(main.findViewById(R.id.bottom_layout), R.id.ll_medical_helpline);
        RecyclerView list = shown(main, MedicalHelplineFragment.class).getView().findViewById(R.id.recyclerview);
        // The adapter is set only once the nearby results have arrived, so the wait stands for
        // that load finishing.
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // Measuring and laying out on a 480 by 2000 area binds rows, so getChildAt returns row
        // views for the checks.
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Each kind of facility shows its own icon, name and address. */
    @Test
    public void nearbyFacilitiesShowTheirKind() {
        RecyclerView list = openNearDelhi();
        // Exactly five facilities are expected for this location.
        assertEquals(5, list.getAdapter().getItemCount());
        // Icons in row order; rows 2 and 3 are both hospitals.
        int[] icons = {R.drawable.diagnostic_center, R.drawable.bloodbank, R.drawable.hospital_icon, R.drawable.hospital_icon,
                R.drawable.pharmacy_icon};
        for (int i = 0; i < icons.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
            assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().length() > 0);
            assertTrue(((TextView) row.findViewById(R.id.tv_address)).getText().length() > 0);
        }
    }

    /** A tap opens a geo: intent when a maps app is installed, else the web map link. */
    @Test
    public void tapOpensTheFacilityOnAMap() {
        RecyclerView list = openNearDelhi();
        list.getChildAt(2).findViewById(R.id.id_base_container).performClick();
        // With no maps app installed, the tap opens a web map link whose place starts with the
        // row's latitude, 28 point something.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://www.google.co.in/maps/place/28."));
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new android.content.pm.ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        // Installing a package under this name makes the same tap open a geo: URI instead.
        shadowOf(app.getPackageManager()).installPackage(maps);
        list.getChildAt(2).findViewById(R.id.id_base_container).performClick();
        Intent geo = shadowOf(app).getNextStartedActivity();
        assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:28."));
    }
}
