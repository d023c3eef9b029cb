// Stand-in for Google Play services' map (GoogleMap): a FrameLayout whose children are the
// markers, each an ImageView with its icon (tag: the marker, content description: its position),
// laid out by a Web Mercator projection around the camera. Tapping one calls the marker-click
// listener and, unless that returns true, centres the camera on it and calls the info-window one.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.a.MarkerDelegate;
import com.google.android.gms.maps.model.d;

public final class c {
    /** Info-window click listener. */
    public interface a {
        void a(com.google.android.gms.maps.model.c marker);
    }

    /** Marker click listener; true means the click was handled. */
    public interface b {
        boolean a(com.google.android.gms.maps.model.c marker);
    }

    /** Background of each map type: none, normal, satellite, terrain, hybrid. */
    private static final int[] TYPE_COLORS = {Color.TRANSPARENT, 0xFFF2EFE9, 0xFF2E3B2B, 0xFFE4E9D2, 0xFF394632};

    final FrameLayout view;
    private final UiSettings settings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private boolean myLocationEnabled;
    private a infoWindowClickListener;
    private b markerClickListener;

    c(Context context) {
        view = new MapView(context);
        a(1);
    }

    /** Map type, 0 (none) to 4 (hybrid). */
    public void a(int type) {
        if (type < 0 || type >= TYPE_COLORS.length) {
            throw new IllegalArgumentException("Unknown map type " + type);
        }
        view.setBackgroundColor(TYPE_COLORS[type]);
    }

    /** My-location layer; needs a location permission. */
    public void a(boolean enabled) {
        Context context = view.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("The my-location layer needs a location permission");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings b() {
        return settings;
    }

    /** Removes every marker. */
    public void a() {
        view.removeAllViews();
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        camera = update.position;
        view.requestLayout();
    }

    public void a(a listener) {
        infoWindowClickListener = listener;
    }

    public void a(b listener) {
        markerClickListener = listener;
    }

    /** Adds a marker and returns it. */
    public com.google.android.gms.maps.model.c a(d options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("A marker needs a position");
        }
        com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c(
                com.google.android.gms.maps.model.a.e.a(new MarkerDelegate(options.getPosition()).asBinder()));
        ImageView icon = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            icon.setImageDrawable(options.getIcon().load(view.getContext()));
        } else {
            icon.setImageResource(android.R.drawable.ic_dialog_map);
        }
        icon.setTag(marker);
        icon.setContentDescription(marker.a().toString());
        icon.setOnClickListener(v -> tap(marker));
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    private void tap(com.google.android.gms.maps.model.c marker) {
        if (markerClickListener != null && markerClickListener.a(marker)) {
            return;
        }
        a(new CameraUpdate(new CameraPosition(marker.a(), camera.zoom)));
        if (infoWindowClickListener != null) {
            infoWindowClickListener.a(marker);
        }
    }

    /** Web Mercator: a position as x and y within the world square, each 0 to 1. */
    private static double[] project(LatLng position) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.a))));
        return new double[] {(position.b + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    /** Lays each marker's icon out with its bottom centre on the marker's projected position. */
    private final class MapView extends FrameLayout {
        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            double worldSize = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
            double[] center = project(camera.target);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                double[] point = project(((com.google.android.gms.maps.model.c) child.getTag()).a());
                int x = (int) Math.round((point[0] - center[0]) * worldSize + getWidth() / 2.0) - child.getMeasuredWidth() / 2;
                int y = (int) Math.round((point[1] - center[1]) * worldSize + getHeight() / 2.0) - child.getMeasuredHeight();
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
    }
}
