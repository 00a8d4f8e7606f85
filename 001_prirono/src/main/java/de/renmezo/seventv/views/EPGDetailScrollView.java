/*
 * A ScrollView whose vertical scroll range is exactly the value ScrollView computes.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class EPGDetailScrollView extends ScrollView {

   public EPGDetailScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public int computeVerticalScrollRange() {
      int scrollRange = super.computeVerticalScrollRange();
      return scrollRange;
   }

}
