/*
 * Turns raw touch events passed in through dispatchTouch into drags of a side menu owned by
 * NavigationMenuBarController. setNavigationMenuBarController must run first: it links the
 * controller back to this view and reads the height of the top band where touches are ignored.
 * ACTION_DOWN picks the mode, ACTION_MOVE drags the content, and ACTION_UP lets the controller
 * snap to a resting position.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.menu.NavigationMenuBarController;

public class NavigationMenuControllerView extends LinearLayout {

	private NavigationMenuBarController menuController ;
	/**
	 * Mode flags set by handleDown: edgeSwipeStarted makes the content follow the finger's
	 * absolute x, and menuDragging moves an open menu by the finger's travel; at most one of them
	 * is true.
	 */
	private boolean menuDragging ;
	private int touchStartX;
	private int swipeTopMargin;
	private boolean edgeSwipeStarted = false;
	
	/**
	 * Set by an edge-swipe move and cleared only through setBlockToucheEvents.
	 */
	private boolean blockTouchEvents = false;

	
	/**
	 * Whether the menu was expanded at the last down event below the top band; a down event inside
	 * the band leaves the previous value.
	 */
	private boolean wasMenuOpen = false ;
	
	public NavigationMenuControllerView(Context context) {
		super(context);
		
		menuDragging = false ;
	}

	public NavigationMenuControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		menuDragging = false ;
	}

	public NavigationMenuControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		menuDragging = false ;
	}
	
	

	public void setNavigationMenuBarController(NavigationMenuBarController menu) {
		menuController = menu ;
		menuController.setControllerView(this);

		swipeTopMargin = (int) getContext().getResources().getDimension(R.dimen.swipe_to_open_margin_top);
	}

	public boolean isDragging() {
		return menuDragging;
	}

	/**
	 * Only down, move and up are handled, and only move events change the content offset.
	 */
	public void dispatchTouch(MotionEvent ev) {

		switch (MotionEventCompat.getActionMasked(ev)) {
		
		case MotionEvent.ACTION_DOWN:
			handleDown(ev) ;
			return ;
			
		case MotionEvent.ACTION_MOVE:
			handleMove(ev) ;
			break ;

		case MotionEvent.ACTION_UP:
			handleUp(ev) ;
			return ;
			
		}

	}
	
	
	
	private void handleDown(MotionEvent ev) {

		int x = (int)ev.getX() ;
		int y = (int)ev.getY() ;
		touchStartX = x ;

		// Touches at or above swipeTopMargin start neither mode, and wasMenuOpen is not updated
		// for them.
		if(y <= swipeTopMargin) {
			edgeSwipeStarted = false ;
			menuDragging = false ;
			return ;
		}

		wasMenuOpen = menuController.isExpanded() ;
		
		if( x < menuController.getVisibleOffset()) { // check if we're inside the handle area
			
			if(!menuController.isExpanded()) {
				edgeSwipeStarted = true ;
				menuDragging = false ;
			}
			else { // menu is already expanded
				edgeSwipeStarted = false ;
				menuDragging = false ;
			}
		}
		else {

			// touch outside the handle area drags only an expanded menu
			if(menuController.isExpanded()) {
				menuDragging = true ;
				edgeSwipeStarted = false ;
			} 
			else {
				menuDragging = false ;
				edgeSwipeStarted = false ;
			}
		}

		
	}


	/**
	 * Snaps when the menu is visibly past its collapsed offset, when compact mode is on, or when
	 * the menu was open at touch down; a tap on a closed menu outside compact mode leaves it
	 * alone.
	 */
	private void handleUp(MotionEvent ev) {

		int x = (int)ev.getX() ;
		int diffX = x - touchStartX ;

		if(menuController.getVisibleOffset() > menuController.getCollapsedOffset() || menuController.isCompactMode() || wasMenuOpen) {
			menuController.snapContentOffset();			
		}

	}


	/**
	 * Example for an open menu: with an expanded offset of 300 and a touch that started at x 400
	 * and is now at 350, diffX is -50 and the content is dragged to 250. An edge swipe instead
	 * moves the content to x itself.
	 */
	private void handleMove(MotionEvent ev) {

		int x = (int)ev.getX() ;
		int diffX = x - touchStartX ;

		if(edgeSwipeStarted) 
		{

			menuController.dragContentTo(x);

			blockTouchEvents = true;
		}


		if(menuDragging) {
			menuController.dragContentTo(menuController.getExpandedOffset()+diffX);
		}

	}

	public void setBlockToucheEvents(boolean blockTouchEvents) {
		this.blockTouchEvents = blockTouchEvents;
	}

	public boolean isBlockTouchEvents() {
		return blockTouchEvents;
	}

}
