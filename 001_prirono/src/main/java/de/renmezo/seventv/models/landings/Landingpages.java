/*
 * Root JSON object of the landing-page configuration, mapping controller-named keys to per-screen
 * models: user-content screens, search, pre-live, the pending view, the guided tour steps and
 * three separate pending texts.
 */
package de.renmezo.seventv.models.landings;

import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Landingpages extends SanitizableModel {
    /**
     * Watch later, history, settings, favorites and subscription details all use
     * UserContentLanding, so they share the same status lookup.
     */
    @JsonProperty("WatchlaterController")
    public UserContentLanding watchLater;

    @JsonProperty("HistoryListController")
    public UserContentLanding history;

    @JsonProperty("pendingFooter")
    public String pendingFooter;
    @JsonProperty("pendingMessage")
    public String pendingMessage;
    @JsonProperty("pendingTitle")
    public String pendingTitle;

    /**
     * Steps are kept in the order they appear in the JSON array.
     */
    @JsonProperty("GuidedTourController")
    public List<GuidedTourItem> guidedTour;

    @JsonProperty("SettingsController")
    public UserContentLanding settings;

    @JsonProperty("FavoritesListController")
    public UserContentLanding favorites;
    
    @JsonProperty("SearchController")
    public SearchLanding search;

    @JsonProperty("PreLiveController")
    public PreLiveLanding preLive;

    @JsonProperty("PendingView")
    public PendingLanding pending;

    @JsonProperty("AboDetailsTableViewController")
    public UserContentLanding subscriptionDetails;

    @Override
    public boolean sanitize() {
        // Always valid; any section missing from the JSON stays null, so readers must null-check
        // each field.
        return true;
    }
}
