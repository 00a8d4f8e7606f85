/*
 * A StickyListHeadersListView subclass whose constructors add no behaviour of their own.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AnimatedStickyListView extends StickyListHeadersListView {

    /*
     * typical constructor declaration for a custom view
     */

    public AnimatedStickyListView(Context context){
        // The shorter constructors chain down with a null attribute set and a defStyle of 0, so
        // only the three-argument constructor calls super.
        this(context, null);
    }

    public AnimatedStickyListView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public AnimatedStickyListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

    }

}
