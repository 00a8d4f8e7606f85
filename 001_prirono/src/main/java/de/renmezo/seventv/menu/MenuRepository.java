/*
 * Process-wide singleton that builds menu URLs from string resources and publishes a loaded
 * MenuBar on the default EventBus. It keeps only the application context, so whichever context the
 * first caller passes decides the context for every later call.
 */
package de.renmezo.seventv.menu;

import android.content.Context;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.events.ChannelEvents;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.MenuBar;

public class MenuRepository {

    private static MenuRepository instance;

    private Context context;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; once an instance
     * exists, the context argument is ignored.
     */
    public static synchronized MenuRepository getInstance(Context context) {
        if (instance == null) {
            instance = new MenuRepository(context);
        }

        return instance;
    }

    private MenuRepository(Context context) {
        // use application context to avoid leaking the caller
        this.context = context.getApplicationContext();
    }

    public String buildUrl(Configuration configuration) {
        if (configuration == null) {
            // A null configuration yields an empty string instead of a URL.
            return "";
        }

        String channelDefLink = stripLeadingSlash(configuration.getChannelDefLink());
        // Example: the link "/menu/def" becomes "menu/def" and is appended directly to base_url,
        // so any separator has to come from base_url.
        return context.getString(R.string.base_url) + channelDefLink;
    }

    public static String stripLeadingSlash(String channelDefLink) {
        // Removes one leading slash only, so "//a" becomes "/a". A null link throws
        // NullPointerException at startsWith.
        return channelDefLink.startsWith("/") ? channelDefLink.substring(1, channelDefLink.length()) : channelDefLink;
    }

    public String getMegaJsonUrl() {
        return context.getResources().getString(R.string.url_mega_json);
    }

    public void postMenuBar(MenuBar menuBar) {
        // Subscribers receive the bar wrapped in a MenuBarEvent on the default bus.
        EventBus.getDefault().post(new ChannelEvents.MenuBarEvent(menuBar));
    }

}
