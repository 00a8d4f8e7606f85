/*
 * Picks a handler for a link by its URI scheme and holds static navigation helpers shared by the
 * link handlers. dispatchLink sends "staticcontent" links to StaticContentHandler and "mega" links
 * to InAppLinkHandler, and returns false for any other scheme. Each navigation helper acts only
 * when the activity is a MainActivity and does nothing otherwise. openScreenEvent posts a screen
 * status event carrying the href and screen type.
 */
package de.renmezo.seventv.core.links;

import android.net.Uri;

import de.renmezo.seventv.activities.MainActivity;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.models.Screen;

public class LinkRouter {
    public static boolean dispatchLink(MegaActivity context, String link, String screenType) {
        // Scheme checks are exact and case-sensitive; a link without a scheme matches neither
        // check.
        if (isStaticContentLink(link)) {
            return StaticContentHandler.handleStaticLink(context, link);
        } else if (isMegaLink(link)) {
            return InAppLinkHandler.dispatchLink(context, link, screenType);
        } else {
            // This handler doesn't handle => Can't handle link
            return false;
        }
    }

    public static boolean isMegaLink(String link) {
        Uri uri = Uri.parse(link);
        String linkScheme = uri.getScheme();
        return "mega".equals(linkScheme);
    }

    public static boolean isStaticContentLink(String link) {
        Uri uri = Uri.parse(link);
        String linkScheme = uri.getScheme();
        return "staticcontent".equals(linkScheme);
    }

    /**
     * The same "mega" scheme and "live" host that isMegaLink and the registered host strategies
     * expect.
     */
    public static String getLiveLink() {
        return "mega://live";
    }

    public static void resetMainNavigation(MegaActivity context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).removeCurrentFragment();
        }
    }

    protected static void collapseMainPanel(MegaActivity context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).showHomeScreen();
        }
    }

    protected static void expandMainPanel(MegaActivity context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).removeContentFragment();
        }
    }

    protected static void openScreenEvent(MegaActivity context, String href, String screenType) {
        Screen screen = new Screen();
        screen.setType(screenType);
        long currentSequenceId = System.currentTimeMillis();

        context.onEvent(new ScreenStateEvents.ScreenStatusEvent(currentSequenceId, context.hashCode(), screen, href));
    }
}
