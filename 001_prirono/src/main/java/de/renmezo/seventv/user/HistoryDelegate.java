/*
 * Lists, adds and deletes watch-history entries through one "/history" endpoint, using the shared
 * profile data fetcher. Each call passes the server result on to an optional listener without
 * checking it. Only postShow goes through AuthGuard first and returns early when a token refresh
 * is pending.
 */
package de.renmezo.seventv.user;

import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.models.profile.ProfileShowItem;
import de.renmezo.seventv.user.oauth.AuthGuard;

import java.util.Locale;

import net.selsavik.android.lib.datadownloading.DeleteParameter;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class HistoryDelegate extends BaseDelegate {

    /**
     * %s is empty for the whole history or "/" plus an id for one entry. An id "42" gives
     * "/history/42".
     */
    private static final String ENDPOINT = "/history%s";

    public HistoryDelegate(ProfileDataFetcher dataFetcher) {
        super(dataFetcher);
    }

    /**
     * With no suffix the delete targets the whole history, not a single entry.
     */
    public void delete(final FetchListener listener) {
        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "");

        DeleteParameter params = DownloadParameters.createDeleteParams(endpoint, getDefaultFetchDataFinishedListener(listener),
                Object.class, null, 0);

        dataFetcher.fetchData(params);
    }

    public void deleteShow(final FetchListener listener, String id) {
        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "/" + id);

        DeleteParameter params = DownloadParameters.createDeleteParams(endpoint, getDefaultFetchDataFinishedListener(listener),
                Object.class, null, 0);

        dataFetcher.fetchData(params);
    }

    public void get(final FetchListener listener) {
        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "");

        // The id list is passed on whether the download worked or not.
        DownloadParameters params = DownloadParameters.createDownloadParams(dataFetcher, endpoint, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {
                if (listener != null) {
                    listener.onFetchDataFinished(result);
                }
            }},
                ProfileShowItem.ProfileShowIdList.class, 0
        );

        dataFetcher.fetchData(params);

    }

    public void postShow(final FetchListener listener, String id) {

        // The callback arguments (listener, id) follow this method's parameter order. A true
        // result means nothing is sent now.
        if (AuthGuard.refreshIfNeeded(dataFetcher.getContext().getApplicationContext(),
                new AuthGuard.AuthGuardCallback(this, "postShow", listener, id))) {
            return;
        }

        String endpoint = String.format(Locale.GERMAN, ENDPOINT, "");

        DownloadParameters params = DownloadParameters.createPostParams(dataFetcher, endpoint, new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent result) {
                        if (listener != null) {
                            listener.onFetchDataFinished(result);
                        }
                    }
                },
                ProfileShowItem.ProfileShowIdList.class, 0
        );

        // The timestamp is the device clock in milliseconds, sent as a JSON string value, not a
        // number.
        String jsonBody = buildJsonBody(
                toArray("showId", id),
                toArray("timestamp", "" + System.currentTimeMillis())
        );
        params.setJSONBody(jsonBody);

        dataFetcher.fetchData(params);

    }

    /**
     * Both delete calls use this wrapper, which accepts a null listener by skipping the call.
     */
    protected FetchListener getDefaultFetchDataFinishedListener(final FetchListener listener) {

        return new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {
                if (listener != null) {
                    listener.onFetchDataFinished(result);
                }
            }
        };
    }
}
