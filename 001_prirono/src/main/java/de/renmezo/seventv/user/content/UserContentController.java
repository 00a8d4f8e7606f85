/*
 * Drives the user content screen for history, favorites or watch later. It inflates a list layout
 * into the fragment's container, binds a fresh adapter over the fragment's video items, and
 * switches between the content, empty and loading-error groups. A saved first position and top
 * offset, set from outside, are applied by the next bind that shows content and are then reset to
 * -1. loadLandingPage and refreshList inflate before they bind, because binding looks the list up
 * in the newly inflated layout. The landing header is filled asynchronously, and DragSortHelper
 * reads the current adapter and list view back from here.
 */
package de.renmezo.seventv.user.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ContentTracker;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.landings.UserContentLanding;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.MegaTextView;

import java.util.List;

public class UserContentController {

    private UserContentFragment fragment;
    private ContentTracker loadingErrorHelper;
    private UserContentAdapter adapter;
    private DragSortHelper dragSortController;

    /**
     * -1 means no saved position, and scrollListTo skips the scroll for it.
     */
    private int savedFirstPosition = -1;
    private int savedFirstTop = -1;

    public UserContentController(UserContentFragment fragment) {

        this.fragment = fragment;
        this.dragSortController = new DragSortHelper(this, fragment);
        loadingErrorHelper = new ContentTracker(fragment);
    }

    public UserContentAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the top pixel of the first attached child, or -1 when the list is missing or has no
     * child laid out yet.
     */
    public int getFirstChildTop(View fragmentView) {

        ListView videoList = (ListView) fragmentView.findViewById(R.id.video_list);
        if (videoList != null && videoList.getFirstVisiblePosition() >= 0 && videoList.getChildAt(0) != null) {
            return videoList.getChildAt(0).getTop();
        } else {
            return -1;
        }
    }

    /**
     * Uses the same guard as getFirstChildTop, so both methods return -1 together when no row is
     * laid out.
     */
    public int getFirstVisibleIndex(View fragmentView) {

        ListView videoList = (ListView) fragmentView.findViewById(R.id.video_list);
        if (videoList != null && videoList.getFirstVisiblePosition() >= 0 && videoList.getChildAt(0) != null) {
            return videoList.getFirstVisiblePosition();
        } else {
            return -1;
        }
    }

    /**
     * Returns null while the fragment has no view; DragSortHelper.resetItemShadow checks for that
     * null.
     */
    public ListView getListView() {
        View view = fragment.getView();
        if (view == null) {
            return null;
        } else {
            return (ListView) view.findViewById(R.id.video_list);
        }
    }

    /**
     * The list is bound with the saved position before the landing request starts, so it does not
     * wait on the header. A failed landing load leaves caption, subcaption and icon as they were.
     */
    public void loadLandingPage(final View fragmentView) {

        inflateListLayout(fragmentView);
        bindList(fragmentView, savedFirstPosition, savedFirstTop, false);

        LandingPageHelper.getInstance().getLandings((MegaApplication) fragment.getActivity().getApplication(), new LandingPageHelper.OnLoadingFinished() {

            @Override
            public void onSuccess(Landingpages landingpages) {

                bindLandingHeader(fragmentView, landingpages);
            }

            @Override
            public void onFailure() {
            }
        });

        // Runs after bindList and shows the content group only when bindList chose it, so the
        // empty or error state is kept. The loading-error group is not touched here.
        if (fragment.hasVideoItems() || fragment.isLoading()) {
            showContentState();
        }
    }

    public void setSavedFirstPosition(int savedFirstPosition) {
        this.savedFirstPosition = savedFirstPosition;
    }

    public void setSavedFirstTop(int savedFirstTop) {
        this.savedFirstTop = savedFirstTop;
    }

    /**
     * The scroll state is read before inflateListLayout, because inflating removes the old list
     * view and its position with it. If the old list had no adapter yet, the saved values are used
     * instead. The true passed to bindList reaches scrollListTo as immediate, so this path scrolls
     * at once instead of posting.
     */
    public void refreshList(int selectedTab, boolean animated, View fragmentView) {

        // content types: -1 history, 0 favorites, 1 watch later
        if (fragment.getContentType() != 0
                && fragment.getContentType() != -1 &&
                fragmentView != null) {

            int firstChildTop = -1, firstVisibleIndex = -1;
            ListView videoListView = (ListView) fragmentView.findViewById(R.id.video_list);
            if (videoListView != null) {
                if (videoListView.getAdapter() == null) {
                    firstVisibleIndex = savedFirstPosition;
                    firstChildTop = savedFirstTop;
                } else {
                    View firstChild = videoListView.getChildAt(0);

                    if (firstChild != null) {
                        firstVisibleIndex = videoListView.getFirstVisiblePosition();
                        firstChildTop = firstChild.getTop();
                    }
                }
            }
            inflateListLayout(fragmentView);
            bindList(fragmentView, firstVisibleIndex, firstChildTop, true);
        }
    }

    /**
     * Does nothing until a first bind has created an adapter. After the clear, bindList runs
     * without a position, and the fragment's state decides between content, empty and error.
     */
    public void clearList() {

        View fragmentView = fragment.getView();
        if (fragmentView != null && adapter != null) {

            adapter.clear();
            bindList(fragmentView, -1, -1, false);
        }
    }

    /**
     * Rebinds only when the fragment has no items, so a filled list is not rebuilt here. With no
     * items it shows content while loading, the empty group for an empty list and the error group
     * for a null list.
     */
    public void reloadList() {

        View fragmentView = fragment.getView();
        if (fragmentView != null && !fragment.hasVideoItems()) {
            bindList(fragmentView, -1, -1, false);
        }
    }

    /**
     * Binds into the layout already inflated, applying the saved position and then clearing it.
     */
    public void restoreListPosition(final View fragmentView) {

        if (fragmentView != null) {
            bindList(fragmentView, savedFirstPosition, savedFirstTop, false);
        }
    }

    /**
     * The container is emptied first, so each call leaves one list layout in it. The chosen layout
     * decides, through the instanceof check in bindList, whether rows get drag sorting or item
     * clicks.
     */
    protected void inflateListLayout(View fragmentView) {

        ViewGroup listGroup = (ViewGroup) fragmentView.findViewById(fragment.getContentContainerId());
        listGroup.removeAllViews();

        View listItem;
        // only the watch later list in action bar mode 1 gets the draggable layout
        if (fragment.getContentType() == 1 &&
                fragment.getEditMode() == 1) {

            listItem = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.view_user_video_list, listGroup, false);
        } else {
            listItem = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.view_user_video_list_nodrag, listGroup, false);
        }
        listGroup.addView(listItem);
    }

    /**
     * setSelectionFromTop(7, -40) puts item 7 with its top 40 pixels above the top of the list.
     * Posting runs the call on a later pass of the main loop, after work the view already has
     * queued.
     */
    protected void scrollListTo(final int firstPos, final int firstTop, boolean immediate, final ListView listView) {

        if (firstPos != -1) {
            if (immediate) {
                listView.setSelectionFromTop(firstPos, firstTop);
            } else {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelectionFromTop(firstPos, firstTop);
                    }
                });
            }
        }
    }

    private void showContentState() {

        View fragmentView = fragment.getView();

        if (fragmentView != null) {

            View groupEmpty = fragmentView.findViewById(R.id.group_user_content_empty);
            View groupContent = fragmentView.findViewById(R.id.group_content);

            if (groupEmpty != null) {
                groupEmpty.setVisibility(View.GONE);
            }
            if (groupContent != null) {
                groupContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The saved position is cleared before scrolling, so it is used at most once; the firstPos and
     * firstTop passed in still reach scrollListTo. A new adapter is built on every bind, and
     * DragSortHelper picks it up through getAdapter. With no items and not loading, a non-null but
     * empty list gives the empty group and a null list gives the error group.
     */
    private void bindList(View fragmentView, int firstPos, int firstTop, boolean animated) {

        if (fragmentView != null) {
            if (fragment.hasVideoItems() || fragment.isLoading()) {

                savedFirstPosition = -1;
                savedFirstTop = -1;
                showContentState();

                ListView videoList = (ListView) fragmentView.findViewById(R.id.video_list);
                fragment.bindList(videoList);
                List<VideoItemDate> videoItems = fragment.getVideoItems();

                adapter = new UserContentAdapter(fragment, videoItems, fragment.getContentType());
                videoList.setAdapter(adapter);

                if (videoList instanceof DragSortListView) {
                    dragSortController.setupDragSort((DragSortListView) videoList);
                } else {
                    videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Reads the adapter from the parent rather than the field, so the
                            // click uses the adapter this list holds.
                            UserContentAdapter adapter = (UserContentAdapter) parent.getAdapter();
                            // On phones a click on the last row is ignored: with 8 rows, position
                            // 7 opens nothing. DragSortHelper's drop listener shifts drops on that
                            // row by one under the same device check.
                            if (!DisplayUtils.getInstance(fragment.getActivity()).isPhoneIdent() ||
                                    position != adapter.getCount() - 1) {

                                VideoItemDate videoItem = adapter.getItem(position);
                                FormatNavigator.handleClick((MegaActivity) fragment.getActivity(), videoItem);
                            }
                        }
                    });
                }
                scrollListTo(firstPos, firstTop, animated, videoList);
            } else {

                if (fragment.getVideoItems() != null) {
                    showEmptyState();
                } else {
                    showErrorState();
                }
            }
        }
    }

    private void showEmptyState() {

        View fragmentView = fragment.getView();

        if (fragmentView != null) {

            View groupEmpty = fragmentView.findViewById(R.id.group_user_content_empty);
            View groupContent = fragmentView.findViewById(R.id.group_content);
            View groupLoadingError = fragmentView.findViewById(R.id.group_loading_error);

            if (groupEmpty != null) {
                groupEmpty.setVisibility(View.VISIBLE);
            }
            if (groupContent != null) {
                groupContent.setVisibility(View.GONE);
            }
            if (groupLoadingError != null) {
                groupLoadingError.setVisibility(View.GONE);
            }
        }
    }

    private void showErrorState() {

        View fragmentView = fragment.getView();

        if (fragmentView != null) {

            View groupEmpty = fragmentView.findViewById(R.id.group_user_content_empty);
            View groupContent = fragmentView.findViewById(R.id.group_content);
            View groupLoadingError = fragmentView.findViewById(R.id.group_loading_error);


            if (groupEmpty != null) {
                groupEmpty.setVisibility(View.GONE);
            }
            if (groupContent != null) {
                groupContent.setVisibility(View.GONE);
            }
            if (groupLoadingError != null) {
                groupLoadingError.setVisibility(View.VISIBLE);
            }

            showErrorMessage(groupLoadingError);
        }
    }

    private void showErrorMessage(View groupLoadingError) {

        // maps the content type to the panel of the loading error view
        int panel;
        switch (fragment.getContentType()) {
            case -1:
                panel = 4;
                break;
            case 0:
                panel = 2;
                break;
            case 1:
                panel = 3;
                break;
            default:
                panel = -1;
                break;
        }
        // ContentTracker receives the panel with the activity; any content type outside -1, 0 and
        // 1 sends -1.
        loadingErrorHelper.bindUserContent(groupLoadingError, fragment.getActivity(), panel);
    }

    /**
     * Runs from the landing callback with the view captured when loadLandingPage started. Each
     * content type takes item 1 of its own landing and that landing's icon URL. An unknown type
     * leaves the item null, and then no view is changed.
     */
    private void bindLandingHeader(View fragmentView, Landingpages landingPages) {

        if (fragmentView != null) {

            MegaTextView txtCaption = (MegaTextView) fragmentView.findViewById(R.id.txt_caption);
            MegaTextView txtSubCaption = (MegaTextView) fragmentView.findViewById(R.id.txt_subcaption);
            ImageView icon = (ImageView) fragmentView.findViewById(R.id.icon_big);

            UserContentLanding.UserStatusItem subcaptionItem = null;
            String iconUrl = "";
            switch (fragment.getContentType()) {
                case 1:
                    subcaptionItem = landingPages.watchLater.getItem(1);
                    iconUrl = landingPages.watchLater.icon;
                    break;
                case 0:
                    subcaptionItem = landingPages.favorites.getItem(1);
                    iconUrl = landingPages.favorites.icon;
                    break;
                case -1:
                    subcaptionItem = landingPages.history.getItem(1);
                    iconUrl = landingPages.history.icon;
                    break;
                default:
                    break;
            }

            if (subcaptionItem != null) {
                txtCaption.setText(subcaptionItem.title);
                txtSubCaption.setText(subcaptionItem.message);
                IconManager.getInstance(fragmentView.getContext()).setIcon(icon, iconUrl);
            }
        }
    }
}
