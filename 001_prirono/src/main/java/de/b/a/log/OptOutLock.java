package de.b.a.log;

import android.content.Context;

import java.util.Date;

/**
 * Tells whether the user must not be asked to join a survey yet.
 */
public final class OptOutLock {
	private static final String TAG = OptOutLock.class.getCanonicalName();
	
	/**
	 * Checks if a user is locked by adding the opt out blocking time to the lock date.
	 *
	 * @return true: if user is still locked false: if user is not locked
	 *         (doNotAskUntil + optOutBlockingTime <= now)
	 */
	public static boolean isUserLocked(Context context) {
		
		long doNotAskUntil = PreferenceStore.getLong(context, "doNotAskUntil");
		Date dateLock = new Date(doNotAskUntil);
		Logger.debug(TAG, "Lock Date: " + dateLock.toString());
		long lock = PreferenceStore.getLong(context, "optOutBlockingTime");
		// Both values default to 0 when unset, which leaves the user unlocked. Example:
		// doNotAskUntil 1000 with blocking time 500 stays locked while now < 1500.
		long unlockTime = doNotAskUntil + lock;
		long now = System.currentTimeMillis();
		boolean isLocked = false;
		if (now < unlockTime) {
			Date d = new Date(unlockTime);
			Logger.debug(TAG, "User is locked until " + d.toString());
			isLocked = true;
		}

		return isLocked;
	}
}
