/*
 * Turns a list of VideoItemDate entries into list rows for one of three modes held in contentMode
 * (-1, 0 or 1), reusing inflated rows through a ViewHolder kept in each row's tag. getView either
 * returns an empty spacer for an extra trailing position or passes a row to bindItem, which runs a
 * fixed series of binders that each skip widgets missing from the layout. The mode decides the
 * popup menu, whether the drag handle and progress bar are used, and which delegate a delete goes
 * to. The owning fragment supplies the activity and current edit mode, and it is told through
 * onContentLoaded after a delete succeeds.
 */
package de.renmezo.seventv.user.content;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.NetworkUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.core.PopupMenus;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.views.BrandImageView;
import de.renmezo.seventv.views.RingProgressView;
import de.renmezo.seventv.views.VideoProgressView;

import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class UserContentAdapter extends ArrayAdapter<VideoItemDate> {
    /**
     * Supplies the activity for inflation and image loading, the edit mode for the drag handle and
     * more-button margin, and the onContentLoaded callback after a delete.
     */
    private UserContentFragment owner;
    /**
     * The same list is handed to ArrayAdapter, so ArrayAdapter.remove changes it. This reference
     * is only used for the null check in getCount.
     */
    private List<VideoItemDate> items;
    /**
     * The constructor always overwrites this. -1 selects the history delete and menu, 1 selects
     * watch later, 0 has no delete, and any other value hides the more button.
     */
    private int contentMode = -1;

    public UserContentAdapter(UserContentFragment owner, List<VideoItemDate> items, int contentMode) {
        // Passes -1 as the layout resource because getView inflates its own rows and never lets
        // ArrayAdapter build one.
        super(owner.getActivity(), -1, items);
        this.items = items;
        this.owner = owner;
        this.contentMode = contentMode;
    }

    /**
     * Adds one position for a spacer row unless the mode is 0 or the device is a tablet. For
     * example, five history items on a phone give a count of 6, and position 5 becomes the spacer
     * in getView.
     */
    @Override
    public int getCount() {
        return this.items == null?0:(this.contentMode == 0 || DisplayUtils.getInstance(this.getContext()).isTablet()?super.getCount():super.getCount() + 1);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only the last position in a mode other than 0 becomes a spacer, and only when
        // isPhoneIdent holds. Every other position is bound to its item from the list.
        if(position == this.getCount() - 1 && this.contentMode != 0 && DisplayUtils.getInstance(this.getContext()).isPhoneIdent()) {
            // Empty spacer row so the last item is not covered by the lower action bar
            View itemView1 = new View(this.getContext());
            // Width 0 and a height of the lower action bar. A plain View carries no tag, so
            // createItemView will inflate a fresh row instead of reusing this spacer for an item.
            itemView1.setLayoutParams(new AbsListView.LayoutParams(0, this.getContext().getResources().getDimensionPixelSize(R.dimen.lower_action_bar_height)));
            return itemView1;
        } else {
            View itemView = this.createItemView(view, parent);
            VideoItemDate item = this.getItem(position);
            this.bindItem(itemView, item);
            return itemView;
        }
    }

    /**
     * Mode -1 deletes through the history delegate and mode 1 through the watch later delegate.
     * Any other mode, including 0, does nothing here.
     */
    protected void deleteItem(VideoItemDate item) {
        if(this.contentMode == -1) {
            this.deleteHistoryItem(item);
        } else if(this.contentMode == 1) {
            this.deleteWatchLaterItem(item);
        }

    }

    /**
     * Maps the item's initial start position onto the bar. A value below 0, such as -1.0, shows it
     * full at 1.0. A value of 1.0 or more hides it. Anything in between, such as 0.3, shows it at
     * a fixed 0.5 rather than the exact fraction.
     */
    protected void updateProgress(VideoProgressView videoProgress, VideoItemDate item) {
        if(videoProgress != null) {
            if(item.getInitialStartPosition() < 0.0F) {
                videoProgress.setVisibility(0);
                videoProgress.setProgress(1.0F);
            } else if(item.getInitialStartPosition() >= 1.0F) {
                videoProgress.setVisibility(8);
            } else {
                videoProgress.setVisibility(0);
                videoProgress.setProgress(0.5F);
            }
        }

    }

    /**
     * Uses the adapter's own context and shows nothing if that context is null. The "no network"
     * text is appended only when the device reports no connection.
     */
    protected void showDeleteError() {
        if(this.getContext() != null) {
            String message = this.getContext().getString(R.string.user_content_item_delete_single_error);
            if(!NetworkUtils.isNetworkAvailable(this.getContext())) {
                message = message + " " + this.getContext().getString(R.string.no_network);
            }

            ToastHelper.showCustomToast(this.getContext(), message, R.drawable.exclamation_mark);
        }

    }

    /**
     * Same message as showDeleteError but built from an activity the caller must pass non-null.
     */
    protected void showDeleteErrorFor(FragmentActivity activity) {
        String message = activity.getString(R.string.user_content_item_delete_single_error);
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            message = message + " " + activity.getString(R.string.no_network);
        }

        ToastHelper.showCustomToast(activity, message, R.drawable.exclamation_mark);
    }

    /**
     * Asks the history delegate to delete the item's id. The row stays in the list until the
     * callback reports success, so a failed request leaves the list unchanged.
     */
    private void deleteHistoryItem(final VideoItemDate item) {
        UserManager.getInstance().getHistoryDelegate().deleteShow(new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                if(CommunicationEvent.isUsable(event)) {
                    // Removal goes through ArrayAdapter, which edits the shared items list.
                    // notifyDataSetChanged then redraws the rows.
                    UserContentAdapter.this.remove(item);
                    UserContentAdapter.this.notifyDataSetChanged();
                    ToastHelper.showCustomToast(UserContentAdapter.this.getContext(), String.format(UserContentAdapter.this.getContext().getString(R.string.user_content_history_item_deleted), item.getVideoTitle()), R.drawable.history_on);
                    // Lets the fragment leave edit mode or refresh its actions if the list is now
                    // empty, and reload the list.
                    UserContentAdapter.this.owner.onContentLoaded();
                } else {
                    // The owner's activity can be gone by the time the asynchronous result
                    // arrives. In that case no error toast is shown.
                    FragmentActivity activity = UserContentAdapter.this.owner.getActivity();
                    if(activity != null) {
                        UserContentAdapter.this.showDeleteErrorFor(activity);
                    }
                }

            }
        }, item.getId());
    }

    private void deleteWatchLaterItem(final VideoItemDate item) {
        UserManager.getInstance().getWatchLaterDelegate().deleteShow(new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                if(CommunicationEvent.isUsable(event)) {
                    UserContentAdapter.this.remove(item);
                    UserContentAdapter.this.notifyDataSetChanged();
                    ToastHelper.showCustomToast(UserContentAdapter.this.getContext(), String.format(UserContentAdapter.this.getContext().getString(R.string.user_content_watchlater_item_deleted), item.getVideoTitle()), R.drawable.watchlater_on);
                    UserContentAdapter.this.owner.onContentLoaded();
                } else {
                    // Unlike the history path, errors here are reported through the adapter
                    // context instead of the owner's activity.
                    UserContentAdapter.this.showDeleteError();
                }

            }
        }, item.getId());
    }

    private View createItemView(View item, ViewGroup parent) {
        // A recycled view is reused only if it carries a ViewHolder tag, which keeps the untagged
        // spacer from being bound as an item row.
        if(item == null || item.getTag() == null) {
            item = LayoutInflater.from(this.owner.getActivity()).inflate(R.layout.item_user_content_video, parent, false);
            item.setTag(new UserContentAdapter.ViewHolder(item));
        }

        return item;
    }

    /**
     * Hides the bar first, then updateProgress may show it again, so the final visibility depends
     * only on the item's start position.
     */
    private void hideProgress(VideoProgressView videoProgressView, VideoItemDate item) {
        videoProgressView.setVisibility(8);
        this.updateProgress(videoProgressView, item);
    }

    private void showBottomDivider(UserContentAdapter.ViewHolder holder) {
        if(holder.bottomDivider != null) {
            holder.bottomDivider.setVisibility(0);
        }

    }

    private void showDragHandle(UserContentAdapter.ViewHolder holder) {
        if(holder.dragHandle != null) {
            // The handle shows only for watch later rows while the fragment's edit mode is not 0.
            // Every other case sets it to GONE, so recycled rows do not keep a stale handle.
            if(this.contentMode == 1 && this.owner.getEditMode() != 0) {
                holder.dragHandle.setVisibility(0);
            } else {
                holder.dragHandle.setVisibility(8);
            }
        }

    }

    private void bindLabel(UserContentAdapter.ViewHolder holder, VideoItemDate itemData) {
        if(holder.videoLabel != null) {
            String label = itemData.getLabel();
            if(TextUtils.isEmpty(label)) {
                holder.videoLabel.setVisibility(8);
            } else {
                holder.videoLabel.setVisibility(0);
                // Locale.GERMANY fixes the uppercasing rules regardless of the device locale.
                holder.videoLabel.setText(label.toUpperCase(Locale.GERMANY));
            }
        }

    }

    private void bindChannelIcons(UserContentAdapter.ViewHolder holder, VideoItemDate itemData) {
        if(holder.channelIconGroup != null) {
            // With no channels the group becomes INVISIBLE rather than GONE, so it still takes its
            // space in the row.
            if(itemData.getChannelReference() == null || itemData.getChannelReference().isEmpty()) {
                holder.channelIconGroup.setVisibility(4);
                return;
            }

            holder.channelIconGroup.setVisibility(0);
            // Clears icons left from a recycled row before adding one icon per channel, looked up
            // under "history_icon_" plus the channel string.
            holder.channelIconGroup.removeAllViews();

            for(String channel : itemData.getChannelReference()) {
                ImageView channelIcon = (ImageView)LayoutInflater.from(this.owner.getActivity()).inflate(R.layout.view_channel_icon, holder.channelIconGroup, false);
                holder.channelIconGroup.addView(channelIcon);
                IconManager.getInstance(this.owner.getActivity()).setIcon(channelIcon, "history_icon_" + channel);
            }

        }
    }

    private void bindMoreButton(UserContentAdapter.ViewHolder holder, final VideoItemDate itemData) {
        if(holder.moreButton != null) {
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)holder.moreButton.getLayoutParams();
            FragmentActivity activity = this.owner.getActivity();
            // The right margin makes room for the drag handle only when the watch later list is in
            // edit mode 1. Other nonzero edit modes show the handle in showDragHandle but keep the
            // normal margin.
            if(this.contentMode == 1 && this.owner.getEditMode() == 1) {
                buttonParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.user_video_item_handle_width);
            } else {
                buttonParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.user_video_item_moreover_margin_right);
            }

            holder.moreButton.setLayoutParams(buttonParams);
            holder.moreButton.setVisibility(0);
            // A res of 0 means no menu for this mode, and the button is then hidden.
            int res = 0;
            if(this.contentMode == 0) {
                res = R.menu.share_video_watchlater_popup;
            } else if(this.contentMode == -1) {
                res = R.menu.share_video_watchlater_popup_with_delete;
            } else if(this.contentMode == 1) {
                res = R.menu.share_video_popup_with_delete;
            }

            if(res == 0) {
                holder.moreButton.setVisibility(8);
            } else {
                // The delete entry of the popup calls back into deleteItem, so the mode decides
                // the delegate again at click time.
                FormatNavigator.bindItemClick(activity, new PopupMenus.ItemDeleteListener() {
                    @Override
                    public void onDelete() {
                        UserContentAdapter.this.deleteItem(itemData);
                    }
                }, holder.moreButton, itemData, res, itemData.getClass().toString());
            }

        }
    }

    /**
     * Puts a recycled row back into its plain state: the play button is visible and both progress
     * views are hidden. It does nothing unless both the play button and the ring are present.
     */
    private void hidePlayButton(UserContentAdapter.ViewHolder holder) {
        if(holder.playButton != null && holder.playProgress != null) {
            holder.playButton.setVisibility(0);
            holder.playProgressImage.setVisibility(8);
            holder.playProgress.setVisibility(8);
        }

    }

    private void loadTeaserImage(UserContentAdapter.ViewHolder holder, VideoItemDate itemData) {
        if(holder.teaserImage != null) {
            holder.teaserImage.refreshIcon();
            ImageLoader.loadAdapterImage(this.owner.getActivity(), holder.teaserImage, this, itemData.getImgUrl());
        }

    }

    private void setTeaserOverlay(UserContentAdapter.ViewHolder holder) {
        if(holder.teaserShadow != null) {
            holder.teaserShadow.setBackgroundResource(R.drawable.teaser_overlay_gradient);
        }

    }

    private void bindTitles(UserContentAdapter.ViewHolder holder, VideoItemDate itemData) {
        if(holder.formatTitle != null) {
            holder.formatTitle.setText(itemData.getFormatTitle().toUpperCase(Locale.GERMANY));
        }

        if(holder.videoTitle != null) {
            holder.videoTitle.setText(itemData.getVideoTitle());
        }

        // The description line appears only on tablets. On other devices it is GONE and its text
        // is left untouched.
        if(DisplayUtils.getInstance(this.owner.getActivity()).isTablet()) {
            holder.videoInfo.setVisibility(0);
            holder.videoInfo.setText(itemData.getDescription());
        } else {
            holder.videoInfo.setVisibility(8);
        }

    }

    /**
     * Binding order matters for recycling: every binder sets visibility in both branches so old
     * state is overwritten. A null item leaves the row exactly as it was recycled.
     */
    private void bindItem(View item, VideoItemDate itemData) {
        UserContentAdapter.ViewHolder holder = (UserContentAdapter.ViewHolder)item.getTag();
        if(itemData != null) {
            this.loadTeaserImage(holder, itemData);
            this.setTeaserOverlay(holder);
            this.hidePlayButton(holder);
            this.bindTitles(holder, itemData);
            this.bindMoreButton(holder, itemData);
            this.bindLabel(holder, itemData);
            this.showDragHandle(holder);
            this.showBottomDivider(holder);
            this.bindChannelIcons(holder, itemData);
            // Only history and watch later rows show the progress bar. Mode 0 leaves whatever
            // visibility the layout or a recycled row already has.
            if(this.contentMode == -1 || this.contentMode == 1) {
                this.hideProgress(holder.videoProgress, itemData);
            }

        }
    }

    /**
     * Holds the child views found once per inflated row. Any field can be null when the layout has
     * no such id, which is why most binders check for null first.
     */
    private class ViewHolder {
        private BrandImageView teaserImage;
        private View teaserShadow;
        private TextView formatTitle;
        private TextView videoTitle;
        private TextView videoInfo;
        private TextView videoLabel;
        private ImageView moreButton;
        private ImageView playButton;
        private RingProgressView playProgress;
        private ImageView playProgressImage;
        private View dragHandle;
        private View bottomDivider;
        private ViewGroup channelIconGroup;
        private VideoProgressView videoProgress;

        public ViewHolder(View view) {
            this.teaserImage = (BrandImageView)view.findViewById(R.id.img_teaser);
            this.teaserShadow = view.findViewById(R.id.teaser_shadow);
            this.formatTitle = (TextView)view.findViewById(R.id.txt_format_title);
            this.videoTitle = (TextView)view.findViewById(R.id.txt_video_title);
            this.videoInfo = (TextView)view.findViewById(R.id.txt_video_info);
            this.videoLabel = (TextView)view.findViewById(R.id.video_label);
            this.moreButton = (ImageView)view.findViewById(R.id.arrow_down);
            this.playButton = (ImageView)view.findViewById(R.id.btn_play);
            this.playProgress = (RingProgressView)view.findViewById(R.id.btn_play_progress);
            this.playProgressImage = (ImageView)view.findViewById(R.id.btn_play_progress_img);
            this.dragHandle = view.findViewById(R.id.item_drag_handle);
            this.bottomDivider = view.findViewById(R.id.bottom_divider);
            this.channelIconGroup = (ViewGroup)view.findViewById(R.id.group_img_station);
            this.videoProgress = (VideoProgressView)view.findViewById(R.id.img_video_progress);
        }
    }
}
