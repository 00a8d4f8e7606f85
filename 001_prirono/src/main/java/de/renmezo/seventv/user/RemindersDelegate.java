/*
 * Adds, removes and lists show reminders and keeps push channels of kind "epg" in line with them.
 * Every call first asks AuthGuard and returns early when a refresh is pending. Event ids are sent
 * to the server with the "epg_" prefix, while the push channel calls in post and delete take the
 * bare id. A listed result replaces the push channel set with the ids the server returns.
 */
package de.renmezo.seventv.user;

import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.models.Reminders;
import de.renmezo.seventv.push.PushManager;
import de.renmezo.seventv.user.oauth.AuthGuard;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.DeleteParameter;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class RemindersDelegate extends BaseDelegate {

    private static final String ENDPOINT = "/reminders";
    /**
     * Added in front of the id on send. For example, eventId "123" becomes "epg_123" in the delete
     * path and in the post body.
     */
    private static final String EPG_PREFIX = "epg_";

    public RemindersDelegate(ProfileDataFetcher dataFetcher) {
        super(dataFetcher);
    }

    public void deleteShow(final FetchListener listener, final String eventId) {

        if (AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(),
                new AuthGuard.AuthGuardCallback(this, "deleteShow", listener, eventId))) {
            return;

        }


        // Example: eventId "123" gives the path "/reminders/epg_123".
        DeleteParameter params = DownloadParameters.createDeleteParams(ENDPOINT + "/" + EPG_PREFIX + eventId,
                new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent result) {
                        // The push channel is removed only on success, but the listener is told
                        // either way.
                        if (isSuccessful(result.getStatus())) {
                            PushManager.unregisterEpgChannel(
                                    dataFetcher.getContext(),
                                    eventId
                            );
                        }
                        if (listener != null) {
                            listener.onFetchDataFinished(result);
                        }
                    }
                }, Object.class, null, 0
        );
        params.addParameter("should_not_parse", true);
        dataFetcher.fetchData(params);
    }

    public void getShows(final FetchListener listener) {

        if (AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(),
                new AuthGuard.AuthGuardCallback(this, "getShows", listener))) {
            return;
        }

        DownloadParameters params = DownloadParameters.createDownloadParams(dataFetcher, ENDPOINT, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {
                // Push channels are updated only from a usable Reminders result. The listener gets
                // any result and may be null, as it is when FavoritesDelegate calls this.
                if (CommunicationEvent.isUsable(result, Reminders.class)) {
                    Reminders reminders = (Reminders) result.getResult();
                    updatePushReminders(false, reminders);
                }
                if (listener != null) {
                    listener.onFetchDataFinished(result);
                }
            }
        }, Reminders.class, 0);

        dataFetcher.fetchData(params);
    }

    public void postShow(final FetchListener listener, final String eventId, final String eventStartTime) {

        if (AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(),
                new AuthGuard.AuthGuardCallback(this, "postShow", listener, eventId, eventStartTime))) {
            return;
        }

        DownloadParameters params = DownloadParameters.createPostParams(dataFetcher, ENDPOINT,
                new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent result) {
                        // The channel is registered with the bare eventId, not the prefixed one.
                        if (isSuccessful(result.getStatus())) {
                            PushManager.registerEpgChannel(
                                    dataFetcher.getContext(),
                                    eventId
                            );
                        }
                        if (listener != null) {
                            listener.onFetchDataFinished(result);
                        }
                    }
                }, Object.class, 0
        );

        // eventStartTime is sent unchanged as a string.
        String jsonBody = buildJsonBody(
                toArray("eventId", EPG_PREFIX + eventId),
                toArray("eventStartTime", eventStartTime)
        );

        params.setJSONBody(jsonBody);
        dataFetcher.fetchData(params);

    }

    /**
     * A null Reminders changes nothing. A Reminders with no list still calls updateChannels with
     * an empty list. Ids go in exactly as getEventId returns them.
     */
    protected void updatePushReminders(boolean refresh, Reminders reminders ) {
        if ( reminders != null ) {
            List<String> reminderIds = new ArrayList<>();
            if ( reminders.getReminders() != null ) {
                for (Reminders.Reminder reminder : reminders.getReminders()) {
                    reminderIds.add(reminder.getEventId());
                }
            }
            PushManager.updateChannels(dataFetcher.getContext(),reminderIds, "epg");
        }
    }
}
