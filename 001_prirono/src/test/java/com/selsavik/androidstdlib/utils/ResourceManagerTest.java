/*
 * Checks that ResourceManager resolves dimensions and drawables given an id from either the app's
 * R class or the library's, and what it returns when it has no context or gets an unknown id.
 */
package com.selsavik.androidstdlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.obvovan.myvideo.R;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	@Test
	public void readsTheLibraryResourcesThroughBothRClasses() {
		Context context = RuntimeEnvironment.getApplication();
		ResourceManager manager = new ResourceManager(context);
		float density = context.getResources().getDisplayMetrics().density;

		// Both R classes must give kw_dialog_divider the same id, or the two lookups below could
		// hit different resources.
		assertEquals(R.dimen.kw_dialog_divider, net.selsavik.android.lib.datadownloading.R.dimen.kw_dialog_divider);
		// The expected value is the display density itself, so the test holds on any density
		// Robolectric configures.
		assertEquals(density, manager.getDimension(R.dimen.kw_dialog_divider), 0.001f);
		assertNotNull(manager.getDrawable(net.selsavik.android.lib.datadownloading.R.drawable.list_focused));
		// Without a context, getDimension returns 1.0 for this id instead of failing, and an id of
		// -1 makes getDrawable return null.
		assertEquals(1.0f, new ResourceManager(null).getDimension(R.dimen.kw_dialog_divider), 0f);
		assertNull(manager.getDrawable(-1));
	}
}
