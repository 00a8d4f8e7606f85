/*
 * Unlike the library, which recycles views and shows only visible ones, this stub builds every
 * item's view in one scrolling row.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the HListView library's horizontal list view (not served on Maven Central): lays
 * out every adapter view in one horizontal row, rebuilds it when the data set changes, and
 * reports clicks, scroll position and scroll state.
 */
public class HListView extends AbsHListView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnScrollListener onScrollListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    public int getFirstVisiblePosition() {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getRight() > getScrollX()) {
                return i;
            }
        }
        return 0;
    }

    private int getVisibleCount() {
        int count = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getRight() > getScrollX() && child.getLeft() < getScrollX() + getWidth()) {
                count++;
            }
        }
        return count;
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, row);
            // Setting each item's own click listener replaces any the adapter set, unlike the
            // library, which finds item clicks from touches.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(HListView.this, item, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(item);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Each scroll change reports touch-scroll then idle, and never fling, unlike the library.
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            onScrollListener.onScroll(this, getFirstVisiblePosition(), getVisibleCount(),
                    adapter == null ? 0 : adapter.getCount());
            onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
        }
    }
}
