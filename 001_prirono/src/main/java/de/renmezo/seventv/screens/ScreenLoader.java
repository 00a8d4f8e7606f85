package de.renmezo.seventv.screens;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.ActivityUtils;

import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.CachingDataFetcher;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.ui.CommunicationEventListener;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Wrapper allowing to fetch a screen and notify via event of its outcome.
 */
public class ScreenLoader {

    private static ScreenLoader instance;
    private String screenId;
    private boolean loading = false;

    private ScreenLoader() {
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized ScreenLoader getInstance() {
        if (ScreenLoader.instance == null) {
            ScreenLoader.instance = new ScreenLoader();
        }

        return ScreenLoader.instance;
    }

    /**
     * Fetches the screen data from the link passed as argument and posts a status event
     * with the outcome. The link is stored as the current screen id.
     *
     * @param screenActivity - the screen activity requesting the data
     * @param link           - the screen link
     */
    public void loadScreen(final MegaBaseActivity screenActivity, final String link) {
        long timestamp = System.currentTimeMillis();
        // A sticky link event is posted before fetching so subscribers learn the requested link at
        // once, even an empty one.
        postScreenEvent(link, timestamp);
        // The timestamp and activity hash identify this request, so out-of-date responses can be
        // told apart.
        final ScreenStateEvents.ScreenStatusEvent statusEvent = new ScreenStateEvents.ScreenStatusEvent(timestamp, screenActivity.hashCode(), null, link);
        // An empty link posts a status without a screen and leaves screenId and loading unchanged.
        if (TextUtils.isEmpty(link)) {
            if (shouldPostEvent(statusEvent.getTimestamp())) {
                EventBus.getDefault().postSticky(statusEvent);
            }
        } else {
            screenId = link;
            loading = true;
            ((CachingDataFetcher) ((MegaApplication) screenActivity.getApplication()).getDataFetcher()).fetchData(link, new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    CommunicationEventListener.onCommunicationEvent(event);

                    boolean successful = false;
                    if (CommunicationEvent.isUsable(event)) {
                        Screen.ScreenWrapper response = (Screen.ScreenWrapper) event.getResult();
                        if (response != null) {
                            statusEvent.setScreen(response.getScreen());
                        }
                        // Success requires only a usable event; a null result still counts as
                        // success, leaving the screen null.
                        successful = true;
                    }
                    // A stale response neither shows an error, clears loading nor posts its
                    // status event, as a newer request owns those.
                    if (shouldPostEvent(statusEvent.getTimestamp())) {
                        if (!successful && ActivityUtils.isAlive(screenActivity)) {
                            // The error is shown only if the activity is still alive.
                            screenActivity.showFragment(5, null);
                        }
                        loading = false;
                        statusEvent.setStatusCode(event.getStatus());
                        EventBus.getDefault().postSticky(statusEvent);
                    }
                }
            }, Screen.ScreenWrapper.class);
        }
    }

    /**
     * Fetches the screen data from the link passed as argument.
     * Will not post an event.
     * Upon failure the activity is notified before the listener is called.
     *
     * @param screenActivity - the screen activity requesting the data
     * @param link           - the screen link
     */
    public void fetchScreen(final MegaBaseActivity screenActivity, final String link, final FetchListener listener) {
        // A null activity means no fetch and the listener is never called.
        if (screenActivity == null) {
            return;
        }
        final MegaApplication application = (MegaApplication) screenActivity.getApplication();
        FetchListener internalListener = new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                if (!CommunicationEvent.isUsable(event)) {
                    screenActivity.showFragment(5, null);
                }

                // The listener is called on both success and failure, after any error is shown.
                listener.onFetchDataFinished(event);
            }
        };
        application.getDataFetcher().fetchData(link, internalListener, Screen.ScreenWrapper.class);
    }

    public String getScreenId() {
        return screenId;
    }

    /**
     * Whether a screen fetch is currently active.
     *
     * @return true while a screen fetch is ongoing.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Posts a sticky timed screen link event.
     *
     * @param screenId  - the screenId
     * @param timeStamp - the latest timeStamp
     */
    public void postScreenEvent(String screenId, long timeStamp) {
        ScreenStateEvents.TimedScreenLinkEvent screenLinkEvent = new ScreenStateEvents.TimedScreenLinkEvent(timeStamp, screenId);
        EventBus.getDefault().postSticky(screenLinkEvent);
    }

    protected boolean shouldPostEvent(long timestamp) {
        // Compares against the sticky status event from the event bus, so only a request newer
        // than the last posted status may change the loading state or show errors.
        ScreenStateEvents.ScreenStatusEvent lastEvent = EventBus.getDefault().getStickyEvent(ScreenStateEvents.ScreenStatusEvent.class);
        // With no earlier status event, posting is always allowed.
        return lastEvent != null ? lastEvent.getTimestamp() < timestamp : true;
    }
}
