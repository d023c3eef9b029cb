/*
 * Shows a threat map screen that plots per-city markers fetched from a web service for the chosen
 * threat, or a state-level web page, and opens info dialogs with article and donor counts. On
 * activity creation it asks the SupportMapFragment for its map and sets up the two spinners. Once
 * the location and network checks pass, it starts a FetchTask whose background fetchUrl call
 * downloads a JSON array, which populateCityMarkers turns into markers. The isLoading and
 * pendingSearch flags gate the spinner listeners and refreshIfPending, so selections only act
 * after the first fetch has finished and only refetch after the user tapped a field. Marker taps
 * parse the city JSON into a DonorRecord for showCityInfo, while the state page calls back through
 * the WebBridge JavaScript interface into showStateInfo.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.android.gms.common.api.f;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.model.CaseArticle;
import torrolix.com.httb.torrolix.model.CaseReport;
import torrolix.com.httb.torrolix.model.DonorRecord;
import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.ui.adapter.NewsAdapter;
import torrolix.com.httb.torrolix.ui.adapter.ThreatMapAdapter;
import torrolix.com.httb.torrolix.util.AppUtils;
import torrolix.com.httb.torrolix.util.PreferencesManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements f.b and f.c so that buildApiClient can register this fragment for both callback
 * kinds; their methods are a(Bundle), a_(int) and a(connectionResult) further down.
 */
public class ThreatMapFragment extends android.support.v4.app.Fragment
        implements f.b, f.c {

    /**
     * Null until a SupportMapFragment callback in setupMap or initMap assigns it;
     * populateCityMarkers and FetchTask check for null before using it.
     */
    private com.google.android.gms.maps.c mMap;

    /**
     * Kept across onCreateView calls so an already-built view can be detached from its old parent
     * and returned again if inflation fails.
     */
    View rootView;
    private f googleApiClient;

    /**
     * Set only in a(Bundle); when it stays null the static coordinates keep their previous values.
     */
    private Location mLastLocation;
    private RelativeLayout cityLayout, stateLayout;

    /**
     * Written by the marker listener in configureMap from the cityData entry whose coordinates
     * match the tapped marker; with several matches the last one wins.
     */
    String cityId;
    String cityName;
    String cityCount;
    /**
     * Static, so shared by every instance of this fragment and kept when it is recreated; written
     * by a(Bundle) and locationListener, and read by fetchThreatData. Both start at 0.0.
     */
    public static double latitude, longitude;

    private Spinner threatsSpinner, mapTypeSpinner;
    private EditText threatTypeField, mapTypeField;
    Boolean mapReady = false;
    /**
     * Overwritten both by FetchTask's response parse and by each marker tap in showCityInfo; the
     * share and know-more handlers read whatever value it holds at click time.
     */
    DonorRecord threatSummary;
    private WebView webView;
    /**
     * Start as "dengue" and "CITY" from the spinner setup methods; threatType is also appended to
     * the request URL in fetchUrl.
     */
    private String threatType, mapType;
    /**
     * Flipped to true once, in a(Bundle), after a Geocoder is found present.
     */
    private boolean geocoderChecked = false;
    /**
     * Dialog from the latest showCityInfo call; showStateInfo uses its own local dialog of the
     * same name instead.
     */
    private Dialog mDialog;
    /**
     * Bound to the list inside the most recent showCityInfo dialog just before that dialog is
     * shown, so its know-more click sees the dialog's own list.
     */
    private RecyclerView recyclerView;
    private ThreatMapAdapter articleAdapter;
    LinearLayoutManager layoutManager;
    Gson gson = new Gson();
    /**
     * Last JSON array parsed by populateCityMarkers; initMap replays it once the map arrives, and
     * the marker listener searches it.
     */
    JSONArray cityData;
    private CoordinatorLayout coordinatorLayout;
    /**
     * providerChanged turns true the first time the receiver sees location enabled and is never
     * cleared, so every later FetchTask shows its own ProgressDialog. pendingSearch marks that the
     * next city selection may refetch.
     */
    private boolean providerChanged = false, pendingSearch = false;
    /**
     * False by default, set true in onActivityCreated and false again in FetchTask.onPostExecute,
     * on success or failure. While it is true, the spinner listeners only copy the selected text,
     * and onResume skips its refresh.
     */
    private boolean isLoading;


    /**
     * Order matters: pendingSearch and isLoading are set before setupTitle attaches the adapters,
     * so any selection event fired by that attachment only updates the text fields. Without
     * location enabled the GPS dialog is shown, and each of its buttons leads to refreshData,
     * either directly or later through the provider receiver.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pendingSearch = true;
        setupMap();
        isLoading = true;
        cityLayout.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.GONE);
        setupTitle();
        // Clears FLAG_NOT_TOUCHABLE on the activity window so the screen accepts touches;
        // FetchTask clears it again when it finishes.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The stored counter only ever goes from 0 to 1, so the guide overlay appears on the first
        // visit to this screen and not again while the preference is kept.
        if (PreferencesManager.getInstance(getContext()).getInt("map_launch_count") == 0) {
            PreferencesManager.getInstance(getContext()).putInt("map_launch_count", 1);
            showGuideOverlay();
        }
        if (AppUtils.isLocationEnabled(getContext()))
            refreshData();
        else showGpsDialog();
    }

    /**
     * Full-screen, transparent, non-cancelable dialog: back presses are ignored, so the OK button
     * is the only way to close it.
     */
    public void showGuideOverlay() {

        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_threatmap_guide_overlay_layout);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        Button okayBtn = (Button) dialog.findViewById(R.id.btn_okay);

        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Fetches only when pendingSearch is set. FetchTask clears the flag on completion, so
     * reselecting the city map without tapping a field keeps the current markers.
     */
    public void refreshIfPending() {
        if (pendingSearch) {
            fetchThreatData();
        } else return;
    }

    /**
     * With a network, it requests the map if it is still missing, builds a fresh API client on
     * every call and starts a fetch. Without one, it clears FLAG_NOT_TOUCHABLE so the user can
     * still reach the snackbar's RETRY action.
     */
    private void refreshData() {
        if (AppUtils.isNetworkAvailable(getContext())) {
            initMap();
            buildApiClient();
            fetchThreatData();
        } else {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            showNoInternetSnackbar();
        }
    }

    /**
     * Indefinite snackbar whose RETRY action rechecks the network. While still offline it shows a
     * fresh snackbar, so the prompt stays until a connection exists, and then refreshData runs.
     */
    public void showNoInternetSnackbar() {

        final Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection !", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    snackbar.dismiss();
                    refreshData();
                } else showNoInternetSnackbar();
            }
        });
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        // Looks up the snackbar's own text view by id to recolor the message; the action color is
        // set separately above.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.yellow_FFCB05));
        snackbar.show();
    }

    /**
     * Close and No both dismiss the dialog and continue, so the fetch still runs with location
     * off. Yes opens the system location settings and relies on providerReceiver to refresh once a
     * provider turns on.
     */
    public void showGpsDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.gps_popup_layout);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_close);
        Button noButton = (Button) dialog.findViewById(R.id.btn_no);
        Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                refreshData();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                refreshData();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets the shared header in BaseActivity and attaches both spinner adapters; it must run after
     * onCreateView because it uses the spinner views found there.
     */
    private void setupTitle() {
        // setup title bar
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText("THREAT MAP");
        setupMapTypeSpinner();
        setupThreatSpinner();
    }


    /**
     * Registers this fragment for both the f.b and f.c callbacks and adds
     * com.google.android.gms.location.e.a before building. a(Bundle) reads the last location
     * through this client, so the client must exist before that callback runs.
     */
    protected synchronized void buildApiClient() {

        googleApiClient = new f.a(getContext())
                .a((f.b) this)
                .a((f.c) this)
                .a(com.google.android.gms.location.e.a)
                .b();
        googleApiClient.e();

    }

    /**
     * Updates the shared static coordinates on each fix and warns with a toast when the network is
     * down; the provider callbacks are left empty.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            if (!AppUtils.isNetworkAvailable(getContext())) {
                showToast("Internet not available. Please check your network settings.");
            }
        }
    };

    private void showToast(String message) {

        Toast.makeText(getContext(), message,
                Toast.LENGTH_LONG).show();

    }

    /**
     * Detaching the cached rootView first lets a view from an earlier call be returned again
     * without an 'already has a parent' error when inflation throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_threat_map, container,
                    false);
        } catch (InflateException e) {
            /* inflation failed, return the existing view as it is */
            return rootView;
        }

        // Every field set from here on is later used without null checks by onActivityCreated, the
        // spinner setup and the dialogs.
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);

        threatsSpinner = (Spinner) rootView.findViewById(R.id.spnr_Threats);
        mapTypeSpinner = (Spinner) rootView.findViewById(R.id.spnr_MapType);
        threatTypeField = (EditText) rootView.findViewById(R.id.et_threat_type);
        mapTypeField = (EditText) rootView.findViewById(R.id.et_map_type);


        // Tapping either field marks a pending search and opens the matching spinner, so the next
        // selection there is allowed to refetch the city markers.
        threatTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingSearch = true;
                threatsSpinner.performClick();
            }
        });

        mapTypeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingSearch = true;
                mapTypeSpinner.performClick();
            }
        });

        cityLayout = (RelativeLayout) rootView.findViewById(R.id.rl_city_layout);
        stateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_state_layout);
        webView = (WebView) rootView.findViewById(R.id.webview);
        return rootView;
    }

    /**
     * Position 0 (city) resets the map to the fixed LatLng (26.4499, 80.3319) with 4 and refetches
     * if a field tap set pendingSearch. Position 1 (state) swaps the layouts and loads the state
     * page for the current threatType; any threatType other than "dengue" picks the chikungunya
     * page.
     */
    private void setupMapTypeSpinner() {

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.map_type));
        mapTypeSpinner.setAdapter(spinnerAdapter);
        mapType = "CITY";

        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // The text field is updated even while isLoading is true, so it mirrors the
                // spinner from the first selection event onward.
                mapTypeField.setText(mapTypeSpinner.getSelectedItem().toString());
                if(!isLoading) {
                    switch (pos) {
                        case 0:
                            mMap.a(com.google.android.gms.maps.b.a(new LatLng(26.4499, 80.3319), 4));
                            mapType = "CITY";
                            cityLayout.setVisibility(View.VISIBLE);
                            stateLayout.setVisibility(View.GONE);
                            refreshIfPending();
                            break;
                        case 1:
                            mapType = "STATE";
                            mapTypeField.setText(mapTypeSpinner.getSelectedItem().toString());
                            cityLayout.setVisibility(View.GONE);
                            stateLayout.setVisibility(View.VISIBLE);
                            if (threatType.equals("dengue"))
                                loadWebView(AppUtils.appStateDengueMapUrl);
                            else loadWebView(AppUtils.appStateChikungunyaMapUrl);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
    }

    /**
     * For position 0 or 1 it sets threatType first, then either refetches the city markers (only
     * when pendingSearch is set) or reloads the state page, so the fetch or page uses the new
     * type. Example: switching to position 1 while mapType is "STATE" loads
     * appStateChikungunyaMapUrl.
     */
    private void setupThreatSpinner() {
        ArrayAdapter spinnerAdapter = new ArrayAdapter(getContext(), R.layout.support_simple_spinner_dropdown_item, getResources().getStringArray(R.array.threats_list));
        threatsSpinner.setAdapter(spinnerAdapter);
        threatType = "dengue";

        threatsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                threatTypeField.setText(threatsSpinner.getSelectedItem().toString());
                if(!isLoading){
                switch (pos) {

                    case 0:
                        threatType = "dengue";
                        if (mapType.equals("CITY")) {
                            stateLayout.setVisibility(View.GONE);
                            cityLayout.setVisibility(View.VISIBLE);
                            refreshIfPending();
                        } else {
                            stateLayout.setVisibility(View.VISIBLE);
                            cityLayout.setVisibility(View.GONE);
                            loadWebView(AppUtils.appStateDengueMapUrl);
                        }
                        break;
                    case 1:
                        threatType = "chikungunya";
                        if (mapType.equals("CITY")) {
                            stateLayout.setVisibility(View.GONE);
                            cityLayout.setVisibility(View.VISIBLE);
                            refreshIfPending();
                        } else {
                            stateLayout.setVisibility(View.VISIBLE);
                            cityLayout.setVisibility(View.GONE);
                            loadWebView(AppUtils.appStateChikungunyaMapUrl);
                        }
                        break;
                }
            }}

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reconfigures the same WebView on each call, then loads url. Each call also registers a new
     * WebBridge under the name "WebViewBridge" and a new client that ties BaseActivity's shared
     * progress dialog to page start and finish.
     */
    private void loadWebView(String url) {

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Consuming ACTION_MOVE stops drag gestures from reaching the WebView, while down and up
        // events still pass through, so the page stays in place but its elements remain tappable.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache is cleared and the cache mode set to LOAD_NO_CACHE, so every load fetches the
        // page again.
        webView.clearCache(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // Hardware layer from KitKat on, software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // From Lollipop on, the page may load non-HTTPS subresources even when it is served over
        // HTTPS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Exposes popUpTrigger to the page's JavaScript as WebViewBridge.popUpTrigger(json).
        webView.addJavascriptInterface(new WebBridge(getContext()), "WebViewBridge");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseActivity.dismissProgressDialog();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                BaseActivity.showProgressDialog(getContext());
                BaseActivity.progressText.setText("Just a moment..");
            }

            // Returning false keeps link navigation inside this WebView instead of handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.loadUrl(url);
    }


    /**
     * Makes the same request as setupMap, but this callback also configures the map and replays
     * cityData if a fetch finished before the map arrived. When setupMap's callback has already
     * assigned mMap, nothing is requested and configureMap is not run from here.
     */
    private void initMap() {
        if (mMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
                    .a(new com.google.android.gms.maps.e() {
                        @Override
                        public void a(com.google.android.gms.maps.c googleMap) {
                            mMap = googleMap;
                            configureMap();
                            if (cityData != null) populateCityMarkers(cityData.toString());
                        }
                    });
        }
    }

    /**
     * Runs from initMap's callback. The permission check decides whether a(true) is called, and a
     * toast is shown when fine location permission is missing; the two marker listeners are
     * installed last.
     */
    private void configureMap() {

        mMap.a(1);
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
            // permission is denied.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mMap.a(true);
        } else {
            mMap.a(true);
        }

        mMap.b().a(true);
        mMap.b().c(true);
        mMap.b().b(true);
        mMap.b().e(true);
        mMap.b().d(true);
        mMap.a();

        mMap.a(com.google.android.gms.maps.b.a(new LatLng(26.4499, 80.3319), 4));

        mMap.a(new com.google.android.gms.maps.c.a() {
            @Override
            public void a(com.google.android.gms.maps.model.c marker) {
                Log.d("MARKER", marker.toString());
                try {

                    // Matches on exact double equality between the parsed "lat"/"long" strings and
                    // the marker's a().a and a().b values. The loop never stops early, so with
                    // duplicate coordinates the last entry sets cityId, cityName and cityCount.
                    for (int i = 0; i < cityData.length(); i++) {
                        JSONObject city = cityData.getJSONObject(i);
                        if (Double.parseDouble(city.getString("lat")) == marker.a().a && (Double.parseDouble(city.getString("long")) == marker.a().b)) {
                            cityId = city.getString("id");
                            cityName = city.getString("name");
                            cityCount = city.getString("count");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        mMap.a(new com.google.android.gms.maps.c.b() {
            @Override
            public boolean a(com.google.android.gms.maps.model.c marker) {
                showCityInfo(marker);
                return false;
            }
        });
    }

    /**
     * Parses the marker's b() value as a DonorRecord, which relies on it being the city JSON
     * object passed in populateCityMarkers, and overwrites the shared threatSummary. The list view
     * gets its layout manager at the end, before show, so the know-more click finds it ready.
     */
    private void showCityInfo(com.google.android.gms.maps.model.c marker) {
        threatSummary = gson.fromJson(marker.b().toString(), DonorRecord.class);
        mDialog = new Dialog(getContext());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_threat_map_info_window);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LinearLayout knowMr = (LinearLayout) mDialog
                .findViewById(R.id.btnKnowMore);
        knowMr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Zero articles leaves the list hidden. Up to three articles wrap their content;
                // four or more get a fixed height of 500 pixels, so a list of 5 articles is capped
                // at 500.
                if (threatSummary.getArticle().getCount() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    articleAdapter = new ThreatMapAdapter(getContext(), threatSummary.getArticle().getArticles());
                    if (threatSummary.getArticle().getArticles().size() <= 3) {
                        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        recyclerView.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                        params.height = 500;
                        recyclerView.setLayoutParams(params);
                    }
                    recyclerView.setAdapter(articleAdapter);
                }
            }
        });

        LinearLayout allLayout = (LinearLayout) mDialog
                .findViewById(R.id.ll_shareKnwMrLayout);

        ImageView btnClose = (ImageView) mDialog.findViewById(R.id.iv_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Resets the map to the default LatLng with 4. The dismiss listener below does the
                // same on any dismissal, including a back press or an outside tap, so this button
                // triggers the reset twice.
                mMap.a(com.google.android.gms.maps.b.a(new LatLng(26.4499, 80.3319), 4));
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mMap.a(com.google.android.gms.maps.b.a(new LatLng(26.4499, 80.3319), 4));
            }
        });

        Button shareBtn = (Button) mDialog.findViewById(R.id.btnShare);

        TextView cityNameTxt = (TextView) mDialog
                .findViewById(R.id.tv_city_name);
        TextView positiveAlerts = (TextView) mDialog
                .findViewById(R.id.tv_no_of_articles);
        TextView donorCount = (TextView) mDialog
                .findViewById(R.id.tv_no_of_donors);

        RelativeLayout infoLayout = (RelativeLayout) mDialog
                .findViewById(R.id.rl_content_layout);

        // With no articles, the share and know-more controls are removed entirely (GONE).
        if (threatSummary.getArticle().getCount() == 0) {
            allLayout.setVisibility(View.GONE);
        } else
            allLayout.setVisibility(View.VISIBLE);

        cityNameTxt.setText(threatSummary.getName());
        // Plural label only above 1: a count of 0 or 1 reads "Article", 2 or more reads
        // "Articles".
        if (threatSummary.getArticle().getCount() > 1)
            positiveAlerts.setText(Html.fromHtml("<font color=#FA241A><b>" + threatSummary.getArticle().getCount()
                    + "</b></font> <font color=#000000>Alert Articles.</font"));
        else positiveAlerts.setText(Html.fromHtml("<font color=#FA241A><b>" + threatSummary.getArticle().getCount()
                + "</b></font> <font color=#000000>Alert Article.</font"));
        // getDonorCount is a string parsed with Integer.parseInt; a count of 0 hides the line but
        // keeps its space (INVISIBLE). As with articles, only counts above 1 get the plural
        // "Donors".
        if (Integer.parseInt(threatSummary.getDonorCount()) == 0)
            donorCount.setVisibility(View.INVISIBLE);
        else donorCount.setVisibility(View.VISIBLE);

        if (Integer.parseInt(threatSummary.getDonorCount()) > 1)
            donorCount.setText(Html.fromHtml("<font color=#FA241A><b>" + threatSummary.getDonorCount()
                    + "</b></font> <font color=#000000>Donors.</font"));
        else donorCount.setText(Html.fromHtml("<font color=#FA241A><b>" + threatSummary.getDonorCount()
                + "</b></font> <font color=#000000>Donor.</font"));

        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any threatType other than "dengue" uses the chikungunya subject, text and URL.
                if (threatType.equals("dengue")) {
                    shareText("Stay alert and protect your family from Dengue!",
                            " Stay Alert on Dengue threats in  " + threatSummary.getName() + "! "
                                    + "for more information click here " + AppUtils.dengueThreatMapUrl +
                                    " Protect yourself and your family from dengue by downloading the Hit Track the Bite app. " + AppUtils.bitlyUrl);
                } else {
                    shareText("Stay alert and protect your family from Chikungunya!",
                            " Stay Alert on Chikungunya threats in " + threatSummary.getName() + " "
                                    + "for more information click here " + AppUtils.chikungunyaThreatMapUrl +
                                    " Protect yourself and your family from Chikungunya by downloading the Hit Track the Bite App. " + AppUtils.bitlyUrl);
                }
            }
        });


        recyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mDialog.show();
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser titled "share", so the user picks the target app
     * each time.
     */
    private void shareText(String subject, String message) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "share"));
    }

    /**
     * First map request, made from onActivityCreated. Its callback only resets the map to the
     * default LatLng with 4 and installs a marker listener that opens showCityInfo; the markers
     * themselves come later from populateCityMarkers or initMap.
     */
    public void setupMap() {
        if (mMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
                    .a(new com.google.android.gms.maps.e() {
                        @Override
                        public void a(com.google.android.gms.maps.c googleMap) {
                            mMap = googleMap;
                            mMap.a(com.google.android.gms.maps.b.a(new LatLng(26.4499, 80.3319), 4));
                            mMap.a(new com.google.android.gms.maps.c.b() {
                                @Override
                                public boolean a(com.google.android.gms.maps.model.c marker) {
                                    showCityInfo(marker);
                                    return false;
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Builds the same dialog layout as showCityInfo from a CaseReport sent by the state page,
     * using a local dialog so the mDialog field is untouched. The count line always says "Cases"
     * with no singular form, and the article list is only built on the know-more click.
     */
    private void showStateInfo(final CaseReport result) {

        final Dialog mDialog = new Dialog(getContext());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_threat_map_info_window);
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));


        TextView cityNameTxt = (TextView) mDialog
                .findViewById(R.id.tv_city_name);
        TextView positiveAlerts = (TextView) mDialog
                .findViewById(R.id.tv_no_of_articles);


        cityNameTxt.setText(result.getName());
        positiveAlerts.setText(Html.fromHtml("<font color=#FA241A><b>" + result.getArticle().getCount()
                + "</b></font> <font color=#000000>Cases.</font"));


        Button shareBtn = (Button) mDialog.findViewById(R.id.btnShare);

        ImageView btnClose = (ImageView) mDialog.findViewById(R.id.iv_btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        LinearLayout knowMr = (LinearLayout) mDialog
                .findViewById(R.id.btnKnowMore);
        LinearLayout allLayout = (LinearLayout) mDialog
                .findViewById(R.id.ll_shareKnwMrLayout);


        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (threatType.equals("dengue")) {
                    shareText("Stay alert and protect your family from Dengue!",
                            "Stay Alert on Dengue threats in  " + result.getName() + "! "
                                    + "for more information click here " + AppUtils.stateDengueThreatMapUrl +
                                    " Protect yourself and your family from dengue by downloading the Hit Track the Bite app. " + AppUtils.bitlyUrl);
                } else {
                    shareText("Stay alert and protect your family from Chikungunya!",
                            "Stay Alert on Chikungunya threats in  " + result.getName() + "! "
                                    + "for more information click here " + AppUtils.stateChikungunyaThreatMapUrl +
                                    " Protect yourself and your family from chikungunya by downloading the Hit Track the Bite app. " + AppUtils.bitlyUrl);
                }
            }
        });

        // With no articles the controls are hidden but keep their space (INVISIBLE), unlike the
        // GONE used in showCityInfo.
        if (result.getArticle().getCount() > 0)
            allLayout.setVisibility(View.VISIBLE);
        else allLayout.setVisibility(View.INVISIBLE);

        knowMr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final List<CaseArticle> dengueArticles = new ArrayList<CaseArticle>();
                final List<CaseArticle> chikungunyaArticles = new ArrayList<CaseArticle>();
                int size = result.getArticle().getArticles().size();

                // Splits the articles by case type: only an exact "Dengue" goes to the dengue
                // list, and every other value goes to the chikungunya list.
                for (int i = 0; i < size; i++) {
                    if (result.getArticle().getArticles().get(i).getCaseType().equals("Dengue"))
                        dengueArticles.add(result.getArticle().getArticles().get(i));
                    else
                        chikungunyaArticles.add(result.getArticle().getArticles().get(i));
                }
                RecyclerView articleRecycler = (RecyclerView) mDialog.findViewById(R.id.recyclerview);
                articleRecycler.setHasFixedSize(true);
                // Also reassigns the fragment's shared layoutManager field on each click.
                layoutManager = new LinearLayoutManager(getContext());
                articleRecycler.setLayoutManager(layoutManager);
                articleRecycler.setVisibility(View.VISIBLE);

                NewsAdapter stateAdapter = null;

                // Shows the list that matches the current threatType. Up to three items wrap their
                // content, and more get 400 pixels. Example: 2 dengue and 6 chikungunya articles
                // with threatType "chikungunya" give a 400-pixel list of 6.
                if (threatType.equals("dengue")) {
                    stateAdapter = new NewsAdapter(getContext(), dengueArticles);
                    if (dengueArticles.size() <= 3) {
                        ViewGroup.LayoutParams params = articleRecycler.getLayoutParams();
                        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        articleRecycler.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = articleRecycler.getLayoutParams();
                        params.height = 400;
                        articleRecycler.setLayoutParams(params);
                    }
                } else {
                    stateAdapter = new NewsAdapter(getContext(), chikungunyaArticles);
                    if (chikungunyaArticles.size() <= 3) {
                        ViewGroup.LayoutParams params = articleRecycler.getLayoutParams();
                        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        articleRecycler.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = articleRecycler.getLayoutParams();
                        params.height = 400;
                        articleRecycler.setLayoutParams(params);
                    }
                }


                articleRecycler.setAdapter(stateAdapter);
            }
        });
        mDialog.show();
    }


    /**
     * Reads the last location through the client from buildApiClient only when fine location
     * permission is granted; without it, a toast is shown and mLastLocation keeps its earlier
     * value. A non-null location overwrites the static coordinates. A missing Geocoder shows a
     * toast and returns before geocoderChecked is set.
     */
    @Override
    public void a(Bundle bundle) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
            // permission is denied.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mLastLocation = com.google.android.gms.location.e.b.a(
                        googleApiClient);
        } else {
            mLastLocation = com.google.android.gms.location.e.b.a(
                    googleApiClient);
        }

        if (mLastLocation != null) {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();

            if (!Geocoder.isPresent()) {
                Toast.makeText(getContext(),
                        R.string.no_geocoder_available,
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (!geocoderChecked) {
                // The Geocoder is present

                geocoderChecked = true;
            }

        }

    }

    /**
     * Empty implementations: these callbacks cause no reaction here.
     */
    @Override
    public void a_(int i) {

    }

    @Override
    public void a(com.google.android.gms.common.a connectionResult) {

    }

    /**
     * Appends strings[0] to AppUtils.threatByCityUrl without encoding; for example, threatType
     * "dengue" gives threatByCityUrl + "dengue". It reads the whole response body with 30-second
     * connect and read timeouts. It returns null on a malformed URL or any I/O failure, including
     * an error status that makes getInputStream throw, and an empty string for an empty body.
     */
    protected String fetchUrl(String... strings) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(AppUtils.threatByCityUrl + strings[0]);
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            InputStreamReader reader = new InputStreamReader(
                    urlConnection.getInputStream());
            int read;
            char[] buff = new char[1024];
            // Reads in chunks of 1024 chars and appends only the count actually read, so a partly
            // filled buffer adds no stray characters.
            while ((read = reader.read(buff)) != -1) {
                result.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting in finally releases the connection on both success and failure.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        Log.d("search_data", "result:" + result);
        return result.toString();
    }


    /**
     * isLoading is still true on the first resume after onActivityCreated, so only later resumes
     * refetch. Registering here pairs with the unregister in onPause, because unregistering a
     * receiver that is not registered throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLoading) {
            refreshData();
        }
        getContext().registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Reacts only when a providers-changed broadcast arrives while location is enabled; turning
     * location off does nothing. It sets providerChanged before calling refreshData, so the
     * resulting FetchTask shows its own ProgressDialog.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (AppUtils.isLocationEnabled(getContext())) {
                    providerChanged = true;
                    refreshData();
                }
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(providerReceiver);
    }

    /**
     * Runs fetchUrl off the main thread and handles the result back on it. onPreExecute picks
     * either a local ProgressDialog (after a provider change) or BaseActivity's shared dialog, and
     * onPostExecute closes whichever one it used.
     */
    public class FetchTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {

            return fetchUrl(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isAdded()) {
                return; // the screen was left (the phone turned) before the answer came
            }
            // Both flags are cleared on success and failure alike, so the spinners become active,
            // and refreshIfPending now needs a new field tap to fetch again.
            pendingSearch = false;
            isLoading = false;
            if (result != null) {
                if (progressDialog == null) {
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    BaseActivity.dismissProgressDialog();
                } else progressDialog.dismiss();
                super.onPostExecute(result);
                try {
                    // The response is first parsed as a JSON object into threatSummary. If that
                    // parse throws, the error is only logged, and the markers are still built from
                    // the same text below.
                    JSONObject jsonObject = new JSONObject(result);
                    threatSummary = gson.fromJson(jsonObject.toString(), DonorRecord.class);
                    Log.d("MODEL", threatSummary.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs only when the map exists; populateCityMarkers stores the data either way.
                if (mMap != null)
                    mMap.a();
                populateCityMarkers(result);
            } else {
                // A null result means fetchUrl failed: the user gets a toast, and the map keeps
                // any earlier markers.
                Toast.makeText(getContext(), "Connection Problem.", Toast.LENGTH_LONG).show();
                if (progressDialog == null) {
                    getActivity().getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    BaseActivity.dismissProgressDialog();
                } else progressDialog.dismiss();
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (providerChanged) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Just a moment...");
                progressDialog.show();
            } else {
                BaseActivity.showProgressDialog(getContext());
                BaseActivity.progressText.setText("Just a moment...");
            }

        }
    }

    /**
     * Stores the array in cityData before looping, so initMap can add the markers later when the
     * map is not ready yet. Each entry's "lat" and "long" strings give the position, and a
     * donor_count above 0 picks the golden drop icon, otherwise the location pin. Example:
     * donor_count "3" gives ic_golden_drop, and "0" gives location_pin.
     */
    public void populateCityMarkers(String result) {

        Log.d("populateCityMarkers", "result:" + result);
        try {
            cityData = new JSONArray(result);
            int dropType = 0;

            // Without the map yet, the markers are placed when it arrives (initMap).
            for (int i = 0; mMap != null && i < cityData.length(); i++) {
                JSONObject city = cityData.getJSONObject(i);
                if (Integer.parseInt(city.getString("donor_count")) > 0)       //pos
                    dropType = R.drawable.ic_golden_drop;
                else                           //-ve
                    dropType = R.drawable.location_pin;

                com.google.android.gms.maps.model.d markerOptions = new com.google.android.gms.maps.model.d().
                        a(new LatLng(Double.parseDouble(city.getString("lat"))
                                , Double.parseDouble(city.getString("long")))).
                        a(com.google.android.gms.maps.model.b.a(dropType));

                // Passes the city JSONObject to a(...) on the result of adding the marker;
                // showCityInfo later parses the marker's b() value into a DonorRecord.
                mMap.a(markerOptions).a(city);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call creates a new FetchTask, since one AsyncTask instance can execute only once; the
     * request is made for the current threatType.
     */
    public void fetchThreatData() {

        CameraPosition cameraPosition = new CameraPosition.a().
                a(new LatLng(latitude, longitude)).a(4).a();
        new FetchTask().execute(threatType);
        mapReady = true;
    }

    /**
     * Object registered for the page's JavaScript. popUpTrigger receives a JSON string, parses it
     * with Gson into a CaseReport and shows it through showStateInfo.
     */
    public class WebBridge {
        private Context context;

        public WebBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void popUpTrigger(String result) {

            // Parsing happens on the calling thread before posting, so only the finished
            // CaseReport is handed to the main thread.
            final CaseReport caseReport = new Gson().fromJson(result, CaseReport.class);

            // The page calls in on the WebView's own thread; the dialog is built on the main thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showStateInfo(caseReport);
                }
            });
        }
    }

}
