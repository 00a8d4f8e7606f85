/*
 * Keeps a cached list of show ids for the default watchlist in step with the server by sending
 * requests through dataFetcher. Each request wraps the caller's listener, so the cache is updated
 * before the caller hears about the result. A successful get or add replaces the cache with the
 * server's list, a failed get clears it, and delete-all clears it on success. A
 * PositionChangeEvent drops the cache when the user status is 0. addShow reads the cache to spot
 * duplicates, and it may hand AuthGuard a callback that names postShow with the same arguments;
 * when it does, nothing is posted.
 */
package de.renmezo.seventv.user;

import android.content.Context;
import android.text.TextUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.models.profile.ProfileShowItem;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.oauth.AuthGuard;

import java.util.Locale;

import net.selsavik.android.lib.datadownloading.DeleteParameter;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Watchlist data management.
 */
public class WatchlistRepository extends BaseDelegate {

    // cached show list
    private ProfileShowItem.ProfileShowIdList showIdList;


    /**
     * The instance registers with the default EventBus here, so it receives PositionChangeEvents
     * from the moment it is built.
     */
    public WatchlistRepository(ProfileDataFetcher dataFetcher) {
        super(dataFetcher);
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Clears the cached list when the user status is 0.
     */
    public void onEvent(PositionEvents.PositionChangeEvent event) {
        // Any other status keeps the cache, so a position change alone never forces the list to be
        // fetched again.
        if (UserManager.getInstance().getStatus() == 0) {
            showIdList = null;
        }
    }

    /**
     * Delete whole watch later list
     */
    public void delete(final FetchListener listener) {

        // Formatting with an empty suffix gives "/watchlists/default", the same path addShow posts
        // to; the single-show delete appends "/" plus the id.
        DeleteParameter params = DownloadParameters.createDeleteParams(
                String.format(Locale.GERMAN, "/watchlists/default%s", "") ,
                new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {
                        // Only a usable event clears the cache; after a failure the previous list
                        // stays, and containsShow still reports its entries.
                        if (CommunicationEvent.isUsable(event)) {
                            // reset cache list
                            showIdList = null;
                        }

                        // The caller's listener runs after the cache update and gets the same
                        // event whether or not it was usable; a null listener is allowed.
                        if (listener != null) {
                            listener.onFetchDataFinished(event);
                        }
                    }
                },
                ProfileShowItem.ProfileShowIdList.class, null, 0);

        // The cache changes only inside the callback above, never in this method itself.
        dataFetcher.fetchData(params);
    }

    /**
     * Delete an item from the watch later list
     */
    public void deleteShow(final FetchListener listener, String showId) {

        // For example, showId "abc" gives "/watchlists/default/abc"; by string concatenation a
        // null id gives "/watchlists/default/null".
        DeleteParameter params = DownloadParameters.createDeleteParams(
                String.format(Locale.GERMAN, "/watchlists/default%s", "/" + showId) ,
                new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {
                        if (CommunicationEvent.isUsable(event)) {
                            // The cache is replaced with the list the server sends back rather
                            // than edited locally, so after the delete it holds the server's
                            // version.
                            showIdList = (ProfileShowItem.ProfileShowIdList)event.getResult();
                        }

                        if (listener != null) {
                            listener.onFetchDataFinished(event);
                        }
                    }
                },
                ProfileShowItem.ProfileShowIdList.class, null, 0);

        dataFetcher.fetchData(params);
    }


    /**
     * Get watch later list
     */
    public void get(final FetchListener listener) {

        DownloadParameters params = DownloadParameters.createDownloadParams(
                dataFetcher,
                String.format(Locale.GERMAN, "/watchlists/default%s", "/") ,
                new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {
                        if (CommunicationEvent.isUsable(event)) {
                            showIdList = (ProfileShowItem.ProfileShowIdList)event.getResult();
                        } else {
                            // Unlike the other requests, a failed get clears the cache, so
                            // containsShow returns false until a later request succeeds.
                            showIdList = null;
                        }

                        if (listener != null) {
                            listener.onFetchDataFinished(event);
                        }
                    }
                },
                ProfileShowItem.ProfileShowIdList.class, 0);

        dataFetcher.fetchData(params);
    }

    /**
     * Add show to the watchlist
     */
    public void addShow(Context ctx, final FetchListener listener, final String showId, final int position, boolean notifyAlredayAdded) {

        // refreshIfNeeded returning true means the callback was handed over and will retry "postShow"
        // later, so nothing is posted here in that case.
        if (!AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(), new AuthGuard.AuthGuardCallback(this, "postShow", listener, showId, position))) {

            // With notifyAlredayAdded false, as postShow passes, there is no duplicate check and
            // the show is always posted; with no cached list, containsShow returns false and the
            // post also goes ahead.
            if (notifyAlredayAdded && containsShow(showId)) {

                ToastHelper.showToastResWithIcon(ctx, R.string.watch_later_already_added, R.drawable.watchlater_on);

            } else {

                DownloadParameters params = DownloadParameters.createPostParams(
                        dataFetcher,
                        String.format(Locale.GERMAN, "/watchlists/default%s", "") ,
                        new FetchListener() {
                            @Override
                            public void onFetchDataFinished(CommunicationEvent event) {
                                if (CommunicationEvent.isUsable(event)) {
                                    showIdList = (ProfileShowItem.ProfileShowIdList)event.getResult();
                                }

                                if (listener != null) {
                                    listener.onFetchDataFinished(event);
                                }
                            }
                        },
                        ProfileShowItem.ProfileShowIdList.class, 0);

                String showIdArr[] = toArray("showId", showId);

                // The position goes out as a string, so 3 becomes "3"; any negative value, such as
                // -1, leaves the position field out of the body.
                if (position > -1) {
                    params.setJSONBody(buildJsonBody(showIdArr, toArray("position", position + "")));
                } else {
                    params.setJSONBody(buildJsonBody(showIdArr));
                }

                // post to the watchlist
                dataFetcher.fetchData(params);
            }
        }
    }

    /**
     * Sends the add that a pending user queued in addShow, once the user is enabled.
     */
    public void postShow(FetchListener listener, String showId, Integer position) {
        // The retry uses dataFetcher's context and passes false, so it never shows the
        // already-added toast. It still goes through the AuthGuard check again. Because position
        // is unboxed, it must not be null.
        addShow(dataFetcher.getContext(), listener, showId, position, false);
    }


    /**
     * Returns false for a missing or empty cached list and for an empty or null id. Otherwise it
     * scans the list linearly: with a cache of ids "a" and "b", "b" matches on the second item and
     * "c" returns false.
     */
    private boolean containsShow(String showId) {
        if (showIdList != null && showIdList.getShowItems() != null && !showIdList.getShowItems().isEmpty()) {
            if (!TextUtils.isEmpty(showId)) {
                for (ProfileShowItem item : showIdList.getShowItems()) {
                    if (showId.equals(item.getShowId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
