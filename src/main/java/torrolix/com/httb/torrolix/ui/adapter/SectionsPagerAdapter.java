package torrolix.com.httb.torrolix.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import torrolix.com.httb.torrolix.ui.fragment.OnboardingFragment;

/**
 * Pager adapter that loads an {@link OnboardingFragment}
 * for each position.
 */

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A new fragment is built on every call, with the page index passed as the "POSITION"
     * argument.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION",position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // One page for each onboarding step, positions 0 to 3.
        return 4;
    }
}
