/*
 * A horizontally scrolling adapter view that attaches only the children needed to cover its own
 * width and recycles the rest. Its scroll state is scrollXOffset together with rightX,
 * leftChildIndex and rightChildIndex. Drags change scrollXOffset directly, and flings run a
 * Scroller whose movement computeScroll adds to scrollXOffset. Each onLayout pass applies data
 * changes, clamps the offset at both ends of the adapter, removes off-screen children, fills in
 * from the adapter on the right and then the left, places the children side by side, and notifies
 * the listeners. Many steps post a short delayed layout request, and these requests keep a fling
 * moving and let filling continue over later passes.
 */
package com.selsavik.androidstdlib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.LinkedList;
import java.util.Queue;

@Deprecated
public class HorizontalListView extends AdapterView<ListAdapter>
{
    /**
     * A fling always starts at this virtual X inside the range 1..2000. Only the change between
     * Scroller positions is used, so a single fling can move the content at most 1000 pixels one
     * way or 999 the other.
     */
    private static final int SCROLL_START_X = 1000;
    private static final int SCROLL_START_Y = 0;

    private static final int SCROLL_MIN_X = 1;
    private static final int SCROLL_MAX_X = 2000;

    /**
     * Half the display width in pixels, fixed at construction. getCenterChildIndex compares it
     * with child edges measured from this view's left edge.
     */
    private final int screenMiddle;

    /**
     * Detached children kept for reuse and handed to the adapter as the convertView argument of
     * getView. pushView limits its size.
     */
    private final Queue<View> viewQueue = new LinkedList<View>();
    private final DataSetObserver dataObserver = new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // The flag is set under the same monitor that the synchronized onLayout holds, and
                // the next layout pass discards all children.
                synchronized ( HorizontalListView.this )
                {
                    HorizontalListView.this.dataChanged = true;
                }

                HorizontalListView.this.requestLayout();
            }

            @Override
            public void onInvalidated()
            {
                // An invalidation only re-measures the attached children and does not rebuild
                // them.
                for ( int i = 0; i < HorizontalListView.this.getChildCount(); i++ )
                {
                    HorizontalListView.this.measureChild( HorizontalListView.this.getChildAt( i ) );
                }
            }
        };

    private final GestureDetector gestureDetector;
    private final View emptyDefaultView;

    /**
     * When true, a fling whose vertical travel exceeds its horizontal travel is not consumed.
     */
    private boolean ignoreTopDownFling = true;
    private boolean dataChanged;
    private boolean scrollEnabled = true;
    /**
     * Set when a fling starts and cleared by onLayout once the scroller stops, which is when
     * onFlingFinished fires.
     */
    private boolean isFlinging = false;

    /**
     * The size seen by the previous onMeasure, used there to detect a size change.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * The Scroller X seen on the previous step. computeScroll adds only the difference from it to
     * scrollXOffset.
     */
    private int lastScrollerX;
    /**
     * Sum of the measured widths of the attached children. After layout, the last child's right
     * edge on screen is rightX - scrollXOffset.
     */
    private int rightX;
    /**
     * The adapter position of child 0, while rightChildIndex is the position of the last child.
     * With no children attached, rightChildIndex equals leftChildIndex - 1.
     */
    private int leftChildIndex;
    private int rightChildIndex = -1;
    /**
     * The center index reported last, which stays -1 until the first layout that has children.
     */
    private int middleChildIndex = -1;
    /**
     * The number of pixels by which child 0's left edge lies to the left of this view's left edge.
     * A negative value means a gap on the left.
     */
    private int scrollXOffset;

    private ListAdapter adapter;

    private AdapterView.OnItemClickListener onItemClickListener;
    private OnFlingListener onFlingListener;
    private OnIndexChangedListener onIndexChangedListener;
    private OnListFillFinishedListener onListFillFinishedListener;
    private OnScrollListener scrollListener;

    private final Scroller scroller;
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
            {
                // Compares raw screen coordinates with the child's on-screen bounds, so the result
                // does not depend on how the parents are offset. A null event or null child counts
                // as a miss.
                private boolean isEventWithinView( MotionEvent e, View child )
                {
                    boolean ret = false;

                    if ( ( e != null ) && ( child != null ) )
                    {
                        Rect viewRect = new Rect();
                        int[] childPosition = new int[2];

                        child.getLocationOnScreen( childPosition );

                        int left = childPosition[0];
                        int right = left + child.getWidth();
                        int top = childPosition[1];
                        int bottom = top + child.getHeight();

                        viewRect.set( left, top, right, bottom );

                        ret = viewRect.contains( (int) e.getRawX(), (int) e.getRawY() );
                    }

                    return ret;
                }

                @Override
                /**
                 * Returns whether the down event shall be handled.
                 */
                public boolean onDown( MotionEvent e )
                {
                    return HorizontalListView.this.scrollEnabled;
                }

                /*
                 * (non-Javadoc)
                 * @see android.view.GestureDetector.SimpleOnGestureListener# onFling(android.view.MotionEvent,
                 * android.view.MotionEvent, float, float)
                 */
                @Override
                public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
                {
                    boolean ret = false;

                    if ( HorizontalListView.this.scrollEnabled )
                    {
                        if ( HorizontalListView.this.ignoreTopDownFling )
                        {
                            // Mostly vertical flings are left unconsumed so that a vertical parent
                            // can take them.
                            float xMovement = Math.abs( e1.getX() - e2.getX() );
                            float yMovement = Math.abs( e1.getY() - e2.getY() );
                            
                            if ( yMovement > xMovement) {
                            	return ret;
                            }
                        }

                        synchronized ( HorizontalListView.this )
                        {
                        	// The velocity is negated so that a rightward finger fling lowers the
                        	// Scroller X, which lowers scrollXOffset and moves the content right.
                        	int vX = (int) -velocityX; 
	                    	HorizontalListView.this.scroller.fling( SCROLL_START_X, SCROLL_START_Y, vX, 0,
	                            SCROLL_MIN_X, SCROLL_MAX_X, 0, 0 );
	                    	// The Scroller X is reset to the start value, so the first
	                    	// computeScroll step measures movement from the start of the fling.
	                    	HorizontalListView.this.lastScrollerX = HorizontalListView.this.scroller.getStartX();
	                	}

                        // The first layout pass runs slightly later, and from then on
                        // computeScroll and onLayout keep requesting layout until the scroller
                        // finishes.
                        HorizontalListView.this.postDelayed( new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    HorizontalListView.this.requestLayout();
                                }
                            }, 1 );

                        if ( HorizontalListView.this.onFlingListener != null )
                        {
                            HorizontalListView.this.onFlingListener.onFling2( e1, e2, velocityX, velocityY );
                        }
                        
                        // Mark us as flinging now, so that we can recognize a "fling finished" event later
                        HorizontalListView.this.isFlinging = true;
                        
                        ret = true; // Indicate that the fling gesture was consumed
                    }

                    return ret;
                }

                /*
                 * (non-Javadoc)
                 * @see android.view.GestureDetector.SimpleOnGestureListener
                 * #onScroll(android.view.MotionEvent,
                 * android.view.MotionEvent, float, float)
                 */
                @Override
                public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
                {
                    boolean ret = false;

                    // just take into account the x axis.
                    if ( HorizontalListView.this.scrollEnabled && !( Math.abs( distanceY ) > Math.abs( distanceX ) ) )
                    {
                        synchronized ( HorizontalListView.this )
                        {
                            // GestureDetector gives the distance as previous X minus current X. A
                            // drag to the left is therefore positive and raises the offset, which
                            // shifts the children left.
                            HorizontalListView.this.scrollXOffset += (int) distanceX;

                            if ( HorizontalListView.this.scrollListener != null )
                            {
                                HorizontalListView.this.scrollListener.onScrolled();
                            }
                        }

                        HorizontalListView.this.requestLayout();

                        ret = true;
                    }

                    return ret;
                }

                @Override
                public boolean onSingleTapConfirmed( MotionEvent e )
                {
                    // Each child under the tap is reported with the adapter position
                    // leftChildIndex + i. The tap is always consumed, even when no child is hit or
                    // no listener is set.
                    for ( int i = 0; i < getChildCount(); i++ )
                    {
                        View child = getChildAt( i );

                        if ( isEventWithinView( e, child ) )
                        {
                            if ( HorizontalListView.this.onItemClickListener != null )
                            {
                                HorizontalListView.this.onItemClickListener.onItemClick(
                                    HorizontalListView.this, child, HorizontalListView.this.leftChildIndex + i,
                                    HorizontalListView.this.adapter.getItemId( HorizontalListView.this.leftChildIndex + i ) );
                            }
                        }
                    }

                    return true;
                }
            };

    public HorizontalListView( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        // The gesture listener field is initialised before this body runs, so the detector can be
        // built from it here.
        this.scroller = new Scroller( context );
        this.gestureDetector = new GestureDetector( getContext(), this.gestureListener );
        this.emptyDefaultView = createEmptyView();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ( (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay()
            .getMetrics( displaymetrics );
        // The display width is used here rather than this view's width, which is not yet known
        // during construction.
        this.screenMiddle = displaymetrics.widthPixels / 2;
    }

    @Override
    public void bringChildToFront( View child )
    {
        // The child is removed and added back at the index that AdapterView.getPositionForView
        // reports for it.
        int position = getPositionForView( child );
        removeViewInLayout( child );
        addViewInLayout( child, position, child.getLayoutParams() );
    }

    @Override
    /**
     * The computeScroll() method, is where the scrolling physics are taken into account.
     * It uses the Scroller object, as well as the lastScrollerX and scrollXOffset field variables.
     *
     */
    public void computeScroll()
    {
        super.computeScroll();

        // While a fling runs, the movement since the previous call is added to the offset.
        // Example: 1000 to 1040 adds 40, which moves the content 40 pixels left.
        if ( this.scroller.computeScrollOffset() )
        {
            this.scrollXOffset = this.scrollXOffset + this.scroller.getCurrX() - this.lastScrollerX;
            this.lastScrollerX = this.scroller.getCurrX();
            // The layout pass also calls computeScroll, so this post keeps the animation going
            // until computeScrollOffset returns false.
            postDelayed( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        HorizontalListView.this.requestLayout();
                    }
                }, 1 );
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent event )
    {
        // The non-short-circuit | makes both the children and the gesture detector see every
        // event. The result is false while the detector is not yet assigned.
        return ( this.gestureDetector == null ) ? false : super.dispatchTouchEvent( event )
                | this.gestureDetector.onTouchEvent( event );
    }

    @Override
    public ListAdapter getAdapter()
    {
        return this.adapter;
    }
    
    @Override
    public void setAdapter( ListAdapter adapter )
    {
        // The old adapter is detached so that its changes no longer reach this view.
        if ( this.adapter != null )
        {
            this.adapter.unregisterDataSetObserver( this.dataObserver );
        }

        this.adapter = adapter;
        // Precondition: adapter must be non-null, because it is registered on without a check.
        // Attached and recycled views are dropped on the next layout pass.
        this.adapter.registerDataSetObserver( this.dataObserver );

        synchronized ( this )
        {
            this.dataChanged = true;
        }

        requestLayout();
    }
    /**
     * Returns the adapter position of the child that spans screenMiddle, or -1 when there are no
     * children. For example, with offset 50, widths of 200 and a middle of 540, the right edges
     * are 150, 350 and 550, so leftChildIndex + 2 is returned. If the first child already reaches
     * the middle, leftChildIndex is returned. If the children end before the middle, the last
     * child's position is returned.
     */
    public int getCenterChildIndex()
    {
        int result = -1;

        if ( getChildCount() > 0 )
        {
            result = getLeftChildIndex();

            View firstChild = getChildAt( 0 );
            int nextOffset = firstChild.getWidth() - this.scrollXOffset;

            if ( nextOffset < this.screenMiddle )
            {
                int i = 1;

                while ( ( nextOffset <= this.screenMiddle ) && ( i < getChildCount() ) )
                {
                    View nextChild = getChildAt( i );

                    nextOffset += nextChild.getWidth();
                    i++;
                }

                result = result + i - 1;
            }
        }

        return result;
    }

    public int getLeftChildIndex()
    {
        return this.leftChildIndex;
    }

    public int getRightChildIndex()
    {
        return this.rightChildIndex;
    }

    public int getRightX()
    {
        return this.rightX;
    }

    public int getScrollXOffset()
    {
        return this.scrollXOffset;
    }

    @Override
    public View getSelectedView()
    {
        return null;
    }

    public void invalidateDelayed()
    {
        postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    HorizontalListView.this.invalidate();
                }
            }, 5 );
    }

    public boolean isFlinging()
    {
        // Reads the scroller directly rather than the field of the same name, which stays true
        // until the next layout pass notices the scroller has stopped.
        return !this.scroller.isFinished();
    }

    public boolean isScrollingEnabled()
    {
        return this.scrollEnabled;
    }

    public void setScrollingEnabled( boolean scrollEnabled )
    {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent event )
    {
        // The && means the detector only sees the event here when the superclass decides to
        // intercept. Otherwise dispatchTouchEvent feeds it.
        return super.onInterceptTouchEvent( event ) && this.gestureDetector.onTouchEvent( event );
    }
    
    @Override
    public void removeAllViewsInLayout()
    {
        // Children go into the reuse queue before they are detached.
        for ( int i = 0; i < getChildCount(); i++ )
        {
            pushView( getChildAt( i ) );
        }

        super.removeAllViewsInLayout();
        // The list becomes empty, so the next fillRight starts again at leftChildIndex.
        // scrollXOffset is left unchanged.
        this.rightX = 0;
        this.rightChildIndex = this.leftChildIndex - 1;
    }

    public void requestLayoutDelayed()
    {
        postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    HorizontalListView.this.requestLayout();
                }
            }, 5 );
    }

    @Override
    public void scrollBy( int x, int y )
    {
        // A positive x lowers the offset and so moves the content to the right. y is ignored.
        this.scrollXOffset = this.scrollXOffset - x;
        requestLayout();
    }

    @Override
    public void scrollTo( int x, int y )
    {
        // Only logs an error; nothing is scrolled.
        DebugingUtils.e(getClass().getSimpleName(), "scrollTo not implemented");
    }

    public void scrollToItemIndex( int itemIndex )
    {
        if ( getAdapter() != null )
        {
            // With an empty adapter the index ends up as 0, and fillList then adds nothing.
            if ( itemIndex < 0 )
            {
                itemIndex = 0;
            }

            // For example, index 15 with 10 items becomes 9.
            if ( itemIndex >= getAdapter().getCount() )
            {
                itemIndex = Math.max( getAdapter().getCount() - 1, 0 );
            }

            removeAllViewsInLayout();
            this.scrollXOffset = 0;

            // With every child removed and the offset at 0, the next fillRight places this item at
            // the view's left edge.
            this.leftChildIndex = itemIndex;
            this.rightChildIndex = itemIndex - 1;

            requestLayout();
            invalidate();
        }
    }

    public void setIgnoreTopBottomFling( boolean ignoreTopDownFling )
    {
        this.ignoreTopDownFling = ignoreTopDownFling;
    }

    @Override
    public void setOnItemClickListener( AdapterView.OnItemClickListener onItemClickListener )
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnFlingListener( OnFlingListener onFlingListener )
    {
        this.onFlingListener = onFlingListener;
    }

    public void setOnIndexChangedListener( OnIndexChangedListener onIndexChangedListener )
    {
        this.onIndexChangedListener = onIndexChangedListener;
    }

    public void setOnListFillFinishedListener( OnListFillFinishedListener onListFillFinishedListener )
    {
        this.onListFillFinishedListener = onListFillFinishedListener;
    }

    public void setOnScrollListener( OnScrollListener listener )
    {
        this.scrollListener = listener;
    }

    @Override
    public void setSelection( int position )
    {
        scrollToItemIndex( position );
    }

    @Override
    /**
     * Layout the views within the Adapterview.
     */
    protected synchronized void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        // Runs synchronized on this view, the same monitor that the gesture and adapter callbacks
        // use for the fields they change.
        super.onLayout( changed, left, top, right, bottom );

        if ( this.adapter != null )
        {
            // Captured before the pass so that the listeners below are told only about real
            // changes.
            int oldLeftIndex = this.leftChildIndex;
            int oldRightIndex = this.rightChildIndex;
            int oldMiddleIndex = this.middleChildIndex;

            // adjust data
            if ( this.dataChanged )
            {
                // A data change stops any fling, detaches all children and also empties the reuse
                // queue, so old views are not handed back to the adapter.
                this.scroller.forceFinished( true );
                removeAllViewsInLayout();
                this.viewQueue.clear();
                this.dataChanged = false;
                invalidateDelayed();
            }

            // Once the last adapter item is attached, the content's right edge is pinned to this
            // view's right edge. Example: width 1000, rightX 1200 and offset 300 give 1300 > 1200,
            // so the offset becomes 200.
            if ( ( this.scrollXOffset + getWidth() > this.rightX ) && ( this.rightChildIndex >= this.adapter
                .getCount() - 1 ) )
            {
                this.scroller.forceFinished( true );
                this.scrollXOffset = this.rightX - getWidth();
            }

            // Pins the start of the content to the left edge. Together with the previous clamp,
            // content narrower than the view ends at offset 0. Example: rightX 600 with width 1000
            // gives -400 from the first clamp, and this one turns it into 0.
            if ( ( this.scrollXOffset < 0 ) && ( this.leftChildIndex <= 0 ) )
            {
                this.scroller.forceFinished( true );
                this.scrollXOffset = 0;
            }

            // The fling step is added after both clamps, so it is bounded on the following pass.
            computeScroll();
            // Removal runs before filling and uses the positions from the previous pass. This
            // means widths freed on either side are counted before new items are added.
            removeNonVisibleItems();
            fillList();

            if ( oldLeftIndex != this.leftChildIndex )
            {
                if ( this.onIndexChangedListener != null )
                {
                    this.onIndexChangedListener.onLeftIndexChanged( this.leftChildIndex );
                }
            }

            if ( oldRightIndex != this.rightChildIndex )
            {
                if ( this.onIndexChangedListener != null )
                {
                    this.onIndexChangedListener.onRightIndexChanged( this.rightChildIndex );
                }
            }

            // Children are placed from this view's own left edge minus the offset.
            int offset = -this.scrollXOffset;

            // Children are placed end to end with their tops at 0, each keeping its measured width
            // and height.
            for ( int i = 0; i < getChildCount(); i++ )
            {
                View child = getChildAt( i );
                int childWidth = child.getMeasuredWidth();

                // Let child view draw in dependence of the list-item (screen-area).
                child.layout( offset, 0, offset + childWidth, child.getMeasuredHeight() );

                offset = offset + childWidth;
            }

            // Computed after positioning so that it reflects the new child widths and offset.
            this.middleChildIndex = getCenterChildIndex();

            if ( this.middleChildIndex != oldMiddleIndex )
            {
                if ( this.onIndexChangedListener != null )
                {
                    this.onIndexChangedListener.onMiddleIndexChanged( this.middleChildIndex );
                }
            }
            
            // Are we currently flinging due to user user input?
            if ( this.scroller.isFinished() && this.isFlinging ) {
            	this.isFlinging = false; // Fling will be no longer completed after this notification
            	
            	if ( this.onFlingListener != null ) {
            		this.onFlingListener.onFlingFinished();
            	}
            }
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // getWidth and getHeight still hold the last laid-out size here. Children are measured
        // against that size, and a change is caught one pass late, which is why a delayed layout
        // is requested.
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        for ( int i = 0; i < getChildCount(); i++ )
        {
            measureChild( getChildAt( i ) );
        }

        if ( this.lastWidth != getWidth() )
        {
            this.lastWidth = getWidth();
            requestLayoutDelayed();
        }

        if ( this.lastHeight != getHeight() )
        {
            this.lastHeight = getHeight();
            requestLayoutDelayed();
        }
    }

    /**
     * A null child is skipped. Missing layout params default to zero width and MATCH_PARENT
     * height. Because layout is not requested on add, this can run inside onLayout.
     */
    private void addAndMeasureChild( View child, int viewPos )
    {
        if ( child != null )
        {
            ViewGroup.LayoutParams params = child.getLayoutParams();

            if ( params == null )
            {
                params = new ViewGroup.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT );
            }

            addViewInLayout( child, viewPos, params, true );
            measureChild( child );
        }
    }

    /**
     * A single shared placeholder that is used whenever the adapter returns null. pushView never
     * queues it.
     */
    private View createEmptyView()
    {
        View result = new View( getContext() );
        result.setLayoutParams( new ViewGroup.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT ) );

        return result;
    }

    /**
     * Prepends earlier items while there are no children or child 0's left edge shows a gap, and
     * while earlier positions remain. That left edge comes from the previous layout pass, because
     * this runs before the children are repositioned.
     */
    private void fillLeft()
    {
        while ( ( ( getChildCount() == 0 ) || ( getChildAt( 0 ).getLeft() > 0 ) ) && ( this.leftChildIndex > 0 ) )
        {
            --this.leftChildIndex;

            View child = getViewFromAdapter( this.leftChildIndex );

            if ( child == null )
            {
                child = this.emptyDefaultView;
            }

            addAndMeasureChild( child, 0 );

            int childWidth = child.getMeasuredWidth();
            // Raising the offset by the new width keeps the existing children where they were on
            // screen.
            this.scrollXOffset += childWidth;
            this.rightX = childWidth + this.rightX;

            requestLayoutDelayed();
        }

        if ( this.onListFillFinishedListener != null )
        {
            this.onListFillFinishedListener.onLeftFillFinished( this.leftChildIndex );
        }
    }

    private void fillList()
    {
        // With an empty adapter nothing is added, and the fill listener is not notified.
        if ( this.adapter.getCount() != 0 ) // check if adapter has items at all
        {
            // The right side is filled first, so after scrollToItemIndex the chosen item stays at
            // the left edge.
            fillRight();
            fillLeft();
        }
    }

    private void fillRight()
    {
        // Appends items while the content ends before the right edge and more positions exist.
        // Example: width 1000, offset 0 and 300 pixel children give four children, with rightX
        // going 300, 600, 900 and 1200.
        while ( ( this.rightX - this.scrollXOffset < getWidth() ) && ( this.rightChildIndex < this.adapter.getCount()
                - 1 ) )
        {
            View child = getViewFromAdapter( this.rightChildIndex + 1 );

            if ( child == null )
            {
                child = this.emptyDefaultView;
            }

            addAndMeasureChild( child, getChildCount() );
            this.rightX = this.rightX + child.getMeasuredWidth();
            ++this.rightChildIndex;
            requestLayoutDelayed();
        }

        if ( this.onListFillFinishedListener != null )
        {
            this.onListFillFinishedListener.onRightFillFinished( this.rightChildIndex );
        }
    }

    private View getViewFromAdapter( int position )
    {
        // The reused view passed to the adapter is null when the queue is empty.
        return this.adapter.getView( position, popView(), this );
    }

    private void measureChild( View child )
    {
        // Each child is capped at this view's current size. Before the first layout that size is
        // 0.
        child.measure( MeasureSpec.makeMeasureSpec( getWidth(), MeasureSpec.AT_MOST ),
            MeasureSpec.makeMeasureSpec( getHeight(), MeasureSpec.AT_MOST ) );
    }

    private View popView()
    {
        return this.viewQueue.poll();
    }

    private void pushView( View view )
    {
        // The size is checked before offering, so the queue can hold up to six views.
        if ( ( view != this.emptyDefaultView ) && ( this.viewQueue.size() <= 5 ) )
        {
            this.viewQueue.offer( view );
        }
    }

    private void removeNonVisibleItems()
    {
        // The loop runs backwards so that removing a child does not shift the children still to be
        // visited.
        for ( int i = getChildCount() - 1; i >= 0; i-- )
        {
            View currentChild = getChildAt( i );

            if ( currentChild != null )
            {
                // Uses the bounds from the previous layout. A child that starts exactly at the
                // right edge is kept.
                if ( ( currentChild.getRight() < 0 ) || ( currentChild.getLeft() > getWidth() ) )
                {
                    pushView( currentChild );
                    removeViewInLayout( currentChild );

                    // Dropping a child on the left advances leftChildIndex and lowers the offset
                    // by its width, so the remaining children keep their screen positions.
                    if ( currentChild.getRight() < 0 )
                    {
                        this.leftChildIndex++;
                        this.scrollXOffset = this.scrollXOffset - currentChild.getMeasuredWidth();
                    }
                    else
                    {
                        this.rightChildIndex--;
                    }

                    this.rightX = this.rightX - currentChild.getMeasuredWidth();
                }
            }
        }
    }

    /**
     * onFling2 receives the raw velocities just after a fling starts. onFlingFinished fires from a
     * later layout pass once the scroller has stopped.
     */
    public interface OnFlingListener
    {
        void onFling2( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY );
        void onFlingFinished();
    }

    /**
     * Called from onLayout whenever the left, right or center adapter position differs from its
     * value before that pass.
     */
    public interface OnIndexChangedListener
    {
        void onLeftIndexChanged( int leftIndex );
        void onMiddleIndexChanged( int middleIndex );
        void onRightIndexChanged( int rightIndex );
    }

    /**
     * Called at the end of every fillLeft or fillRight, even when no item was added.
     */
    public interface OnListFillFinishedListener
    {
        void onLeftFillFinished( int leftIndex );
        void onRightFillFinished( int rightIndex );
    }

    /**
     * Called, with the view's monitor held, for each drag step that is consumed.
     */
    public interface OnScrollListener
    {
        void onScrolled();
    }
}
