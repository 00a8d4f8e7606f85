package prirono;

import prirono.io.OneShotListener;

/**
 * Holds the default sink.
 * 
 */
public final class DefaultsHolder {
	
	public static final OneShotListener DEFAULT_SINK = new OneShotListener();
}
