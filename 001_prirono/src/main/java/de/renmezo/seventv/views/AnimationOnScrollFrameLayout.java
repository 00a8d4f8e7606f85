/*
 * Decides whether a vertical drag should be taken from the child views and given to a header
 * gesture handler. onInterceptTouchEvent turns each move into a delta since the previous event and
 * ignores mostly sideways or tiny moves. On phones it then checks the list shown on the current
 * ViewPager page; otherwise it checks a ScrollView found by id. After an intercept, onTouchEvent
 * feeds the events to a GestureDetector whose listener is the gesture handler, and lifting the
 * finger releases the header. The handler and detector are created in init only when the context
 * is a MegaActivity.
 */
package de.renmezo.seventv.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.gesture.BaseGestureHandler;
import de.renmezo.seventv.gesture.ListGestureHandler;
import de.renmezo.seventv.gesture.PageGestureHandler;
import de.renmezo.seventv.gesture.ScrollTarget;
import de.renmezo.seventv.ui.DisplayUtils;

public class AnimationOnScrollFrameLayout extends FrameLayout {

   /**
    * These three fields are set only by init, and only when the context is a MegaActivity.
    */
   private MegaActivity activity;
   private BaseGestureHandler gestureHandler;
   private GestureDetector gestureDetector;

   int initialX = -1;
   int initialY = -1;

   public AnimationOnScrollFrameLayout(Context context) {
      super(context);
      init();
   }

   public AnimationOnScrollFrameLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   @TargetApi(11)
   public AnimationOnScrollFrameLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init();
   }

   /**
    * The last touch position; it is reset on ACTION_DOWN and updated on each move, so each delta
    * covers one event and not the whole drag.
    */
   private float lastTouchX = 0;
   private float lastTouchY = 0;

   /**
    * Returns true only for an ACTION_MOVE that passes the checks below; after that, the rest of
    * the gesture goes to this layout's onTouchEvent and not to the child.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Dont pass the scroll event to the child-view if the
      // view is fully scrolled up and the device is scrolled down

      boolean shouldInterceptEvent = false;

      // Save first Position When finger touches screen
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
         lastTouchX = ev.getX();
         lastTouchY = ev.getY();
      }

      if (ev.getAction() == MotionEvent.ACTION_MOVE) {
         // Check movement direction of finger that has touched the screen (up or down)
         // Calculate the move vector
         float distanceY = lastTouchY - ev.getY(); // If down -> negative
         float distanceX = lastTouchX - ev.getX(); // If right -> negative
         // Save current touch coordinates
         lastTouchY = ev.getY();
         lastTouchX = ev.getX();
         boolean verticalMovement = Math.abs(distanceX) > Math.abs(distanceY);

         // Example: dx=5, dy=2 means horizontal movement dominates, so there is no intercept;
         // dx=1, dy=2 is under 3 px on both axes, so there is no intercept; dx=1, dy=10 goes on to
         // the checks.
         if (verticalMovement || (Math.abs(distanceX) < 3f && Math.abs(distanceY) < 3f)) {
            // Touch moved sideways or barely moved -> Only perform calculation if Touch is moved vertically
            shouldInterceptEvent = false;
         } else {
            // Phones use the list of the current pager page; other devices use the fragment's
            // ScrollView.
            boolean isPhoneOrTablet = DisplayUtils.getInstance(getContext()).isPhoneIdent();
            if (isPhoneOrTablet) {
               shouldInterceptEvent = shouldInterceptListScroll(distanceY);
            } else {
               shouldInterceptEvent = shouldInterceptScrollView(distanceY);
            }
         }
      }

      return shouldInterceptEvent;
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      // The detector calls back into gestureHandler for scrolls and flings; ACTION_UP is checked
      // separately so the header is always released when the finger lifts.
      boolean result = gestureDetector.onTouchEvent(ev);
      if (ev.getAction() == MotionEvent.ACTION_UP) {
         gestureHandler.releaseHeader();
      }
      return result;
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
   }

   /**
    * Finds the current page's view by its tag, compared with the boxed index of the current item.
    * It returns null when there is no pager or when the page is an AnimatedStickyListView, so
    * those pages are never intercepted. Otherwise it registers the found view with the handler on
    * each call, under the ListView class name.
    */
   private AdapterView getCurrentPagerItemList() {
      AdapterView adapterView = null;
      ViewPager viewPager = getViewPager();
      if (viewPager == null) {
         return adapterView;
      } else {
         if (viewPager == null || viewPager.findViewWithTag(viewPager.getCurrentItem()) instanceof AnimatedStickyListView) {
            return adapterView;
         }
         adapterView = (AdapterView) viewPager.findViewWithTag(viewPager.getCurrentItem());
         if (adapterView instanceof ScrollTarget) {
            gestureHandler.register(ListView.class.getName(), (ScrollTarget) adapterView);
         }
      }
      return adapterView;
   }

   private ViewPager getViewPager() {
      final View pagerView = this.findViewById(R.id.pagewheel_viewpager);
      if (pagerView == null)
         return null;
      return (ViewPager) pagerView;
   }

   private void init() {
      if (getContext() instanceof MegaActivity) {
         this.activity = (MegaActivity) getContext();
         if (DisplayUtils.getInstance(getContext()).isPhoneIdent()) {
            this.gestureHandler = new ListGestureHandler(this.activity);
         } else {
            this.gestureHandler = new PageGestureHandler(this.activity);
         }
         gestureDetector = new GestureDetector(getContext(), gestureHandler);
      }
   }

   /**
    * A positive distanceY means the finger moved up. When moving up, it intercepts only while the
    * handler reports it cannot pull up. When moving down, it intercepts whenever the list's first
    * visible position is at most 2: position 1 intercepts and position 3 does not.
    */
   private boolean shouldInterceptListScroll(float distanceY) {
      boolean shouldInterceptEvent = false;

      final AdapterView listView = getCurrentPagerItemList();

      if (listView != null) {
         if (distanceY > 0) { // Pull UP
            shouldInterceptEvent = !gestureHandler.canPullUp(0);
         } else { // Pull Down
            // Just check for TopPosition, child-View should handle this anyway
            shouldInterceptEvent = (listView.getFirstVisiblePosition() <= 2);
         }
      }
      return shouldInterceptEvent;
   }


   /**
    * Nothing is intercepted when the root view is a PullToRefreshScrollView or is absent.
    */
   private boolean shouldInterceptScrollView(float distanceY) {
      boolean shouldInterceptEvent = false;

      View scrollViewFrgRoot = this.findViewById(R.id.scrollview_frg_root);

      if (!(scrollViewFrgRoot instanceof PullToRefreshScrollView)) {
         ScrollView scrollView = (ScrollView) scrollViewFrgRoot;

         if (scrollView != null) {
            shouldInterceptEvent = isScrollViewAtTop(distanceY, scrollView);
         }
      }
      return shouldInterceptEvent;
   }

   /**
    * It intercepts only when the scroll view is at scrollY 0 and its first child has at least one
    * child. In that case the result is false only when the finger moves up and the handler can
    * still pull up; every other case returns true.
    */
   private boolean isScrollViewAtTop(float distanceY, ScrollView scrollView) {
      boolean shouldInterceptEvent = false;

      ViewGroup mainContainer = (ViewGroup) scrollView.getChildAt(0);

      if (mainContainer != null && mainContainer.getChildCount() >= 1) {
         // Only if the scrollview contains some child-view perform the following calculation

         // Check if view is scrolled to the top
         boolean scrolledToTop = scrollView.getScrollY() == 0;

         if (scrolledToTop) {
            // Intercept unless the header can still be pulled up while the finger moves up
            shouldInterceptEvent = !gestureHandler.canPullUp(0) || !(distanceY > 0);
         }
      }
      return shouldInterceptEvent;
   }

}
