/*
 * Declares only the scroll listener and two abstract accessors, far less than the library class.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/** Stand-in for the HListView library's AbsHListView: its scroll listener and states. */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsHListView view, int scrollState);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setOnScrollListener(OnScrollListener listener);

    public abstract int getFirstVisiblePosition();
}
