/*
 * Routes "mega"-scheme links to strategies kept per URI host in a static map. register stores a
 * LinkStrategy under its host and replaces any earlier one for that host. dispatchLink parses the
 * link, looks up its host and returns the strategy's result, or false when the link, the host or a
 * matching strategy is missing. ScreenLinkStrategy handles a link by clearing the current main
 * fragment and posting a screen event with the link and screen type; openLiveTv posts a
 * fullscreen-closing LiveTV event the same way.
 */
package de.renmezo.seventv.core.links;

import android.net.Uri;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.StringUtils;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.models.Screen;

import java.util.HashMap;

/**
 * This class handles deeplinks for mega version which stay within the app.
 */
public class InAppLinkHandler extends LinkRouter {
    /**
     * Static and shared by all callers: strategies must be registered before links are dispatched,
     * and a later registration for a host wins.
     */
    private static HashMap<String, LinkStrategy> strategies = new HashMap<>();

    public static void register(LinkStrategy strategy) {
        strategies.put(strategy.getHost(), strategy);
    }

    public static boolean dispatchLink(MegaActivity context, String link, String type) {

        if (StringUtils.isEmpty(link)) {
            DebugingUtils.e(InAppLinkHandler.class.getSimpleName(), "No InAppLink");
            return false;
        }

        Uri uri = Uri.parse(link);

        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            DebugingUtils.e(InAppLinkHandler.class.getSimpleName(), "No host in InAppLink");
            return false;
        }

        LinkStrategy strategy = strategies.get(host);
        if (strategy != null) {
            // The strategy's answer is passed through: BaseLinkStrategy returns false,
            // ScreenLinkStrategy returns true.
            return strategy.handle(context, link, type);
        }

        DebugingUtils.e(InAppLinkHandler.class.getSimpleName(), "No in app handle Strategy for " + link + " " + type);
        return false;
    }

    public static void openLiveTv(MegaActivity context) {
        resetMainNavigation(context);

        Screen screen = new Screen();
        screen.setFullscreenClosing(true);
        screen.setType("LiveTV");

        // The current time serves as the event's sequence id and is sent along with the activity's
        // hash code.
        long currentSequenceId = System.currentTimeMillis();
        context.onEvent(new ScreenStateEvents.ScreenStatusEvent(currentSequenceId, context.hashCode(), screen, getLiveLink()));
    }

    public interface LinkStrategy {
        String getHost();

        boolean handle(MegaActivity context, String link, String type);
    }

    /**
     * Holds only the host; its handle declines every link, so subclasses override it.
     */
    public static class BaseLinkStrategy implements LinkStrategy {
        private String host;

        public BaseLinkStrategy(String host) {
            this.host = host;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public boolean handle(MegaActivity context, String link, String type) {
            return false;
        }
    }

    public static class ScreenLinkStrategy extends BaseLinkStrategy {
        public ScreenLinkStrategy(String host) {
            super(host);
        }

        @Override
        public boolean handle(MegaActivity context, String link, String type) {
            openInAppScreen(context, link, type);
            return true;
        }
    }

    /**
     * Navigation is reset before the screen event is posted.
     */
    protected static void openInAppScreen(MegaActivity context, String href, String screenType) {
        resetMainNavigation(context);
        openScreenEvent(context, href, screenType);
    }
}
