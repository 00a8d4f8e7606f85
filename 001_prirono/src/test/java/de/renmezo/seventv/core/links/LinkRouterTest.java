package de.renmezo.seventv.core.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.modules.InAppLinkRegistrar;
import de.renmezo.seventv.events.ScreenStateEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * mega:// links go to the in-app strategies MegaApplication registers behind the expiry check,
 * which open their screen type on the activity; other links are not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkRouterTest {

    /** Keeps the screen event the router hands to the activity. */
    public static class ScreenActivity extends MegaActivity {
        ScreenStateEvents.ScreenStatusEvent opened;

        @Override
        public void onEvent(ScreenStateEvents.ScreenStatusEvent event) {
            opened = event;
        }
    }

    @Test
    public void megaLinksOpenRegisteredScreensOthersAreNotTaken() {
        new InAppLinkRegistrar().init();
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).get();

        assertTrue(LinkRouter.dispatchLink(activity, "mega://search?q=news", "ignored"));
        assertEquals("Search", activity.opened.getScreen().getType());
        assertEquals("mega://search?q=news", activity.opened.getScreenLink());
        assertEquals(activity.hashCode(), activity.opened.getRetryCount());

        assertFalse(LinkRouter.dispatchLink(activity, "mega://unknown", "home"));
        assertFalse(LinkRouter.dispatchLink(activity, "staticcontent://imprint", "UserContent"));
        assertFalse(LinkRouter.dispatchLink(activity, "http://127.0.0.1/search", "Search"));
        assertEquals("http://127.0.0.1:8080/static/myvideo/android/1/", StaticContentHandler.getStaticBaseUrl(activity));
    }
}
