/*
 * Checks the debug helpers through Robolectric's ShadowLog: d logs only while the static
 * shouldDebug flag is true, while debug logs its message when the flag is false and, once the flag
 * is set, throws the exact exception it was given.
 */
package com.selsavik.androidstdlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugingUtilsTest {

	@After
	public void tearDown() {
		// The flag is static, so resetting it here keeps the next test from starting with
		// debugging switched on.
		DebugingUtils.shouldDebug = false;
	}

	@Test
	public void logsOnlyWhileTheFlagIsSetAndThenRethrows() {
		IllegalStateException problem = new IllegalStateException("x");
		DebugingUtils.d("Tag", "hidden");
		DebugingUtils.debug("Tag", "logged", problem);
		DebugingUtils.shouldDebug = true;
		DebugingUtils.d("Tag", "shown");
		try {
			DebugingUtils.debug("Tag", "thrown", problem);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e == problem);
		}

		// Two entries are expected: the debug call made while the flag was off, and the d call
		// after it was set; the hidden d and the throwing debug add none.
		assertEquals(2, ShadowLog.getLogsForTag("Tag").size());
		assertEquals("logged", ShadowLog.getLogsForTag("Tag").get(0).msg);
		assertEquals("shown", ShadowLog.getLogsForTag("Tag").get(1).msg);
	}
}
