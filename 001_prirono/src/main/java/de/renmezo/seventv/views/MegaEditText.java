/*
 * EditText that applies FontStyler attributes like the other text views and also tracks whether
 * the soft keyboard is thought to be open. The flag is an estimate kept by this view alone: any
 * touch sets it, releasing the back key before the IME clears it, and showKeyboard and
 * hideKeyboard set it directly.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MegaEditText extends EditText {
	
	/**
	 * Delay in milliseconds, shared by all instances, between the focus request and the
	 * showSoftInput call in showKeyboard.
	 */
	private static int keyboardDelayMs = 200 ;
	private boolean softKeyboardShown ;
	
	public MegaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontStyler.applyAttributes(this, context, attrs);
	}

	public MegaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontStyler.applyAttributes(this, context, attrs);
	}

	public MegaEditText(Context context) {
		super(context);
	}

	public void setFont(String assetPath)
	{
		FontStyler.applyFont(this, getContext(), assetPath);
	}

    /**
     * The back key reaches the IME before the view sees it, so this pre-IME hook is where the flag
     * is cleared; the event is still passed on unchanged.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			softKeyboardShown = false ;
		}
		
    	return super.onKeyPreIme(keyCode, event);
    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		softKeyboardShown = true ;
		return super.onTouchEvent(event);
	}
	
	public boolean isSoftKeyboardShown() {
		return softKeyboardShown;
	}
	
	public void hideKeyboard() {
		if(getContext() != null) {
			requestFocus() ;
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			
			softKeyboardShown = false ;
		}
	}
	
	/**
	 * The show request runs keyboardDelayMs later via postDelayed, so isSoftKeyboardShown keeps
	 * its previous value until then.
	 */
	public void showKeyboard() {
		if(getContext() != null) {
			requestFocus() ;
			final MegaEditText editText = this ;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(editText != null && getContext() != null) {
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, 0);

						softKeyboardShown = true ; } }
			}, keyboardDelayMs) ; } }
	
	
}
