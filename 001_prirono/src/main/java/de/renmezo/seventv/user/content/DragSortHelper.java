/*
 * Adds drag-and-drop reordering to the watch later list. setupDragSort installs a controller that
 * starts a drag from each row's handle, and the drop listener turns a finished drag into a call to
 * moveItem. The move is applied to the adapter at once and then sent to the user manager's watch
 * later delegate. If the reply is not usable, the item is put back at its old index and a toast
 * reports the failure. The adapter and list view are read through UserContentController at use
 * time, so they follow its latest binding.
 */
package de.renmezo.seventv.user.content;

import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.UserManager;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class DragSortHelper {

    private UserContentFragment fragment;
    private UserContentController listController;
    /**
     * Set by setupDragSort; the same object serves the list as float view manager and as touch
     * listener.
     */
    private DragSortController dragManager;

    public DragSortHelper(UserContentController listController, UserContentFragment fragment) {
        this.listController = listController;
        this.fragment = fragment;
    }

    /**
     * Only sorting is allowed, not removal, and a drag starts as soon as a finger goes down on the
     * view with the handle id.
     */
    public DragSortController createDragManager(DragSortListView list) {
        DragHighlightManager manager = new DragHighlightManager(list);
        manager.setDragHandleId(R.id.item_drag_handle);
        manager.setRemoveEnabled(false);
        manager.setSortEnabled(true);
        manager.setDragInitMode(DragSortController.ON_DOWN);
        return manager;
    }

    /**
     * Moves optimistically: the adapter changes before the server answers, so the row lands at
     * once and the callback only has to undo the move on failure. Tracking runs after every
     * answer, accepted or not. Equal positions mean the drag ended where it began, and
     * notifyDataSetChanged then redraws the rows.
     */
    protected void moveItem(final int fromPosition, final int toPosition) {

        final UserContentAdapter adapter = listController.getAdapter();

        if (adapter != null) {
            final VideoItemDate item = adapter.getItem(fromPosition);

            if (fromPosition != toPosition) {

                adapter.remove(item);
                adapter.insert(item, toPosition);

                UserManager.getInstance().getWatchLaterDelegate().addShow(fragment.getActivity(), new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {

                        // puts the item back if the server did not accept the new position
                        if (!CommunicationEvent.isUsable(event)) {
                            adapter.remove(item);
                            adapter.insert(item, fromPosition);
                            showSortError();
                        }
                        trackMovedItem(item);
                    }
                }, item.getId(), toPosition, false);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void showSortError() {

        String text = fragment.getActivity().getString(R.string.watch_later_sort_error);
        // When the device is offline, the no-network text is appended after a space.
        if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
            text += " " + fragment.getActivity().getString(R.string.no_network);
        }
        ToastHelper.showCustomToast(fragment.getActivity(), text, R.drawable.exclamation_mark);
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {

            // On phones a drop onto the adapter's last row is pulled one slot up, matching
            // UserContentController, which ignores clicks on that row on phones: with 6 rows, a
            // drop at 5 becomes 4. A drop at 0 is kept, which covers a one-row list.
            int realTo = to;
            if (DisplayUtils.getInstance(fragment.getActivity()).isPhoneIdent() &&
                    to == listController.getAdapter().getCount() - 1 && to != 0) {

                realTo = to - 1;
            }

            resetItemShadow(from);

            moveItem(from, realTo);
        }
    };

    /**
     * UserContentController.bindList calls this right after it sets each new adapter.
     */
    protected void setupDragSort(DragSortListView list) {
        dragManager = createDragManager(list);
        dragManager.setBackgroundColor(fragment.getActivity().getResources().getColor(R.color.black_dirty));
        list.setFloatViewManager(dragManager);
        list.setOnTouchListener(dragManager);
        list.setDropListener(dropListener);
        list.setDragEnabled(true);
    }

    protected void resetItemShadow(int fromPosition) {

        ListView listView = listController.getListView();
        if (listView != null) {

            // Turns an adapter position into a child index by adding the header rows and
            // subtracting the first visible position: with one header, position 5 and first
            // visible position 2, child 4 is used. A row scrolled out of view gives null, and
            // nothing changes.
            View teaser = listView.getChildAt(listView.getHeaderViewsCount() + fromPosition - listView.getFirstVisiblePosition());
            if (teaser != null) {
                View shadowView = teaser.findViewById(R.id.teaser_shadow);
                if (shadowView != null) {
                    shadowView.setBackgroundResource(R.drawable.teaser_overlay_gradient);
                }
            }
        }
    }

    public class DragHighlightManager extends DragSortController {

        public DragHighlightManager(DragSortListView dslv) {
            super(dslv);
        }

        // hides the divider and switches the shadow of the dragged view
        @Override
        public void onDestroyFloatView(View v) {
            View divider = v.findViewById(R.id.bottom_divider);
            View shadow = v.findViewById(R.id.teaser_shadow);
            if (divider != null) {
                divider.setVisibility(View.INVISIBLE);
            }
            if (shadow != null) {
                shadow.setBackgroundResource(R.drawable.teaser_overlay_gradient_drag);
            }
        }

    }

    protected void trackMovedItem(VideoItemDate item) {
        LegacyTrackingUtils.trackVideoDate(fragment, item);
    }
}
