/*
 * Runs "delete all" for a user content fragment whose content type is -1 (history) or 1 (watch
 * later). A click opens DeleteAllDialog. Confirming the dialog posts a ReloadEvent, which onEvent
 * checks against the fragment's type before calling the history or watchlist delegate's delete.
 * The result handler resets the fragment's items and scroll and shows a toast on success, shows an
 * error toast otherwise, and then records tracking. The constructor's EventBus registration must
 * be paired with a call to onDestroy.
 */
package de.renmezo.seventv.user.content;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.events.ReloadEvents;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.UserManager;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class ContentListPresenter {

    private UserContentFragment fragment;

    /**
     * Until onDestroy unregisters it, the bus keeps delivering events to this presenter, together
     * with its fragment reference.
     */
    public ContentListPresenter(UserContentFragment fragment) {
        this.fragment = fragment;
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Content type 0, and any value other than -1 or 1, opens no dialog.
     */
    public void onDeleteAllClicked() {
        // -1 = history list, 1 = watch later list
        if (fragment.getContentType() == -1 || (fragment.getContentType() == 1)) {
            showDeleteDialog();
        }
    }

    protected void deleteHistory() {
        UserManager.getInstance().getHistoryDelegate().delete(new FetchListener() {

            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                handleDeleteResult(event, R.string.user_content_dialog_msg_history_list_part);
                // Tracking runs after every result, success or failure, with true for history and
                // false for watch later.
                notifyContentChanged(true);
            }
        });
    }

    protected void deleteWatchLater() {
        UserManager.getInstance().getWatchLaterDelegate().delete(new FetchListener() {

            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                handleDeleteResult(event, R.string.user_content_dialog_msg_watchlater_list_part);
                notifyContentChanged(false);
            }
        });
    }

    /**
     * The switch has no default case, so any other type deletes nothing.
     */
    protected void deleteByContentType() {
        switch (fragment.getContentType()) {
            case 1:
                deleteWatchLater();
                break;
            case -1:
                deleteHistory();
                break;
        }
    }

    protected void handleDeleteResult(CommunicationEvent event, int deletedResource) {
        // The activity is null while the fragment is detached; the cast needs the host to be a
        // MegaActivity.
        MegaActivity activity = (MegaActivity) fragment.getActivity();

        if (CommunicationEvent.isUsable(event)) {
            // Resetting the items and the scroll happens even when the activity is null.
            fragment.resetVideoItems();
            // The toast and action refresh only run while the fragment is still attached.
            if (activity != null) {
                // The list-part string is put into user_content_list_deleted; DeleteAllDialog uses
                // the same part strings in its question.
                ToastHelper.showToast(activity, String.format(activity.getString(R.string.user_content_list_deleted),
                        activity.getString(deletedResource)));
                activity.getNavigationController().refreshActions();
            }

            fragment.resetScroll();
        } else {
            showDeleteError();
        }
    }

    private void showDeleteError() {
        final MegaActivity activity = (MegaActivity) fragment.getActivity();
        if (activity != null) {
            String errorMsg = null;

            if (fragment.getContentType() == -1) {
                errorMsg = fragment.getActivity().getString(R.string.history_delete_all_error);
            } else if (fragment.getContentType() == 1) {
                errorMsg = fragment.getActivity().getString(R.string.watch_later_delete_all_error);
            }

            // When no network is available, a space and the no_network text are added after the
            // type-specific message.
            if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                errorMsg += " " + fragment.getActivity().getString(R.string.no_network);
            }

            ToastHelper.showCustomToast(activity, errorMsg, R.drawable.exclamation_mark);
        }
    }

    private void showDeleteDialog() {
        // The dialog receives the content type, so its message and the ReloadEvent it posts carry
        // the same type.
        DeleteAllDialog deleteAllDialog = DeleteAllDialog.newInstance(fragment.getContentType());
        deleteAllDialog.show(fragment.getActivity().getSupportFragmentManager(), DeleteAllDialog.TAG);
    }

    /**
     * Only a presenter of the event's content type deletes its list.
     */
    public void onEvent(ReloadEvents.ReloadEvent event) {
        // For example, an event of type 1 reaching a presenter whose fragment has type -1 is
        // ignored, because every registered presenter receives each event.
        if (event.getContentType() == fragment.getContentType()) {
            deleteByContentType();
        }
    }


    private void notifyContentChanged(boolean isHistory) {
        LegacyTrackingUtils.trackFragmentFlag(fragment, isHistory);
    }


    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }
}
