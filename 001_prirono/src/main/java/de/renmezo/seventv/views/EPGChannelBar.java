/*
 * A vertical ScrollView for the EPG channel column that sends its touches to an EpgGestureListener
 * through a GestureDetector. Setup is posted to the view's message queue, so the listener,
 * detector and touch listener exist only after construction has finished. On the first touch it
 * finds the sibling content scroll view by id through the parent and makes it ignore direct
 * touches. It then hands that view and itself to the gesture listener.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.epg.EpgGestureListener;

public class EPGChannelBar extends ScrollView implements View.OnTouchListener {

   private EpgGestureListener channelTouchHandler;
   private GestureDetector touchGestureDetector;

   public EPGChannelBar(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      post(createSetupTask());
   }

   public EPGChannelBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      post(createSetupTask());
   }

   public EPGChannelBar(Context context) {
      super(context);
      post(createSetupTask());
   }

   /**
    * Runs only after the posted setup has installed this listener, so channelTouchHandler is
    * already set here.
    */
   @Override
   public boolean onTouch(View view, MotionEvent motionEvent) {


      // Block direct touches on the content scroll view and hand it to the gesture listener
      if (!channelTouchHandler.hasContentScroll()) {
         View parent = (View) getParent();
         ScrollView contentScroll = (ScrollView) parent.findViewById(R.id.epg_overview_group);
         // This listener consumes every touch on the content scroll view, so that view never
         // scrolls from direct touches. It is installed once, because the check above then sees a
         // content scroll.
         contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               return true;
            }
         });
         channelTouchHandler.setContentScroll(contentScroll);
      }
      if (!channelTouchHandler.hasChannelBar()) {
         channelTouchHandler.setChannelBar(this);
      }
      touchGestureDetector.onTouchEvent(motionEvent);
      // Returning true consumes every event, so ScrollView's own onTouchEvent never runs. Any
      // movement comes only from the gesture listener.
      return true;
   }


   private Runnable createSetupTask() {
      return new Runnable() {
         @Override
         public void run() {
            EPGChannelBar.this.setVerticalScrollBarEnabled(false);
            channelTouchHandler = new EpgGestureListener(getContext());
            touchGestureDetector = new GestureDetector(getContext(), channelTouchHandler);
            EPGChannelBar.this.setOnTouchListener(EPGChannelBar.this);
         }
      };
   }

}
