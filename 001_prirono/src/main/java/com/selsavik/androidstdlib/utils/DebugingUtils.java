/*
 * Sends messages to android.util.Log at debug, error, info, verbose and warning level, and every
 * overload funnels into a String-tag method. Overloads that take a sender object use the simple
 * name of its runtime class as the tag. The public static flag shouldDebug is the one switch
 * shared by every caller. The debug methods act the other way round from the rest: while the flag
 * is clear they still log at error level, and while it is set they throw.
 */
package com.selsavik.androidstdlib.utils;

import android.util.Log;

/**
 * Logging helpers. Messages are only logged while shouldDebug is set; the debug methods
 * rethrow the given exception instead while shouldDebug is set.
 *
 */
public class DebugingUtils{
	
	private static final String SENDER_DEBUG = "Debug";
 	
	/**
	 * Mutable global shared by all callers. At its default of false, only the debug methods
	 * produce output, and they produce it as error logs.
	 */
	public static boolean shouldDebug = false;
    
    public static void d(String message) {
		d(SENDER_DEBUG,message);
	}
	/**
	 * Concatenating with "" turns a null tag or message into the text "null" instead of passing
	 * null to Log.
	 */
	public static void d(String TAG, String message){
		if (shouldDebug)
			Log.d("" + TAG, ""+message);
	}
	/**
	 * senderClass.getClass() runs before the flag is checked, so a null sender throws
	 * NullPointerException even while logging is off.
	 */
	public static <T> void d(T senderClass,String message){
		d(senderClass.getClass().getSimpleName(), message);
	}
	/**
	 * Overload resolution picks this method when the exception's static type is RuntimeException,
	 * which leads to the rethrowing variant; any other Throwable goes to the wrapping variant.
	 */
	public static <T> void debug(T senderClass,String message,RuntimeException e){
		debug(senderClass.getClass().getSimpleName(), message, e);
	}
	public static <T> void debug(T senderClass,String message,Throwable e){
		debug(senderClass.getClass().getSimpleName(), message, e);
	}
	
	/**
	 * Rethrows the same instance, so the caller sees the original type and stack trace.
	 */
	public static void debug(String senderClass,String message,RuntimeException e) {
		if(shouldDebug) 
			throw e;
		else
			Log.e("" + senderClass, ""+message, e);
	}
	
	/**
	 * Wraps the Throwable because a checked exception cannot be thrown here without declaring it;
	 * the original becomes the cause.
	 */
	public static void debug(String senderClass,String message,Throwable e) {
		if(shouldDebug) 
			throw new IllegalStateException(e);
		else
			Log.e("" + senderClass, ""+message, e);
	}
	public static void e(String TAG, String message){
		if (shouldDebug)
			Log.e("" + TAG, ""+message );
	}
	public static void e(String TAG, String message, Throwable e){
		if (shouldDebug)
			Log.e("" + TAG, "" + message, e );
	}
	public static <T> void e(T senderClass,String message){
		e(senderClass.getClass().getSimpleName(), message);
	}
	public static <T> void e(T senderClass,String message, Throwable e){
		e(senderClass.getClass().getSimpleName(), message, e);
	}
	public static void i(String TAG, String message){
		if (shouldDebug)
			Log.i("" + TAG, ""+message);
	}
	public static <T> void i(T senderClass,String message){
		i(senderClass.getClass().getSimpleName(), message);
	}
	public static void log(String TAG, String message){
		d(TAG, message);
	}
	public static void log(String TAG, String message, Throwable e){
		if (shouldDebug)
			Log.d("" + TAG, "" + message, e);
	}
	/**
	 * Logs the fixed text "Switch fallthrough" at error level under the sender's class name, and
	 * only while shouldDebug is set.
	 */
	public static <T> void switchFallthrough(T senderClass){
		e(senderClass, "Switch fallthrough" );
	}
	public static void v(String TAG, String message){
		if (shouldDebug)
			Log.v(TAG, message);
	}
	public static <T> void v(T senderClass,String message){
		v(senderClass.getClass().getSimpleName(), message);
	}
	public static void w(String TAG, String message){
		if (shouldDebug)
			Log.w("" + TAG, "" +message );
	}
	public static <T> void w(T senderClass,String message){
		w(senderClass.getClass().getSimpleName(), message);
	}
}
