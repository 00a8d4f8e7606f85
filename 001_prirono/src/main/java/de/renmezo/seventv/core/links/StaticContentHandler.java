/*
 * Handles "staticcontent" links by fetching a screen description from a URL built from string
 * resources plus the link's host, and then showing it. handleStaticLink accepts only hosts
 * containing favs, history or watchlater and starts loadUserContent, which resets navigation,
 * flushes pending fragment transactions and begins an asynchronous fetch. When the result arrives,
 * onUserContentLoaded either shows an error fragment or posts a screen event, first refreshing
 * user info through UserInfoTask when the user manager reports a pending state. Returning true
 * only means the load was started.
 */
package de.renmezo.seventv.core.links;

import android.content.Context;
import android.net.Uri;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.CachingDataFetcher;
import de.renmezo.seventv.events.ScreenStateEvents;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.ErrorFragment;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.oauth.RequestCallback;
import de.renmezo.seventv.user.oauth.UserInfoTask;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.utils.NetworkUtils;

/**
 * This class is used to handle static content deeplinks within the app. e.g. "staticcontent://favs"
 */
public class StaticContentHandler extends LinkRouter {

    public static boolean handleStaticLink(MegaActivity context, String link) {
        Uri uri = Uri.parse(link);
        String linkHost = uri.getHost();

        // Substring matching, so any host containing one of these words is accepted, and the whole
        // host goes into the fetch URL.
        boolean isContentAvailable = linkHost.contains("favs") ||
                linkHost.contains("history") ||
                linkHost.contains("watchlater");

        if(isContentAvailable) {
            loadUserContent(context, uri);
            return true;
        } else {
            return false;
        }
    }

    protected static void onUserContentLoaded(final MegaActivity context, Uri uri, CommunicationEvent wrapperData) {
        // The fetch ends later; if the activity is no longer resumed by then, the result is
        // dropped and no fragment work happens.
        if (!context.isActivityResumed()) {
            return;
        }
        // Any result that is not a usable ScreenWrapper takes this error path.
        if (!CommunicationEvent.isUsable(wrapperData, Screen.ScreenWrapper.class)) {
            DebugingUtils.e(StaticContentHandler.class.getSimpleName(), "could not load static user content for " + uri);
            resetMainNavigation(context);
            // Completes the removal from the reset before the error fragment is added to
            // content_holder.
            context.getSupportFragmentManager().executePendingTransactions();
            ErrorFragment staticErrorFragment = ErrorFragment.newInstance(uri.toString());
            FragmentHelper.addFragment(context, staticErrorFragment, ErrorFragment.TAG, R.id.content_holder);

            // the error is only reported while a network connection is available
            if (NetworkUtils.isOnline(context)) {
                context.showFragment(8, null);
            }

            return;
        }

        Screen.ScreenWrapper wrapper = (Screen.ScreenWrapper) wrapperData.getResult();
        final Screen screen = wrapper.getScreen();
        final String originalUrl = uri.toString();

        // A pending user state delays the screen until user info is refreshed; success and failure
        // of that request post the same screen.
        if (UserManager.getInstance().isPending()) {
            loadScreenWithLogin(context, screen, originalUrl);
        } else {
            resetMainNavigation(context);
            postScreenEvent(context, screen, originalUrl);
        }
    }

    protected static void postScreenEvent(final MegaActivity context, Screen screen, String originalUrl) {
        long currentSequenceId = System.currentTimeMillis();
        context.onEvent(new ScreenStateEvents.ScreenStatusEvent(currentSequenceId, context.hashCode(), screen, originalUrl));
    }

    /**
     * Appends the raw host, for example favs, to the base URL.
     */
    private static String buildStaticUrl(MegaActivity context, Uri uri) {
        return getStaticBaseUrl(context) + uri.getHost();
    }

    /**
     * Empty resource parts are skipped without leaving double slashes, and the result always ends
     * in a slash: base B with app id a, an empty os and version v gives B/a/v/.
     */
    public static String getStaticBaseUrl(Context context) {
        String baseUrl = context.getString(R.string.static_base_url);

        String appID = context.getString(R.string.static_url_app_id);
        String os = context.getString(R.string.static_url_app_os);
        String version = context.getString(R.string.static_url_app_version);

        StringBuilder builder = new StringBuilder(baseUrl);

        if (!appID.isEmpty()) {
            builder.append("/")
                    .append(appID);
        }

        if (!os.isEmpty()) {
            builder.append("/")
                    .append(os);
        }
        if (!version.isEmpty()) {
            builder.append("/")
                    .append(version);
        }

        builder.append("/");
        return builder.toString();
    }

    private static void loadUserContent(final MegaActivity context, final Uri uri) {

        // Order matters: the current fragment and the content fragment are removed, the pending
        // transactions are flushed, and only then is the home screen shown, before the fetch
        // begins.
        resetMainNavigation(context);

        expandMainPanel(context);
        // force pending fragment transactions to run
        context.getSupportFragmentManager().executePendingTransactions();
        // prepare screen loading
        collapseMainPanel(context);

        // Requires the application's data fetcher to be a CachingDataFetcher, otherwise the cast
        // throws ClassCastException.
        CachingDataFetcher dataFetcher = (CachingDataFetcher) context.getMegaApplication().getDataFetcher();
        // The listener captures context and uri so the result can be checked against the
        // activity's state when it arrives.
        dataFetcher.fetchScreen(buildStaticUrl(context, uri), new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent wrapper) {
                onUserContentLoaded(context, uri, wrapper);
            }
        });
    }

    private static void loadScreenWithLogin(final MegaActivity context, final Screen screen, final String originalUrl) {
        resetMainNavigation(context);
        // force pending fragment transactions to run
        context.getSupportFragmentManager().executePendingTransactions();
        // prepare screen loading
        collapseMainPanel(context);

        // The task gets the application context, while its callbacks still post to the captured
        // activity.
        UserInfoTask userInfoTask = new UserInfoTask(context.getApplicationContext(), new RequestCallback() {

            @Override
            public void onSuccess() {
                postScreenEvent(context, screen, originalUrl);
            }

            @Override
            public void onFailure() {
                postScreenEvent(context, screen, originalUrl);
            }
        });

        // The current access token and refresh token are the task's two parameters, in that order.
        userInfoTask.execute(new String[]{UserManager.getInstance().getAccessToken(), UserManager.getInstance().getRefreshToken()});
    }
}
