/*
 * ScrollView that reports its scroll offsets to one optional ScrollPositionListener after each
 * scroll change.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MegaScrollView extends ScrollView {

        public static interface ScrollPositionListener{
            public void onScrollPositionChanged(int x, int y);
        }

        public MegaScrollView(Context context) {
            super(context);
        }

        public MegaScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MegaScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Only one listener is held; a new call to setOnScrollListener replaces it, and null turns
         * reporting off.
         */
        protected ScrollPositionListener scrollListener ;

        public void setOnScrollListener(ScrollPositionListener scrollListener){
            this.scrollListener = scrollListener ;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);

            if(scrollListener != null){
                int currentY = getScrollY();
                final int currentX = getScrollX();

                scrollListener.onScrollPositionChanged(currentX,currentY);
            }
        }
}
