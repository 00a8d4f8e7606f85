/*
 * Shows one of three user lists, chosen from the screen link by getContentType: history (-1),
 * favourites (0) or watch later (1). loadContent starts at most one load at a time, guarded by the
 * loading flag. Each path fills videoItems through onVideosFetched, or sets it to null on failure,
 * and then calls onFallback, which clears the flag and hides the progress view. Edit mode and list
 * position live in two helper objects created in onViewCreated, so methods that use them need the
 * view to exist first. They are saved into the activity's fragment state bundle and read back from
 * there on recreation.
 */
package de.renmezo.seventv.user.content;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.events.LifecycleEvents.PauseEvent;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.profile.ProfileFavoritesItem;
import de.renmezo.seventv.models.profile.ProfileShowItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenContentFragment;
import de.renmezo.seventv.user.ContentVisibility;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

import de.greenrobot.event.EventBus;

public class UserContentFragment extends ScreenContentFragment implements ContentVisibility.FallbackListener {
    public static final String TAG = UserContentFragment.class.getName();
    /**
     * null after a failed load and empty after an offline failure. hasVideoItems treats both as
     * "nothing to show".
     */
    private ArrayList<VideoItemDate> videoItems = new ArrayList<>();
    private ContentListPresenter loader;
    private EditModeController actionBarHelper;
    private UserContentController listHelper;
    /**
     * Set when a load starts and cleared only in onFallback, so every load path must end there or
     * later loads are blocked.
     */
    private boolean loading = false;

    public static BaseScreenModelFragment newInstance(Screen screen) {
        UserContentFragment fragment = new UserContentFragment();
        putScreenArguments(fragment, screen);
        return fragment;
    }

    /**
     * Creates the presenter on demand because this can be called before onViewCreated has built
     * it.
     */
    public void onDeleteAllClicked() {
        if (this.loader == null) {
            this.loader = new ContentListPresenter(this);
        }

        this.loader.onDeleteAllClicked();
    }

    /**
     * Needs actionBarHelper, so it is only valid after onViewCreated.
     */
    public int getEditMode() {
        return this.actionBarHelper.getEditMode();
    }

    /**
     * Matching "favs" wins over everything else. A link naming "history" gives -1 even if it also
     * names "watchlater", and any other link also gives -1, which loadContent treats as history.
     */
    public int getContentType() {
        // For example, "user/watchlater" gives 1, while "user/history/watchlater" and "user/other"
        // both give -1.
        int type = -1;
        if(this.screen.getScreenLink().contains("favs")) {
            type = 0;
        } else if(!this.screen.getScreenLink().contains("history") && this.screen.getScreenLink().contains("watchlater")) {
            type = 1;
        }

        return type;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    public List<VideoItemDate> getVideoItems() {
        return this.videoItems;
    }

    public boolean hasVideoItems() {
        // A null list, left by a failed load, counts the same as an empty one.
        return this.videoItems != null && this.videoItems.size() >= 1;
    }

    public void resetScroll() {
        // listScrollHelper comes from the base class. This method and the next ones do nothing
        // while it is null.
        if(this.listScrollHelper != null) {
            this.listScrollHelper.setScrollY(0);
        }

    }

    public void attachDivider(View view) {
        if(this.listScrollHelper != null) {
            this.listScrollHelper.bindViews(view, this.getSeparatorTopId(), this.getContentGroupId());
        }

    }

    public int getContentGroupId() {
        return R.id.group_content;
    }

    public int getSeparatorTopId() {
        return R.id.separator_top;
    }

    public void bindList(ListView list) {
        if(this.listScrollHelper != null) {
            this.listScrollHelper.attachListView(list);
        }

    }

    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, and is needed for
        // onEvent(PauseEvent) to be delivered.
        this.setContentOffset(1.0F);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(this.loader != null) {
            this.loader.onDestroy();
        }

    }

    /**
     * Runs only once the helpers exist. It puts the list back at its saved position and updates
     * the edit-mode views.
     */
    public void onEvent(PauseEvent unused) {
        if(this.listHelper != null) {
            this.listHelper.restoreListPosition(this.getView());
            this.actionBarHelper.updateVisibility(this.getView());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false, so the list helper is not forced to reload when the fragment comes back to
        // the front.
        this.refreshList(false);
        this.trackScreenView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written to the activity's fragment state bundle instead of outState. It is only
        // saved when hosted by MegaActivity, and needs both helpers, so it needs a created view.
        if(this.getActivity() instanceof MegaActivity) {
            Bundle topBundle = ((MegaActivity)this.getActivity()).getFragmentStateBundle();
            topBundle.putInt("keyActionBarMode", this.actionBarHelper.getEditMode());
            topBundle.putInt("keyListLastSelectedPosition", this.listHelper.getFirstVisibleIndex(this.getView()));
            topBundle.putInt("keyListLastSelectedItemTop", this.listHelper.getFirstChildTop(this.getView()));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The edit-mode helper must exist before listHelper and before restoreListPosition. The
        // saved positions are set before inflateListLayout builds the list.
        int savedActionBarMode = this.getSavedActionBarMode(savedInstanceState);
        this.actionBarHelper = new EditModeController(this, savedActionBarMode);
        this.actionBarHelper.bindViews(view);
        this.listHelper = new UserContentController(this);
        this.restoreListPosition(savedInstanceState);
        this.listHelper.inflateListLayout(view);
        this.attachDivider(view);
        this.loader = new ContentListPresenter(this);
        // A click listener with an empty body makes the root view clickable, so taps on empty
        // areas are consumed here and not passed to views underneath.
        this.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onFallback(View view) {
        // Every load path ends here, on success, failure or when there is nothing to show.
        // Clearing the flag lets loadContent start another load.
        this.loading = false;
        ContentVisibility.hideLoading(view, R.id.group_content);
    }

    public void trackScreenView() {
        ScreenTracking.trackCount(this.getActivity(), this.getContentType());
    }

    public void refreshList(boolean forceReload) {
        // The current edit mode decides how the helper refreshes. forceReload is passed through
        // unchanged.
        int mode = this.actionBarHelper.getEditMode();
        this.listHelper.refreshList(mode, forceReload, this.getView());
    }

    /**
     * Starts from a fresh empty list and toggles the edit mode through the helper.
     */
    public void resetVideoItems() {
        this.videoItems = new ArrayList<>();
        this.listHelper.clearList();
        this.actionBarHelper.toggleEditMode();
    }

    /**
     * When the list is empty it either leaves edit mode, if one is active, or just updates the
     * edit views, and in both cases refreshes the activity's actions. The list is reloaded in
     * every case. It casts the activity to MegaActivity without checking.
     */
    public void onContentLoaded() {
        MegaActivity activity = (MegaActivity)this.getActivity();
        if(!this.hasVideoItems() && this.actionBarHelper.getEditMode() != 0) {
            this.actionBarHelper.toggleEditMode();
            if(activity != null) {
                activity.getNavigationController().refreshActions();
            }
        } else if(!this.hasVideoItems()) {
            this.actionBarHelper.updateVisibility(this.getView());
            if(activity != null) {
                activity.getNavigationController().refreshActions();
            }
        }

        this.listHelper.reloadList();
    }

    protected void loadFavorites(final View contentView) {
        // The callback ignores the event and always reads the favourites from the favourites
        // delegate in loadFavoritesData.
        ContentVisibility.loadWithRetry(this, contentView, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                loadFavoritesData(contentView);
            }
        }, false);
    }

    protected void loadHistory(final View contentView) {
        ContentVisibility.loadOrFallback(this, contentView, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                // A result that is not a usable ProfileShowIdList ends the load with a null list.
                // Fragment 11 is shown only when a network is available and the host is a
                // MegaBaseActivity.
                if(!CommunicationEvent.isUsable(event, ProfileShowItem.ProfileShowIdList.class)) {
                    videoItems = null;
                    UserContentFragment.this.onFallback(contentView);
                    if(NetworkUtils.isNetworkAvailable(UserContentFragment.this.getActivity()) && UserContentFragment.this.getActivity() instanceof MegaBaseActivity) {
                        MegaBaseActivity activity = (MegaBaseActivity)UserContentFragment.this.getActivity();
                        activity.showFragment(11, null);
                    }

                } else {
                    ProfileShowItem.ProfileShowIdList showIds = (ProfileShowItem.ProfileShowIdList)event.getResult();
                    UserContentFragment.this.loadShowItems(showIds.getShowItems(), contentView);
                }
            }
        });
    }

    /**
     * Same flow as loadHistory, but through loadFromCache and with fragment 10 on failure.
     */
    protected void loadWatchLater(final View contentView) {
        ContentVisibility.loadFromCache(this, contentView, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                if(!CommunicationEvent.isUsable(event, ProfileShowItem.ProfileShowIdList.class)) {
                    videoItems = null;
                    UserContentFragment.this.onFallback(contentView);
                    if(NetworkUtils.isNetworkAvailable(UserContentFragment.this.getActivity()) && UserContentFragment.this.getActivity() instanceof MegaBaseActivity) {
                        MegaBaseActivity activity = (MegaBaseActivity)UserContentFragment.this.getActivity();
                        activity.showFragment(10, null);
                    }

                } else {
                    ProfileShowItem.ProfileShowIdList showIds = (ProfileShowItem.ProfileShowIdList)event.getResult();
                    UserContentFragment.this.loadShowItems(showIds.getShowItems(), contentView);
                }
            }
        });
    }

    @Override
    protected int getContentContainerId() {
        return R.id.group_content;
    }

    @Override
    protected void loadContent(View view) {
        // Skips the call while a load is running or the activity is finishing. A disabled user
        // manager ends straight in onFallback, so the progress view does not stay visible.
        if(this.getActivity() != null && !this.getActivity().isFinishing() && !this.loading) {
            if(UserManager.getInstance().isEnabled()) {
                this.loading = true;
                switch(this.getContentType()) {
                    case -1:
                        this.loadHistory(view);
                        break;
                    case 0:
                        this.loadFavorites(view);
                        break;
                    case 1:
                        this.loadWatchLater(view);
                        break;
                    default:
                        this.onFallback(view);
                }
            } else {
                this.onFallback(view);
            }
        }

    }

    /**
     * With no activity nothing is fetched and onFallback is not reached, so loading stays true.
     */
    protected void loadShowItems(final List<ProfileShowItem> showItems, final View contentView) {
        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            ContentVisibility.fetchShowItems(showItems, activity, new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent event) {
                    UserContentFragment.this.onVideosFetched(showItems, contentView, event);
                }
            });
        }

    }

    /**
     * Always ends in onFallback. If the event is unusable and a network is available, the list
     * becomes null and the error fragment is shown. If it is unusable offline, the list is left
     * empty. If it is usable but has a null result, the list is also left empty.
     */
    protected void onVideosFetched(List<ProfileShowItem> showItems, View contentView, CommunicationEvent event) {
        this.videoItems = new ArrayList<>();
        if(!CommunicationEvent.isUsable(event)) {
            if(this.getActivity() != null && NetworkUtils.isNetworkAvailable(this.getActivity())) {
                this.videoItems = null;
                this.showError();
            }
        } else if(event.getResult() != null) {
            VideoItemDate.VideoDateItems result = (VideoItemDate.VideoDateItems)event.getResult();
            ArrayList<VideoItemDate> videoItemsList = result.getVideoItemsList();
            // Favourites pass null show items, so their videos are added unchanged, without start
            // positions.
            if(showItems == null) {
                this.videoItems.addAll(videoItemsList);
            } else {
                // Carry the stored playback position of each show over to its video item
                for(VideoItemDate itemDate : videoItemsList) {
                    for(ProfileShowItem showItem : showItems) {
                        // Matches every show against every video by id. If two shows share an id,
                        // the later one's position wins. A video with no matching show keeps its
                        // own start position, which the adapter's updateProgress turns into a
                        // full, hidden or half bar.
                        if(showItem.getShowId().equals(itemDate.getId())) {
                            itemDate.setInitialStartPosition(showItem.getActivityPositionAsFloat());
                        }
                    }

                    this.videoItems.add(itemDate);
                }
            }
        }

        this.onFallback(contentView);
    }

    /**
     * Does nothing unless the activity is a MegaBaseActivity.
     */
    private void showError() {
        if(this.getActivity() != null && this.getActivity() instanceof MegaBaseActivity) {
            MegaBaseActivity activity = (MegaBaseActivity)this.getActivity();
            activity.showFragment(5, null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frg_user_content;
    }

    @Override
    protected void showContentProgress(View contentView) {
        ContentVisibility.showLoading(contentView, R.id.group_content);
    }

    @Override
    protected boolean isTitleShown() {
        return true;
    }

    private void loadFavoritesData(final View contentView) {
        if(this.getActivity() != null) {
            FavoritesLoader favoritesLoader = new FavoritesLoader(this.getActivity());
            ProfileFavoritesItem.ProfileFavorites userFavorites = UserManager.getInstance().getFavoritesDelegate().getProfileFavorites();
            // Fetches only when both the favourites object and its item list exist. Otherwise it
            // ends with a null list.
            if(userFavorites != null && userFavorites.getFavoriteItems() != null) {
                favoritesLoader.fetchVideoItems(userFavorites.getFavoriteItems(), new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {
                        UserContentFragment.this.onVideosFetched(null, contentView, event);
                    }
                });
            } else {
                this.videoItems = null;
                this.onFallback(contentView);
                // Fragment 9 is shown only when the whole favourites object is missing, not just
                // its item list, and a network is available.
                if(userFavorites == null && NetworkUtils.isNetworkAvailable(this.getActivity()) && this.getActivity() instanceof MegaBaseActivity) {
                    MegaBaseActivity activity = (MegaBaseActivity)this.getActivity();
                    activity.showFragment(9, null);
                }
            }

        }
    }

    @Override
    public String getScreenTitle() {
        // Stays "unknown" only if getContentType returns something other than -1, 0 or 1.
        String title = "unknown";
        switch(this.getContentType()) {
            case -1:
                title = TrackingPaths.localize(this.getActivity(), "Verlauf");
                break;
            case 0:
                title = TrackingPaths.localize(this.getActivity(), "Favoriten");
                break;
            case 1:
                title = TrackingPaths.localize(this.getActivity(), "Später ansehen");
        }

        return title;
    }

    private int getSavedActionBarMode(Bundle savedInstanceState) {
        // Reads the saved mode back only when there is saved state and hasStateKey finds the key.
        // It falls back to edit mode 0 and casts to MegaActivity without checking.
        boolean contentStateCreated = savedInstanceState != null && hasStateKey(this.getActivity(), "keyActionBarMode");
        return contentStateCreated?((MegaActivity)this.getActivity()).getFragmentStateBundle().getInt("keyActionBarMode"):0;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a missing entry restores position 0 with a top
     * offset of 0.
     */
    private void restoreListPosition(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            FragmentActivity activity = this.getActivity();
            if(activity instanceof MegaActivity) {
                Bundle topBundle = ((MegaActivity)activity).getFragmentStateBundle();
                this.listHelper.setSavedFirstPosition(topBundle.getInt("keyListLastSelectedPosition"));
                this.listHelper.setSavedFirstTop(topBundle.getInt("keyListLastSelectedItemTop"));
            }
        }

    }
}
