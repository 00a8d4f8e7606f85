/*
 * Builds the lower action bar's button sets for several screens: favorites for a format, back and
 * forward for a web view, watch later and share on a detail screen, and edit controls on user
 * content lists. Each public setup method first clears the bar through ActionBarController. It
 * then adds actions whose click listeners call into FavoritesLoader, WatchLaterHelper,
 * VideoDetailController or the WebView, and may attach a list view to the bar. Tracking goes
 * through LegacyTrackingUtils. The only shared state is a static timestamp that debounces the
 * share button.
 */
package de.renmezo.seventv.core;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.ads.progress.VideoDetailController;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.user.FavoriteRemovedCallback;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserCallbacks;
import de.renmezo.seventv.user.WatchLaterCallback;
import de.renmezo.seventv.user.WatchLaterHelper;
import de.renmezo.seventv.user.content.UserContentFragment;
import de.renmezo.seventv.views.LowerActionBar.ActionBarClickListener;
import de.renmezo.seventv.views.LowerActionBarListView;
import de.renmezo.seventv.views.ScrollDetectWebView;

public class ActionBarActions {

    /**
     * Elapsed-realtime milliseconds of the last accepted share tap. It is static, so one debounce
     * window covers every share button built here, on any screen.
     */
    private static long lastClickTime;

    // --------------------------------------------------------
    // Specific actions
    // --------------------------------------------------------

    /**
     * Add favorites action (heart icon)
     */
    public static void addToFavorites(final ActionBarController actionBarController, final FavoritesLoader favoritesLoader, final FormatItem item) {
        // Does nothing without a controller or an activity, since both the tracking key and the
        // bar's views come from the activity.
        if (actionBarController != null) {
            Activity activity = actionBarController.getActivity();
            if (activity != null) {
                // Read once, when the action is built, so a later channel switch does not change
                // the key this button tracks with. It is null when the saved channel id is not in
                // the loaded menu bar.
                final String webtrekkKey = ChannelManager.getInstance(activity).getWebtrekkKey();

                actionBarController.clearActions();
                // Detaches any list view left attached by a previous screen.
                actionBarController.attachListView(null);
                actionBarController.addActionDefaultPosition(R.drawable.favorit_on, R.string.add_to_favorites, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFavoriteAction(actionBarController, favoritesLoader, item, webtrekkKey);
                    }
                }, R.id.lower_action_favorite, new ActionBarClickListener() {
                    // Looks the favorite view up again on each bar callback and skips the step if
                    // the view is missing. Otherwise it refreshes the icon and label and rebinds
                    // the loader's click handling.
                    @Override
                    public void onActionBarClick() {
                        final View favoriteViewAction = actionBarController.getLowerActionBar().findViewById(R.id.lower_action_favorite);
                        if (favoriteViewAction != null) {
                            ImageView imgIcon = (ImageView) favoriteViewAction.findViewById(R.id.img_icon);
                            TextView txtTitle = (TextView) favoriteViewAction.findViewById(R.id.txt_title);

                            favoritesLoader.updateFavoriteState(favoriteViewAction, imgIcon, txtTitle, R.string.add_to_favorites, R.string.favorites_is_added, item);

                            bindFavoriteCallbacks(favoritesLoader, item, webtrekkKey, favoriteViewAction, imgIcon, txtTitle);
                        }
                    }
                });
                // The loader takes the button at once, so the first tap already posts and the
                // label shows the format's state from the start.
                addFavoriteAction(actionBarController, favoritesLoader, item, webtrekkKey);
            }
        }
    }

    /**
     * Add back and forward actions for a WebView
     */
    public static void addBrowserNavigation(final ActionBarController actionBarController, final ScrollDetectWebView webView, final ActionBarClickListener actionBarClickListener) {
        final OnClickListener backClickListener = createBackListener(webView);
        final OnClickListener forwardClickListener = createForwardListener(webView);

        actionBarController.clearActions();
        // Both buttons forward bar callbacks to the one listener passed in, which is called
        // without a null check and so must be non-null.
        actionBarController.addActionDefaultPosition(R.drawable.selector_btn_back, -1, backClickListener, R.id.lower_action_back, new ActionBarClickListener() {
            @Override
            public void onActionBarClick() {
                actionBarClickListener.onActionBarClick();
            }
        });
        actionBarController.addActionDefaultPosition(R.drawable.selector_btn_forward, -1, forwardClickListener, R.id.lower_action_forward, new ActionBarClickListener() {
            @Override
            public void onActionBarClick() {
                actionBarClickListener.onActionBarClick();
            }
        });
    }

    /**
     * Set up detail actions (currently "add to watchlist" and "share")
     */
    public static void setupDetailActions(final ActionBarController actionBarController, final View detailView, final Screen screenObject, final VideoDetailController videoDetailController, final MegaActivity megaActivity) {
        // Clearing first also makes the controller find and cache the bar view, which
        // getActionCount below reads directly.
        actionBarController.clearActions();

        OnClickListener watchLaterClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a screen object the tap does nothing. After a successful add, the
                // callback only records tracking for the screen.
                if (screenObject != null) {
                    WatchLaterCallback watchLaterCallback = new WatchLaterCallback() {
                        @Override
                        public void onAdded() {
                            openScreen(megaActivity, screenObject);
                        }
                    };
                    WatchLaterHelper.addToWatchLater(actionBarController.getActivity(), screenObject.getId(), watchLaterCallback);
                }
            }
        };
        OnClickListener shareClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps less than 1000 ms after the last accepted one are dropped, and dropped taps
                // do not move the window. Example: a tap accepted at 5000, then a tap at 5600
                // gives 600 and is ignored, and a tap at 6100 gives 1100 and starts playback.
                // elapsedRealtime is monotonic, so wall-clock changes do not affect this.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                videoDetailController.startPlayback(actionBarController.getActivity(), screenObject, view);
            }
        };

        MegaApplication megaApplication = (MegaApplication) megaActivity.getApplication();
        // Watch later is offered only to personalised users, while share is always added.
        if (megaApplication.isPersonalised()) {
            actionBarController.addActionDefaultPosition(R.drawable.watchlater_on, R.string.lower_action_watch_later, watchLaterClickListener, R.id.lower_action_favorite, null);
        }
        actionBarController.addActionDefaultPosition(R.drawable.share_icon, R.string.lower_action_share, shareClickListener, R.id.lower_action_favorite, null);

        // Attach list view only if there are actually actions defined
        if (actionBarController.getActionCount() > 0 && !DisplayUtils.getInstance(megaActivity).isLandscapeOrientation()) {
            actionBarController.attachListView((LowerActionBarListView) detailView.findViewById(R.id.list));
        }
    }

    /**
     * Set up edit actions according to edit mode (currently "enter edit mode: edit", "in edit mode: "delete all" and "finish editing")
     */
    public static void setupEditActions(ActionBarController actionBarController, UserContentFragment contentFragment, int editMode, OnClickListener onClickListener) {
        // Mode 0 offers edit, and mode 1 offers delete all and finish; any other mode leaves the
        // bar empty. One listener handles every button, so it must tell them apart from the View
        // it receives.
        actionBarController.clearActions();

        if (editMode == 0) {
            actionBarController.addActionDefaultPosition(R.drawable.edit_icon, R.string.action_bar_txt_edit, onClickListener, R.id.lower_action_edit, null);

            View fragmentView = contentFragment.getView();
            // The fragment has no view before its view is created or after it is destroyed, and
            // then no list is attached. A list of another type is skipped as well.
            if (fragmentView != null) {
                View listView = fragmentView.findViewById(R.id.video_list);
                if (listView instanceof LowerActionBarListView) {
                    actionBarController.attachListView((LowerActionBarListView) listView);
                }
            }
        } else if (editMode == 1) {
            // With no video items in edit mode the bar stays empty, so there is no finish button
            // either.
            if (contentFragment.hasVideoItems()) {
                actionBarController.addActionDefaultPosition(R.drawable.delete, R.string.action_bar_txt_delete_all, onClickListener, R.id.lower_action_delete_all, null);
                actionBarController.addActionDefaultPosition(R.drawable.check_icon, R.string.action_bar_txt_finish_edit_mode, onClickListener, R.id.lower_action_ready, null);
            }
        }
    }

    // --------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------
    private static void openScreen(MegaActivity megaActivity, Screen screenObject) {
        // Only passes the screen to the tracking helper.
        LegacyTrackingUtils.trackMegaScreen(megaActivity, screenObject);
    }

    protected static OnClickListener createBackListener(final ScrollDetectWebView webView) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded so that a tap with no back history does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        };
    }

    protected static OnClickListener createForwardListener(final ScrollDetectWebView webView) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard applies at the forward end of the history.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        };
    }

    /**
     * Requires an action with id lower_action_favorite to be in the bar already, so this must run
     * after addActionDefaultPosition. A null item leaves the button unbound.
     */
    protected static void addFavoriteAction(final ActionBarController actionBarController, final FavoritesLoader favoritesLoader, final FormatItem item, final String webtrekkKey) {
        if (item != null) {
            final View favoriteViewAction = actionBarController.getLowerActionBar().findViewById(R.id.lower_action_favorite);

            ImageView imgIcon = (ImageView) favoriteViewAction.findViewById(R.id.img_icon);
            TextView txtTitle = (TextView) favoriteViewAction.findViewById(R.id.txt_title);

            favoritesLoader.updateFavoriteState(favoriteViewAction, imgIcon, txtTitle, R.string.add_to_favorites, R.string.favorites_is_added, item);

            bindFavoriteCallbacks(favoritesLoader, item, webtrekkKey, favoriteViewAction, imgIcon, txtTitle);
        }
    }

    /**
     * Hands the button to the loader with the add and added labels. The loader's onRefresh logs
     * the format as favorited and the removal callback's onComplete logs it as removed, both under
     * the tracking key captured when the action was built.
     */
    protected static void bindFavoriteCallbacks(final FavoritesLoader favoritesLoader, final FormatItem formatItem, final String webtrekkKey, View favoriteViewAction, ImageView imgIcon, TextView txtTitle) {
        favoritesLoader.bindClickListener(favoriteViewAction, imgIcon, txtTitle, R.string.add_to_favorites, R.string.favorites_is_added, formatItem, new UserCallbacks() {
            @Override
            public void onRefresh() {
                LegacyTrackingUtils.trackFavoriteFormat(webtrekkKey, formatItem, favoritesLoader);
            }
        }, new FavoriteRemovedCallback() {
            @Override
            public void onComplete() {
                LegacyTrackingUtils.trackFavoriteFormatRemoved(webtrekkKey, formatItem, favoritesLoader);
            }
        });
    }

}
