/*
 * Static helpers that load the user's favorites, history or watch-later list through UserManager's
 * delegates, or call a FallbackListener when the user is not enabled. wrapCallback sends each
 * delegate result to the caller's FetchListener, or to the fallback when no listener was given.
 * fetchShowItems builds a video-items URL from the comma-joined show ids and the configured
 * content API version, then fetches it through the application's data fetcher. showLoading and
 * hideLoading switch a shared loading view against a given content view, and hideLoading then
 * posts a pause lifecycle event on the default EventBus.
 */
package de.renmezo.seventv.user;

import android.content.Context;
import android.view.View;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.profile.ProfileShowItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.DisplayUtils;

import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class ContentVisibility {

    public interface FallbackListener {
        void onFallback(View parentView);
    }

    /**
     * Fetches the favorites, first refreshing the watch later list if requested.
     *
     * @param callback the callback which receives the fetch result.
     * @param parentView the view handed to the fallback listener.
     * @param fallbackListener the fallback listener which is triggered if the user is disabled or no callback is given.
     */
    public static void loadWithRetry(final FallbackListener fallbackListener, final View parentView, final FetchListener callback, boolean needsWatchLater) {
        if (UserManager.getInstance().isEnabled()) {
            if (needsWatchLater) {
                // The watch-later result itself is not used. That request only has to finish
                // first, because the favorites request starts from inside its callback.
                UserManager.getInstance().getWatchLaterDelegate().get(new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {
                        UserManager.getInstance().getFavoritesDelegate().get(wrapCallback(fallbackListener, parentView, callback));
                    }
                });
            } else {
                UserManager.getInstance().getFavoritesDelegate().get(wrapCallback(fallbackListener, parentView, callback));
            }
        } else {
            // fallbackListener is called without a null check here, as in the other loaders, so
            // callers must supply one when the user may be disabled.
            fallbackListener.onFallback(parentView);
        }
    }

    public static void loadOrFallback(final FallbackListener fallbackListener, final View parentView, final FetchListener callback) {
        if (UserManager.getInstance().isEnabled()) {
            UserManager.getInstance().getHistoryDelegate().get(wrapCallback(fallbackListener, parentView, callback));
        } else {
            fallbackListener.onFallback(parentView);
        }
    }

    public static void loadFromCache(final FallbackListener fallbackListener, final View parentView, final FetchListener callback) {
        if (UserManager.getInstance().isEnabled()) {
            UserManager.getInstance().getWatchLaterDelegate().get(wrapCallback(fallbackListener, parentView, callback));
        } else {
            fallbackListener.onFallback(parentView);
        }
    }

    /**
     * callback may be null, and the result is then dropped. Responses are parsed as
     * VideoItemDate.VideoDateItems.
     */
    public static void fetchShowItems(List<ProfileShowItem> showItems, Context context, final FetchListener callback) {
        ((MegaApplication) context.getApplicationContext()).getDataFetcher().fetchData(buildShowsUrl(showItems, context), new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                if (callback != null) {
                    callback.onFetchDataFinished(communicationEvent);
                }
            }
        }, VideoItemDate.VideoDateItems.class);
    }

    /**
     * The fallback runs only when callback is null, and only once the fetch completes rather than
     * up front. A failed fetch with a callback still goes to that callback.
     */
    protected static FetchListener wrapCallback(final FallbackListener fallbackListener, final View parentView, final FetchListener callback) {
        return new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                if (callback != null) {
                    callback.onFetchDataFinished(event);
                } else {
                    fallbackListener.onFallback(parentView);
                }
            }
        };
    }

    /**
     * Both views are looked up under parentView, and either may be missing, in which case it is
     * skipped. The content view becomes INVISIBLE rather than GONE, so it keeps its layout space
     * while loading.
     */
    public static void showLoading(View parentView, int id) {
        View loadingView = parentView.findViewById(R.id.data_fetching_loading_view);
        View contentView = parentView.findViewById(id);

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reverses showLoading, using GONE for the loading view, and posts the event even when neither
     * view was found.
     */
    public static void hideLoading(View parentView, int id) {
        View loadingView = parentView.findViewById(R.id.data_fetching_loading_view);
        View contentView = parentView.findViewById(id);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }

        postShowsLoadedEvent();
    }

    /**
     * Each call posts a new LifecycleEvents.PauseEvent on the default EventBus.
     */
    public static void postShowsLoadedEvent() {
        LifecycleEvents.PauseEvent pauseEvent = new LifecycleEvents.PauseEvent();
        EventBus.getDefault().post(pauseEvent);
    }

    /**
     * Example: show ids 12, 34 and 56 join to "12,34,56"; an empty list gives an empty string.
     */
    private static String joinShowIds(List<ProfileShowItem> showItems) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < showItems.size(); i++) {
            builder.append(showItems.get(i).getShowId());
            if (i != showItems.size() - 1) {
                builder.append(","); //comma separated ids
            }
        }
        return builder.toString();
    }

    /**
     * After DisplayUtils replaces its placeholder, the URL resource is filled with two arguments:
     * the API version first, then the joined ids.
     */
    private static String buildShowsUrl(List<ProfileShowItem> showItems, Context context) {
        String url = DisplayUtils.getInstance(context).replaceUrlPlaceholder(context.getString(R.string.default_video_items_url));
        return String.format(url, getApiVersion(context), joinShowIds(showItems));
    }

    /**
     * Returns an empty string when no Configuration is loaded, so the URL is still built, just
     * without a version.
     */
    protected static String getApiVersion(Context context) {
        Configuration config = AppComponent.getInstance().getConfiguration();
        return (config != null) ? config.getContentApiVersion() : "";
    }
}
