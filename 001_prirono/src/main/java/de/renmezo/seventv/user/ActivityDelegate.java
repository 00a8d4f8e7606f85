/*
 * Reads and writes a stored player position for an id through the shared profile data fetcher.
 * Both calls build the same path from the id. The read passes a result on only when it holds a
 * ProfileVideoPosition. The write passes on every result it gets.
 */
package de.renmezo.seventv.user;

import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.models.profile.ProfileVideoPosition;

import java.util.Locale;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class ActivityDelegate  extends BaseDelegate {

    /**
     * The id fills %s as given, so "abc" becomes "/activity/playerposition/abc" for both the GET
     * and the PUT.
     */
    private static final String ENDPOINT_PLAYER = "/activity/playerposition/%s";

    public ActivityDelegate(ProfileDataFetcher dataFetcher) {
        super(dataFetcher);
    }

    public void getPlayerposition(final FetchListener listener, final String id) {
        String endpoint = String.format(Locale.GERMAN, ENDPOINT_PLAYER, id);

        DownloadParameters params = DownloadParameters.createDownloadParams(dataFetcher, endpoint, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {
                // Unusable results go no further: the caller's listener is not called at all for
                // them, so it never sees a failure from this read.
                if (CommunicationEvent.isUsable(result, ProfileVideoPosition.class)) {
                    if (listener != null) {
                        listener.onFetchDataFinished(result);
                    }
                }
            }},
                ProfileVideoPosition.class, 0);
        dataFetcher.fetchData(params);
    }


    public void putPlayerposition(final FetchListener listener, final String id, float position) {
        String endpoint = String.format(Locale.GERMAN, ENDPOINT_PLAYER, id);

        DownloadParameters params = DownloadParameters.createPutParams(dataFetcher, endpoint, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent result) {
                // Unlike the read, every result is passed on, failed or not.
                if (listener != null) {
                    listener.onFetchDataFinished(result);
                }
            }
        }, Object.class, 0);

        // The float is joined in with its default string form, which the locale does not change,
        // so 12.5f gives {"position":12.5}.
        String jsonBody = "{\"position\":"+position+"}";
        params.setJSONBody(jsonBody);

        dataFetcher.fetchData(params);
    }

}
