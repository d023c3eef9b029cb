/*
 * Draws one dot per ViewPager page and animates the dot for the selected page. Construction reads
 * optional XML attributes, then fills defaults: 2dp for size and margin, a default animator and
 * default drawables. It loads a selected animator and an unselected one, which is either its own
 * resource or the same animator run backward through ReverseInterpolator. setViewPager builds the
 * dots from the adapter count and registers this view as a page listener. onPageSelected then
 * moves the selected drawable and animation from currentPosition to the new page, and each
 * Animator is reused across all dots.
 */
package torrolix.com.httb.torrolix.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.saistudio27.trackthebite.R;

/**
 * Indicator view using ViewPager's PageChangeListener
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

   /**
    * -1 means not set; initAnimators turns every negative size into 2dp.
    */
   private int indicatorMargin = -1;
   private int indicatorWidth = -1;
   private int indicatorHeight = -1;

   private int animatorRes = R.animator.scale_with_alpha;

   /**
    * 0 means no reverse animator was given, so initAnimators reverses animatorRes.
    */
   private int reverseAnimatorRes = 0;

   private int selectedDrawableRes = R.drawable.page_indicator_active;

   private int unselectedDrawableRes = R.drawable.page_indicator_inactive;

   /**
    * Index of the child that currently shows the selected drawable.
    */
   private int currentPosition = 0;

   private ViewPager viewPager;

   /**
    * Each role uses one Animator, retargeted on every change, so starting it on one dot ends its
    * run on the previous dot.
    */
   private Animator selectedAnimator, unselectedAnimator;

   public CircleIndicator(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
   }

   private void init(Context context, AttributeSet attrs) {
      setOrientation(HORIZONTAL);
      setGravity(Gravity.CENTER);

      // Attributes must be read first, because initAnimators fills defaults only for values still
      // unset.
      readAttributes(context, attrs);

      initAnimators(context);
   }

   private void createIndicators(ViewPager viewpager) {

      removeAllViews();

      // Old dots are removed first, so a missing or empty adapter leaves no dots.
      if (viewpager.getAdapter() == null) return;

      int count = viewpager.getAdapter().getCount();

      if (count <= 0) return;

      // Dot 0 starts selected, and setViewPager then moves the selection to the current page.
      addIndicator(selectedDrawableRes, selectedAnimator);

      for (int i = 1; i < count; i++) {
         addIndicator(unselectedDrawableRes, unselectedAnimator);
      }
   }

   private void readAttributes(Context context, AttributeSet attrs) {
      if (attrs != null) {
         TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

         indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
         indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
         indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

         animatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
         reverseAnimatorRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);

         selectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.page_indicator_active);
         // Falls back to the resolved selected drawable, so both states look the same unless an
         // unselected drawable is given.
         unselectedDrawableRes = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableRes);

         typedArray.recycle();
      }
   }

   private void initAnimators(Context context) {
      // For example, at density 3.0 dpToPx(2) gives (int)(6.0 + 0.5) = 6 px.
      indicatorWidth = (indicatorWidth < 0) ? dpToPx(2) : indicatorWidth;
      indicatorHeight = (indicatorHeight < 0) ? dpToPx(2) : indicatorHeight;
      indicatorMargin = (indicatorMargin < 0) ? dpToPx(2) : indicatorMargin;

      animatorRes = (animatorRes == 0) ? R.animator.scale_with_alpha : animatorRes;

      selectedAnimator = AnimatorInflater.loadAnimator(context, animatorRes);

      if (reverseAnimatorRes == 0) {
         unselectedAnimator = AnimatorInflater.loadAnimator(context, animatorRes);
         unselectedAnimator.setInterpolator(new ReverseInterpolator());
      } else {
         unselectedAnimator = AnimatorInflater.loadAnimator(context, reverseAnimatorRes);
      }

      selectedDrawableRes = (selectedDrawableRes == 0) ? R.drawable.page_indicator_active : selectedDrawableRes;
      unselectedDrawableRes = (unselectedDrawableRes == 0) ? selectedDrawableRes : unselectedDrawableRes;
   }

   private void addIndicator(int backgroundDrawableId, Animator animator) {
      // Ending a running animator jumps its old target to its final state before the animator is
      // retargeted.
      if (animator.isRunning()) {
         animator.end();
      }

      View indicator = new View(getContext());
      indicator.setBackgroundResource(backgroundDrawableId);

      addView(indicator, indicatorWidth, indicatorHeight);
      LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
      lp.leftMargin = indicatorMargin;
      lp.rightMargin = indicatorMargin;
      indicator.setLayoutParams(lp);

      animator.setTarget(indicator);
      animator.start();
   }

   /**
    * Adding 0.5 before the cast rounds to the nearest pixel for positive values.
    */
   public int dpToPx(float dps) {
      return (int) (dps * getResources().getDisplayMetrics().density + 0.5f);
   }

   /**
    * Create and configure Indicator
    */
   public void setViewPager(ViewPager viewpager) {
      viewPager = viewpager;

      // createIndicators selects dot 0, so the selection moves from there to the current page.
      currentPosition = 0;
      createIndicators(viewpager);
      // Removing before adding keeps repeated setViewPager calls from registering this listener
      // twice.
      viewPager.removeOnPageChangeListener(this);
      viewPager.addOnPageChangeListener(this);
      // For example, if the pager is on item 2, dot 0 goes back to unselected and dot 2 becomes
      // selected.
      onPageSelected(viewPager.getCurrentItem());
   }

   @Override
   public void onPageSelected(int position) {
      // Positions are used as child indexes, so the dots must have been built from this adapter's
      // current count.
      if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
         return;
      }
      // Both animators are ended before retargeting, so their previous dots settle in their final
      // state.
      if (unselectedAnimator.isRunning()) {
         unselectedAnimator.end();
      }
      if (selectedAnimator.isRunning()) {
         selectedAnimator.end();
      }

      // If position equals currentPosition, this same dot is first unselected and then selected
      // again.
      View currentIndicator = getChildAt(currentPosition);
      currentIndicator.setBackgroundResource(unselectedDrawableRes);
      unselectedAnimator.setTarget(currentIndicator);
      unselectedAnimator.start();

      View selectedIndicator = getChildAt(position);
      selectedIndicator.setBackgroundResource(selectedDrawableRes);
      selectedAnimator.setTarget(selectedIndicator);
      selectedAnimator.start();

      currentPosition = position;
   }

   @Override
   public void onPageScrolled(int positionOffset, float slideOffset, int positionOffsetPx) {
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   /**
    * Only adds the given listener to the pager. It throws if setViewPager has not run yet, and
    * removing first avoids registering the listener twice.
    */
   @Deprecated
   public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {

      if (viewPager == null) {
         throw new NullPointerException("can not find Viewpager , setViewPager first");
      }

      viewPager.removeOnPageChangeListener(onPageChangeListener);
      viewPager.addOnPageChangeListener(onPageChangeListener);
   }

   private class ReverseInterpolator implements Interpolator {
      @Override
      public float getInterpolation(float value) {
         // Maps 0 to 1 and 1 to 0, so the animation plays backward; for example 0.25 becomes 0.75.
         return Math.abs(1.0f - value);
      }
   }
}
