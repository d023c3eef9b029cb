/*
 * An empty support-library Fragment subclass that adds no behaviour of its own.
 */
package torrolix.com.httb.torrolix.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseMenuFragment extends Fragment {
}
