/*
 * A ListView that runs its normal measurement and then measures every attached child again. Each
 * child is capped at the list's current width and height, which is its size from the last layout.
 */
package com.selsavik.androidstdlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class KwListView extends ListView{

	public KwListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KwListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        for ( int i = 0; i < getChildCount(); i++ )
        {
            measureChild( getChildAt( i ) );
        }
    }
	
	/**
	 * Both specifications use AT_MOST with this list's laid-out size, so they are 0 before the
	 * first layout.
	 */
	private void measureChild( View child )
    {
        child.measure( MeasureSpec.makeMeasureSpec( getWidth(), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec( getHeight(), MeasureSpec.AT_MOST) );
    }

}
