package com.indicator.widget.res;

import com.saistudio27.trackthebite.R;

/**
 * The CircleIndicator attributes, in the order CircleIndicator reads their indexes.
 */
public final class IndicatorStyleable {

    public static final int[] CircleIndicator = {
            R.attr.ci_animator,
            R.attr.ci_animator_reverse,
            R.attr.ci_drawable,
            R.attr.ci_drawable_unselected,
            R.attr.ci_height,
            R.attr.ci_margin,
            R.attr.ci_width
    };
}
