/*
 * Shows the terms and conditions by loading an HTML file bundled with the app into a WebView,
 * after setting the shared header text.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;

public class TermsFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText("TERMS & CONDITIONS");
        View view = inflater.inflate(R.layout.fragment_t_and_c, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/terms_conditions.html");
        return view;
    }

}
