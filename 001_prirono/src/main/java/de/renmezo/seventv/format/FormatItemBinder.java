/*
 * Holds the format item list and fills one item row: caption, teaser image, dark background on the
 * row's parent, favorite button and channel icons. bind builds a fresh FormatViewHolder from the
 * view each time, then bindViewHolder runs these steps in order. Favorites go through a single
 * FavoritesLoader created in the constructor. Its add and remove callbacks report the item and
 * screen to LegacyTrackingUtils.
 */
package de.renmezo.seventv.format;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.user.FavoriteRemovedCallback;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserCallbacks;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.StringPassthrough;

import java.util.List;

public class FormatItemBinder {

    /**
     * Kept by reference; getFormatItem throws for positions outside it, so callers must stay below
     * getItemCount.
     */
    private List<FormatItem> list;
    private Context context;
    private FavoritesLoader favoriteController;
    private int columnCount;

    /**
     * Passed to each tracking call made from favorite callbacks.
     */
    private final Screen screen;

    public FormatItemBinder(Context context, List<FormatItem> list, int columnCount, Screen screen) {
        this.context = context;
        this.list = list;
        this.favoriteController = new FavoritesLoader(context);
        this.columnCount = columnCount;

        this.screen = screen;
    }

    public FormatItem getFormatItem(int position) {
        return list.get(position);
    }

    public int getItemCount() {
        return list.size();
    }

    public void bind(View view, ArrayAdapter<ScreenObject> adapter, FormatItem item) {
        // A null item or view leaves the row untouched. The holder is rebuilt from the view
        // instead of being read from its tag.
        if (item != null && view != null && item instanceof FormatItem) {
            FormatViewHolder viewHolder = new FormatViewHolder(view);
            bindViewHolder(item, viewHolder, adapter);
        }
    }

    protected void bindFavorite(final FormatViewHolder viewHolder, final FormatItem item) {
        // When the app is not personalised the button is hidden if present, and no listener is
        // bound.
        if (!((MegaApplication) context.getApplicationContext()).isPersonalised()) {
            if(viewHolder.favoriteButton != null) {
                viewHolder.favoriteButton.setVisibility(View.GONE);
            }
        } else {
            ImageView favoriteImage;
            // If the button itself is an ImageView it serves as the image; otherwise the separate
            // img_favorite view is used.
            if (viewHolder.favoriteButton instanceof ImageView) {
                favoriteImage = (ImageView) viewHolder.favoriteButton;
            } else {
                favoriteImage = viewHolder.favoriteImage;
            }
            // The state is updated before the click listener is bound, so the icon reflects the
            // current favorite state before any tap. No text view is passed, and -1 is given for
            // both resource ids.
            favoriteController.updateFavoriteState(viewHolder.favoriteButton, favoriteImage, null, -1, -1, item);
            favoriteController.bindClickListener(viewHolder.favoriteButton, favoriteImage, null, -1, -1, item,
                    new UserCallbacks() {
                        @Override
                        public void onRefresh() {
                            LegacyTrackingUtils.trackFormatSelection(context, item, screen);
                        }
                    },
                    new FavoriteRemovedCallback() {
                        @Override
                        public void onComplete() {
                            LegacyTrackingUtils.trackFormatScreen(context, item, screen);
                        }
                    });
        }
    }

    protected void bindViewHolder(FormatItem item, FormatViewHolder viewHolder, ArrayAdapter<ScreenObject> adapter) {
        // captionView is used without a null check, so item layouts must contain txt_caption.
        viewHolder.captionView.setText(StringPassthrough.passthrough(item.getTitle()));
        if (viewHolder.teaserImage != null) {
            ImageLoader.loadAdapterImage(context, viewHolder.teaserImage, adapter, item.getImageUrl());
        }
        if (viewHolder.parentView != null) {
            // parentView is whatever the row's parent was when the holder was built, and is null
            // before the row is attached.
            viewHolder.parentView.setBackgroundResource(R.color.grey_dark);
        }
        bindFavorite(viewHolder, item);
        bindChannelIcons(viewHolder, item);
    }

    private void bindChannelIcons(FormatViewHolder viewHolder, FormatItem item) {
        // A column count of 0 skips channel icons entirely, leaving the container as it was.
        if (columnCount != 0 && viewHolder.channelIconContainer != null) {
            if (item.getChannelReference() == null || item.getChannelReference().isEmpty()) {
                // INVISIBLE rather than GONE keeps the row height the same whether or not icons
                // exist.
                viewHolder.channelIconContainer.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.channelIconContainer.setVisibility(View.VISIBLE);
                // Recycled rows still hold the previous item's icons, so they are cleared before
                // new ones are added.
                viewHolder.channelIconContainer.removeAllViews();

                for (String channelRef : item.getChannelReference()) {
                    ImageView channelIcon = (ImageView) LayoutInflater.from(context)
                            .inflate(R.layout.view_channel_icon, viewHolder.channelIconContainer, false);
                    viewHolder.channelIconContainer.addView(channelIcon);

                    // The icon key is the channel reference with a "history_icon_" prefix, for
                    // example "x" becomes "history_icon_x".
                    IconManager.getInstance(context).setIcon(channelIcon, "history_icon_" + channelRef);
                }
            }
        }
    }

    public static class FormatViewHolder {
        View parentView;
        TextView captionView;
        ImageView teaserImage;
        View favoriteButton;
        ImageView favoriteImage;
        ViewGroup channelIconContainer;

        public FormatViewHolder(View convertView) {
            // Casts the row's current parent; the value is null when the row has not yet been
            // added to a parent.
            this.parentView = (View) convertView.getParent();
            this.captionView = (TextView) convertView.findViewById(R.id.txt_caption);
            this.teaserImage = (ImageView) convertView.findViewById(R.id.img_teaser);
            this.favoriteButton = convertView.findViewById(R.id.btn_favorite);
            this.favoriteImage = (ImageView) convertView.findViewById(R.id.img_favorite);
            this.channelIconContainer = (ViewGroup) convertView.findViewById(R.id.group_img_station);
        }
    }
}
