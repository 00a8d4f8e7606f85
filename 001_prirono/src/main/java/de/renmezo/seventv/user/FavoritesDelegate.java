/*
 * Keeps a cached copy of the user's favorites list and starts a new download at most once per 20
 * seconds. Callers that ask while a download runs are queued and answered together when it ends;
 * callers inside the window with nothing loading get the last result again. Adding or removing a
 * format registers or unregisters its push channel and then forces a reload through get. The
 * cache, timestamp, loading flag, last result and queue are shared by all these paths. A
 * PositionChangeEvent with position 0 clears them.
 */
package de.renmezo.seventv.user;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.models.profile.ProfileFavoritesItem;
import de.renmezo.seventv.push.PushManager;
import de.renmezo.seventv.user.oauth.AuthGuard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.DeleteParameter;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class FavoritesDelegate extends BaseDelegate {

    private static final String ENDPOINT = "/favorites%s";

    /**
     * Set just before a download is sent and cleared first thing in handleFavoritesFetched. While
     * it is true, callers join getCallbacks instead of starting a second request.
     */
    public boolean favoritesLoading = false;
    /**
     * Cleared when a fetched list differs from the cached one, and set from outside through
     * setDetailsFetchedForCurrentFavorites.
     */
    protected boolean detailsFetchedForCurrentFavorites = false;
    private ProfileFavoritesItem.ProfileFavorites profileFavorites;
    /**
     * Start time of the last download, not its end. A negative value makes the next get download
     * at once; clearData and a successful edit set it to -1.
     */
    private long lastDownloadMillis = -1;
    /**
     * Throttle window in milliseconds: 20000 ms is 20 seconds.
     */
    private static final int TIME_OFFSET = 20000;
    /**
     * Replayed to callers inside the throttle window. It is stored even when the download failed,
     * so they get the failure again.
     */
    private CommunicationEvent lastGetResult;
    /**
     * Listeners waiting for the download that is running now.
     */
    private ArrayList<FetchListener> getCallbacks = new ArrayList<FetchListener>();

    public FavoritesDelegate(ProfileDataFetcher dataFetcher) {
        super(dataFetcher);
        // Registering here is what lets onEvent receive PositionChangeEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Leaves lastGetResult and the queue alone. Because the timestamp becomes -1, the next get
     * goes to the server.
     */
    public void clearData() {
        profileFavorites = null;
        lastDownloadMillis = -1;
    }

    public void deleteFormat(final String format, final FetchListener listener) {

        // When AuthGuard returns true, the request is not sent now. The callback holds this
        // object, the method name and the arguments in the same order as this method's parameters.
        if (AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(),
                new AuthGuard.AuthGuardCallback(this, "deleteFormat", format, listener))) {
            return;
        }

        // A format "abc" gives "/favorites/abc".
        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "/" + format);

        DeleteParameter params = DownloadParameters.createDeleteParams(endpoint, new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent result) {
                        // The push channel is dropped only when the delete succeeded.
                        // handleEditedFavorites then either reloads or passes the failure on.
                        if (isSuccessful(result.getStatus())) {
                            PushManager.unregisterFormatChannel(
                                    dataFetcher.getContext(),
                                    format
                            );
                        }
                        handleEditedFavorites(listener, result);
                    }
                }, Object.class, null, 0);
        dataFetcher.fetchData(params);
    }

    public void get(final FetchListener listener) {
        // shouldDownloadFavorites may itself queue or answer the listener and return false, and
        // then nothing more happens here.
        if (shouldDownloadFavorites(listener)) {
            // Queued before the request starts so that handleFavoritesFetched answers it. A null
            // listener is queued too and is skipped when answered.
            getCallbacks.add(listener);
            // If a download that began more than 20 s ago is still running, the listener only
            // joins its queue and no second request is sent.
            if (!favoritesLoading) {
                String endpoint = String.format(Locale.GERMAN, ENDPOINT, "");
                DownloadParameters params = DownloadParameters.createDownloadParams(dataFetcher, endpoint, new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent result) {
                        handleFavoritesFetched(result);
                    }
                }, ProfileFavoritesItem.ProfileFavorites.class, 0);
                params.addParameter("ignoreFailedDownloads", true);
                // Set before fetchData: if the result were delivered inside that call, setting it
                // afterwards would leave it stuck at true.
                favoritesLoading = true;
                dataFetcher.fetchData(params);

                // Each real download of favorites also reloads reminders, with no listener.
                updatePushReminders();
            }
        }
    }

    /**
     * Skips the cache, throttle and queue, and does not change profileFavorites. The result is
     * passed on whether usable or not.
     */
    public void getFormat(final FetchListener listener, final String format) {
        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "/" + format);

        DownloadParameters params = DownloadParameters.createDownloadParams(dataFetcher, endpoint, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {

                if (listener != null) {
                    listener.onFetchDataFinished(result);
                }
            }
        }, ProfileFavoritesItem.ProfileFavorites.class, 0);
        params.addParameter("ignoreFailedDownloads", true);
        dataFetcher.fetchData(params);
    }

    /**
     * Skips items whose format is null or empty. Returns an empty list, not null, when nothing is
     * cached.
     */
    public List<String> getFormatIds() {

        List<String> formatIds = new ArrayList<>();
        if (profileFavorites != null && profileFavorites.getFavoriteItems() != null) {
            Iterator<ProfileFavoritesItem> iterator = profileFavorites.getFavoriteItems().iterator();
            while (iterator.hasNext()) {
                String formatId = iterator.next().getFormat();
                if (!TextUtils.isEmpty(formatId)) {
                    formatIds.add(formatId);
                }
            }
        }
        return formatIds;
    }

    public ProfileFavoritesItem.ProfileFavorites getProfileFavorites() {
        return profileFavorites;
    }

    public boolean haveDetailsBeenFetchedForCurrentFavorites() {
        return detailsFetchedForCurrentFavorites;
    }

    /**
     * Only position 0 resets. The queue is replaced, so listeners still waiting on a running
     * download are not answered by it.
     */
    public void onEvent(PositionEvents.PositionChangeEvent event) {
        if (event.getPosition() == 0) {
            clearData();
            lastGetResult = null;
            getCallbacks = new ArrayList<FetchListener>();
            detailsFetchedForCurrentFavorites = false;
        }
    }

    public void postFormat(final String format, final FetchListener listener) {

        if (AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(),
                new AuthGuard.AuthGuardCallback(this, "postFormat", format, listener))) {
            return;
        }

        // Posts to "/favorites" with no suffix. The format goes in the body, together with the
        // current channel name from ChannelManager.
        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "");
        DownloadParameters params = DownloadParameters.createPostParams(dataFetcher, endpoint, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {
                if (isSuccessful(result.getStatus())) {
                    PushManager.registerFormatChannel(
                            dataFetcher.getContext(),
                            format
                    );
                }
                handleEditedFavorites(listener, result);
            }
        }, Object.class, 0);

        String jsonBody = buildJsonBody(
                toArray("formatId", format),
                toArray("channelReference", ChannelManager.getInstance(dataFetcher.getContext()).getCurrentChannelName())
        );
        params.setJSONBody(jsonBody);

        dataFetcher.fetchData(params);
    }

    public void setDetailsFetchedForCurrentFavorites(boolean detailsFetchedForCurrentFavorites) {
        this.detailsFetchedForCurrentFavorites = detailsFetchedForCurrentFavorites;
    }

    protected void handleFavoritesFetched(CommunicationEvent result) {

        // Cleared first, so a listener answered below that calls get can start a new download.
        favoritesLoading = false;

        lastGetResult = result;
        // An unusable result drops the cached list, and getFormatIds then returns an empty list.
        if (CommunicationEvent.isUsable(result, ProfileFavoritesItem.ProfileFavorites.class)) {
            ProfileFavoritesItem.ProfileFavorites favorites = (ProfileFavoritesItem.ProfileFavorites) result.getResult();
            // Compared before the cache is overwritten. The first result after a reset always
            // counts as changed, because the old list is null.
            if (haveFavoritesChanged(profileFavorites, favorites)) {
                detailsFetchedForCurrentFavorites = false;
            }
            profileFavorites = favorites;
            // A ContextEvent and the push re-registration happen only for a usable result.
            EventBus.getDefault().post(new ContextEvents.ContextEvent(dataFetcher.getContext()));
            updatePushFavorites(true);

        } else {
            profileFavorites = null;
        }

        // Each queued listener is answered exactly once. Listeners queued while answering stay
        // for the next result.
        List<FetchListener> callbacks = new ArrayList<FetchListener>(getCallbacks);
        getCallbacks.clear();
        for (FetchListener listener: callbacks) {
            if (listener != null) {
                listener.onFetchDataFinished(result);
            }
        }
    }

    /**
     * Unlike getFormatIds, null or empty format ids are passed on unfiltered. Nothing happens when
     * no list is cached.
     */
    protected void updatePushFavorites(boolean refresh) {
        if (profileFavorites != null && profileFavorites.getFavoriteItems() != null) {
            List<ProfileFavoritesItem> favorites = profileFavorites.getFavoriteItems();
            List<String> formatIds = new ArrayList<>();
            for (ProfileFavoritesItem item : favorites) {
                formatIds.add(item.getFormat());
            }
            PushManager.registerFormatChannels(dataFetcher.getContext(), formatIds, refresh);
        }
    }

    /**
     * On success the timestamp goes to -1, so the reload is not throttled, and the listener gets
     * the new list through the get queue. On failure the listener is called directly, so it must
     * not be null on that path.
     */
    private void handleEditedFavorites(FetchListener listener, CommunicationEvent result) {
        if (isSuccessful(result.getStatus())) {
            lastDownloadMillis = -1;
            UserManager.getInstance().getFavoritesDelegate().get(listener);
        } else {
            listener.onFetchDataFinished(result);
        }
    }

    /**
     * Both item lists must be non-null once both holders are set. Items are matched with equals.
     */
    private boolean haveFavoritesChanged(ProfileFavoritesItem.ProfileFavorites oldFavorites, ProfileFavoritesItem.ProfileFavorites newFavorites) {
        // if one is not set, the favorites have changed...

        if (oldFavorites == null || newFavorites == null) {
            // is one not set he favorites have changed...
            return true;
        }

        // if sizes differ, favorites must have changed
        List<ProfileFavoritesItem> oldItems = oldFavorites.getFavoriteItems();
        List<ProfileFavoritesItem> newItems = newFavorites.getFavoriteItems();
        if (oldItems.size() != newItems.size()) {
            return true;
        }

        // if any new favorite is missing from the old ones ( take into account they have same sizes), the favorites have changed:
        for (ProfileFavoritesItem newItem: newItems) {
            // Order is ignored: [A, B] against [B, A] has the same size and every item is found,
            // so it counts as unchanged.
            if (!oldItems.contains(newItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: the first call stores the time and returns true. A call 5000 ms later has a
     * difference of 5000, which is below 20000, so it returns false and either queues the listener
     * or replays lastGetResult. A call 25000 ms after the first stores the new time and returns
     * true.
     */
    private boolean shouldDownloadFavorites(FetchListener listener) {
        boolean download = true;
        if (lastDownloadMillis < 0) {
            lastDownloadMillis = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            long startPodiumDownloadDifference = now - lastDownloadMillis;
            if (startPodiumDownloadDifference < TIME_OFFSET) {
                DebugingUtils.d("Downloading", "not downloading favorites list, last download was started " + startPodiumDownloadDifference + " ago");
                download = false;
                if (favoritesLoading) {
                    getCallbacks.add(listener);
                } else {
                    EventBus.getDefault().post(new ContextEvents.ContextEvent(dataFetcher.getContext()));
                    // Unlike the queued path, the listener is called here without a null check.
                    listener.onFetchDataFinished(lastGetResult);
                }
            } else {
                lastDownloadMillis = System.currentTimeMillis();
            }
        }
        return download;
    }

    private void updatePushReminders()
    {
        // Reminders are fetched with no listener. RemindersDelegate only updates push channels
        // from the result.
        UserManager.getInstance().getRemindersDelegate().getShows(null);
    }
}
