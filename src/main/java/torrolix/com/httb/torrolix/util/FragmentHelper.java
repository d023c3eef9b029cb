package torrolix.com.httb.torrolix.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a fragment in a container in place of the one there before.
 */
public class FragmentHelper {

    public static void addFragment(int containerId, Fragment fragment, FragmentManager manager, String tag) {
        manager.beginTransaction().replace(containerId, fragment, tag).commit();
    }
}
