// Stand-in for Google Play services' SupportMapFragment: a support Fragment whose view is the
// map's FrameLayout; a(callback) hands it the map later, posted to the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<e> pending = new ArrayList<>();
    private c map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new c(inflater.getContext());
        } else if (map.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) map.view.getParent()).removeView(map.view);
        }
        for (e callback : pending) {
            deliver(callback);
        }
        pending.clear();
        return map.view;
    }

    /** Hands the map to callback on the main thread, once the view exists. */
    public void a(e callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(e callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(map));
    }
}
