package de.renmezo.seventv.core.modules;

import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.links.InAppLinkHandler;

public class InAppLinkRegistrar {

    /**
     * Strategies are keyed by host, and a second registration for a host replaces the first. All
     * ignore the incoming type and pass a fixed screen type; host "search" opens type "Search", host
     * "live" the live landing ("LiveTV").
     */
    public void init() {
        InAppLinkHandler.register(new InAppLinkHandler.ScreenLinkStrategy("settings_myvideo") {
            @Override
            public boolean handle(MegaActivity activity, String link, String type) {
                return super.handle(activity, link, "settings_myvideo");
            }
        });

        InAppLinkHandler.register(new InAppLinkHandler.ScreenLinkStrategy("search") {
            @Override
            public boolean handle(MegaActivity activity, String link, String type) {
                return super.handle(activity, link, "Search");
            }
        });

        InAppLinkHandler.register(new InAppLinkHandler.ScreenLinkStrategy("live") {
            @Override
            public boolean handle(MegaActivity activity, String link, String type) {
                return super.handle(activity, link, "LiveTV");
            }
        });
    }
}
