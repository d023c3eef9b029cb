/*
 * Shows a fixed information layout. Each time its view is created, it first shows the shared
 * header of BaseActivity and puts this screen's title in it.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;

/**
 * Information screen opened from the drawer.
 */
public class KnowHitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is one static view for all screens, so the title must be set again whenever
        // this view is recreated.
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText(getString(R.string.know_hit_tag));
        // The view is returned unattached, and the fragment manager places it in the container.
        return inflater.inflate(R.layout.fragment_know_hit, container, false);
    }
}
