/*
 * A ViewPager that steps through pages on a timer and loops endlessly. Reflection swaps in a
 * Scroller with a fixed duration: 800 ms for automatic moves, and 150 ms once the user touches the
 * pager, which also cancels the timer. An AutoScrollHandler posts a message every 5800 ms that
 * calls the Caruselable's showNextItem. Page-change listeners are wrapped so that, when scrolling
 * stops at an edge copy, the pager jumps to the matching real page without animation.
 */
package de.renmezo.seventv.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.lang.reflect.Field;

public class CaruselViewPager extends ViewPager {
   private DurationScroller customScroller;

   private CaruselViewPager.AutoScrollHandler messageHandler;

   private static final int MOVE_TO_NEXT_HEADER_ITEM_DELAY_DEFAULT = 5000;
   /**
    * The delay actually used between automatic moves; 57392 is only the message's what code.
    */
   private static final long MOVE_TO_NEXT_HEADER_ITEM_DELAY = 5800;
   private static final int MOVE_TO_NEXT_HEADER_ITEM = 57392;
   private static final int DURATION_TOUCH_SCROLL = 150;
   private final static int DURATION_AUTO_SCROLL = 800;

   public interface Caruselable {
      void showNextItem();
   }

   /**
    * Overrides startScroll so every page scroll uses the duration field and ignores the duration
    * ViewPager passes in.
    */
   private class DurationScroller extends Scroller {
      int duration = DURATION_AUTO_SCROLL;


      public DurationScroller(Context context) {
         super(context, new AccelerateDecelerateInterpolator());
      }

      @Override
      public void startScroll(int startX, int startY, int dx, int dy, int duration) {
         super.startScroll(startX, startY, dx, dy, this.duration);
      }
   }

   private Caruselable caruselable;

   public CaruselViewPager(Context context) {
      super(context);
      setCustomScroller();
   }

   public CaruselViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
      setCustomScroller();
   }


   public void addMessageHandler() {
      // It queues a message only when a handler exists and none is pending, so calling it
      // repeatedly cannot start parallel timers.
      if (messageHandler != null && !messageHandler.hasMessages(MOVE_TO_NEXT_HEADER_ITEM))
         messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MOVE_TO_NEXT_HEADER_ITEM), MOVE_TO_NEXT_HEADER_ITEM_DELAY);
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev)  {
      boolean value = super.onTouchEvent(ev);
      // The first touch switches to the short duration and stops the timer. No code here sets the
      // duration back to 800 ms, so later touches skip this block.
      if (customScroller != null && customScroller.duration == DURATION_AUTO_SCROLL) {
         customScroller.duration = DURATION_TOUCH_SCROLL;
         removeMessageHandler();
      }
      return value;
   }


   public void removeMessageHandler() {
      if (messageHandler != null)
         messageHandler.removeMessages(MOVE_TO_NEXT_HEADER_ITEM);
   }


   public void setCaruselable(CaruselViewPager.Caruselable caruselable) {
      this.caruselable = caruselable;
   }


   /**
    * The wrapper forwards every callback to listener, so listener must not be null. Scroll-state
    * changes go through handleOnScrollStateChanged first.
    */
   @Override
   public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {

      super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
         }

         @Override
         public void onPageScrollStateChanged(int state) {
            handleOnScrollStateChanged(listener, state);
         }

         @Override
         public void onPageSelected(int position) {
            listener.onPageSelected(position);
         }
      });
   }

   public void startMessageHandler() {
      // Creates a new handler on each call and schedules the first move after 5800 ms.
      messageHandler = new CaruselViewPager.AutoScrollHandler();
      messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MOVE_TO_NEXT_HEADER_ITEM), MOVE_TO_NEXT_HEADER_ITEM_DELAY);
   }

   private void setCustomScroller() {
      if (customScroller == null)
         customScroller = new DurationScroller(getContext());

      try {
         Class<?> viewpager = ViewPager.class;
         // ViewPager's private mScroller is replaced so its page animations use DurationScroller.
         // If this fails, it only logs, and the stock scroller stays in place.
         Field scroller = viewpager.getDeclaredField("mScroller");
         scroller.setAccessible(true);
         scroller.set(this, customScroller);
      } catch (NoSuchFieldException e) {
         DebugingUtils.e(getClass().getSimpleName(), "Error accessing field mScroller for CaruselViewPager, NoSuchFieldException");
      } catch (IllegalAccessException e) {
         DebugingUtils.e(getClass().getSimpleName(), "Error accessing field mScroller for CaruselViewPager, IllegalAccessException");
      } catch (IllegalArgumentException e) {
         DebugingUtils.e(getClass().getSimpleName(), "Error accessing field mScroller for CaruselViewPager, IllegalArgumentException");
      }
   }

   protected void handleOnScrollStateChanged(ViewPager.OnPageChangeListener listener, int state) {
      PagerAdapter adapter = getAdapter();

      // Looping applies only with more than one page and only once scrolling is idle. Example:
      // with 5 pages, lastItem is 3. Resting on 0 jumps to 3, and resting on 4 jumps to 1. Both
      // jumps skip the animation, so positions 0 and 4 serve as copies of 3 and 1.
      if (adapter.getCount() > 1) {
         if (state == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = getCurrentItem();

            // Adapter.getCount() > 1 --> last item is our clone of the first item
            int lastItem = adapter.getCount() - 2;

            //  cycle through items
            //  Note: AutoScrollHandler is not running if user starts swiping, so we don't have to care about concurrent autoscroll here.
            if (currentItem == 0) {
               setCurrentItem(lastItem, false);
            } else if (currentItem > lastItem) {
               setCurrentItem(1, false);
            }
         }
      }
      // forward event
      listener.onPageScrollStateChanged(state);
   }

   @SuppressLint("HandlerLeak")
   public class AutoScrollHandler extends Handler {

      /**
       * Each move queues the next one, so auto-scrolling repeats until removeMessages clears the
       * pending message.
       */
      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case MOVE_TO_NEXT_HEADER_ITEM:
               if (caruselable != null)
                  caruselable.showNextItem();
               sendMessageDelayed(obtainMessage(MOVE_TO_NEXT_HEADER_ITEM), MOVE_TO_NEXT_HEADER_ITEM_DELAY);
               break;
         }
      }
   }
}
