/*
 * Shows the paged how-it-works guide: sets the shared header, gives the pager its page adapter,
 * and binds the dot indicator to that pager so the dots follow the current page.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.saistudio27.trackthebite.R;

import torrolix.com.httb.torrolix.ui.activity.BaseActivity;
import torrolix.com.httb.torrolix.ui.adapter.SectionsPagerAdapter;
import torrolix.com.httb.torrolix.ui.widget.CircleIndicator;

/**
 * How it works screen with paged guide.
 */
public class HowItWorksFragment extends Fragment {

    private ViewPager introPager;

    public HowItWorksFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_it_works, container, false);
        // The header is made visible explicitly because the registered donate state hides it.
        BaseActivity.headerText.setVisibility(View.VISIBLE);
        BaseActivity.headerText.setText("HOW IT WORKS");
        introPager = view.findViewById(R.id.viewpager);
        // Pages are managed by this fragment's child manager, so each opening gets its own pages.
        introPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));

        // Bound after the adapter is set, so the indicator is attached to a pager that already has
        // its pages.
        CircleIndicator customIndicator = view.findViewById(R.id.indicator_custom);
        customIndicator.setViewPager(introPager);
        return view;
    }
}
