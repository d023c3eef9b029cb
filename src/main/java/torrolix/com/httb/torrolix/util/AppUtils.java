/*
 * Holds the server endpoint strings and a few device checks. Every URL constant is built once,
 * when the class is initialised, from the backend.url system property. The property must therefore
 * be set before the class is first used, and later changes have no effect. The helpers query the
 * connectivity and location services, and they store and read the push registration id through
 * PreferencesManager.
 */
package torrolix.com.httb.torrolix.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Server URLs and device checks. Every URL is built from one base URL, the "backend.url" system
 * property, which points at the backend on this machine.
 */
public class AppUtils {

    /**
     * Every path below is appended directly, so the base must end with a slash. If the property is
     * missing, the default on port 8089 is used.
     */
    public static final String baseUrl = System.getProperty("backend.url", "http://localhost:8089/");

    public static final String appVersionUrl = baseUrl + "app/version";
    public static final String donorCityUrl = baseUrl + "donor/cities";
    public static final String addDonorUrl = baseUrl + "donor/add";
    public static final String verifyOtpUrl = baseUrl + "donor/verify";
    public static final String resendOtpUrl = baseUrl + "donor/resend";
    public static final String helplineListUrl = baseUrl + "helplines";
    /** The threat type, "dengue" or "chikungunya", is appended. */
    public static final String threatByCityUrl = baseUrl + "threats/city/";
    public static final String appStateDengueMapUrl = baseUrl + "threats/state/dengue";
    public static final String appStateChikungunyaMapUrl = baseUrl + "threats/state/chikungunya";
    /** Latitude and longitude are appended. */
    public static final String nearbyFacilitiesUrl = baseUrl + "facilities?";

    // Links that are only shared or opened in a browser.
    public static final String dengueThreatMapUrl = baseUrl + "threatmap/dengue";
    public static final String chikungunyaThreatMapUrl = baseUrl + "threatmap/chikungunya";
    public static final String stateDengueThreatMapUrl = baseUrl + "threatmap/state/dengue";
    public static final String stateChikungunyaThreatMapUrl = baseUrl + "threatmap/state/chikungunya";
    public static final String registerDonorUrl = baseUrl + "register";
    public static final String plateletPdfUrl = baseUrl + "docs/platelet-donation.pdf";
    public static final String bitlyUrl = baseUrl + "app";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // unavailable. So does a network that exists but is still connecting.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasActiveNetwork(Context context) {
        // Gives exactly the same answer as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns true when either the GPS or the network provider is enabled. GPS being off alone
        // does not make it false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Stores the push registration id. */
    public static void saveValue(Context context, String registrationId) {
        // The value is stored under registration_id. getSavedValue reads it back and returns ""
        // until an id has been saved.
        PreferencesManager.getInstance(context).putString("registration_id", registrationId);
    }

    public static String getSavedValue(Context context) {
        return PreferencesManager.getInstance(context).getString("registration_id");
    }
}
