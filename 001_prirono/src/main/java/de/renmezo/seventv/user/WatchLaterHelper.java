/*
 * Adds an asset to the watch list for a signed-in user and reports the outcome with toasts. An
 * inactive user triggers a PositionResetEvent instead. Otherwise the watchlist repository's
 * addShow replies through a listener that checks the event status and calls the callback only on
 * success.
 */
package de.renmezo.seventv.user;

import android.content.Context;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.ui.ToastHelper;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class WatchLaterHelper {

    private static void handleWatchLaterResult(final Context context, CommunicationEvent communicationEvent, final WatchLaterCallback callback) {
        // callback must not be null here, since onAdded is called without a check.
        if (BaseDelegate.isSuccessful(communicationEvent.getStatus())) {
            ToastHelper.showToastResWithIcon(context, R.string.watch_later_added, R.drawable.watchlater_on);
            callback.onAdded();

        } else {
            showWatchLaterError(context);
        }
    }

    public static void addToWatchLater(final Context context, final String assetId, final WatchLaterCallback callback) {
        // Status 0 (inactive) posts a reset event and sends no request; pending and enabled users
        // both go on to addShow.
        if (UserManager.getInstance().getStatus() == 0) {
            de.greenrobot.event.EventBus.getDefault().post(new PositionEvents.PositionResetEvent());
        } else {
            final FetchListener listener = new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                    // A null event is treated as a failure, the same as an unsuccessful status.
                    if (communicationEvent != null) {
                        handleWatchLaterResult(context, communicationEvent, callback);
                    } else {
                        showWatchLaterError(context);
                    }
                }
            };
            UserManager.getInstance().getWatchLaterDelegate().addShow(context, listener, assetId, -1, true);
        }
    }


    protected static void showWatchLaterError(final Context context) {
        String resultText = context.getString(R.string.watch_later_added_failure);
        // The no-network text is added only when the device is offline, so a failure while online
        // shows the base message alone.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            resultText += " " + context.getString(R.string.no_network);
        }
        ToastHelper.showCustomToast(context, resultText, R.drawable.exclamation_mark);
    }
}
