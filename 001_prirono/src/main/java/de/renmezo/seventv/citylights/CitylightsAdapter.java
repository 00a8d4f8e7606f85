/*
 * Fills a grid with one tile per screen object, each showing a teaser image, title, optional
 * subtitle and a label. getView reuses a recycled tile or inflates a new one, then binds the
 * image, texts, grid margins, the click handler and the share arrow in turn. A ViewHolder kept in
 * the tile's tag caches the child views, so lookups happen once per inflated tile. The adapter
 * reads the list it was given and keeps no copy, so changes to that list show up in getCount and
 * getItem.
 */
package de.renmezo.seventv.citylights;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.CitylightsGridItem;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemLive;
import de.renmezo.seventv.share.ShareClickHelper;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.ViewSpacing;

import java.util.List;

public class CitylightsAdapter extends BaseAdapter {
    /**
     * Used for inflating, loading images, sizing margins and, when it is a MegaActivity, for
     * navigation on click.
     */
    private Context context;
    private List<ScreenObject> list;

    public CitylightsAdapter(Context context, List<ScreenObject> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ScreenObject getItem(int position) {
        // Returns null for a position past the end instead of throwing.
        return position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the grid cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ScreenObject screenObject = getItem(position);
        View view = getOrInflateView(convertView, parent);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Clears the recycled tile's old picture first, so it does not show the previous item's
        // image while the new one loads.
        viewHolder.teaserImage.setImageResource(android.R.color.transparent);

        // The item is cast to VideoItem to get its image URL, so every object in the list is
        // expected to be a VideoItem.
        VideoItem item = (VideoItem) getItem(position);
        ImageLoader.loadAdapterImage(context, viewHolder.teaserImage, this, item.getImgUrl());
        bindTitle(viewHolder, screenObject);
        bindSubtitle(viewHolder, screenObject);
        bindLabel(viewHolder, screenObject);

        applyGridMargins(position, view);
        // The listener is set on every bind so a recycled tile always navigates to its current
        // item; clicks do nothing unless the context is a MegaActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof MegaActivity)
                    FormatNavigator.handleClick((MegaActivity) context, screenObject);
            }
        });
        bindTeaser(viewHolder, screenObject);
        return view;
    }

    /**
     * Tablets get wide spacing and other devices compact spacing; both get the position and total
     * count so edge tiles can be spaced differently.
     */
    private void applyGridMargins(int position, View view) {
        if (DisplayUtils.getInstance(context).isTablet()) {
            ViewSpacing.applyWideSpacing(context, position, getCount(), view);
        } else {
            ViewSpacing.applyCompactSpacing(context, position, getCount(), view);
        }
    }

    private void bindTeaser(ViewHolder viewHolder, ScreenObject screenObject) {
        // Live items hide the arrow with INVISIBLE, which keeps its space so the layout does not
        // shift; other items show it and get a share listener.
        if (screenObject instanceof VideoItemLive) {
            viewHolder.arrowDown.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.arrowDown.setVisibility(View.VISIBLE);
            String videoTitle = screenObject.getTitle();
            String id = screenObject.getId();
            // The share listener always gets the unlocked flag, false.
            bindTeaserLabels(viewHolder.arrowDown, context, videoTitle, id, false);
        }
    }

    private void bindTeaserLabels(View view, Context context, String videoTitle, String id, boolean isLocked) {
        ShareClickHelper.setShareClickListener(view, context, videoTitle, id, isLocked);

    }

    private View getOrInflateView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false, because the grid attaches the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.frg_citylights_item, parent, false);
            // The holder is stored once, when the view is inflated, so getView can cast the tag of
            // any recycled view.
            convertView.setTag(new ViewHolder(convertView));
        }
        return convertView;
    }

    /**
     * Setup title
     */
    private void bindTitle(ViewHolder viewHolder, ScreenObject screenObject) {
        // The title view may be absent from the layout, so binding is skipped when the lookup
        // returned null.
        if (viewHolder.titleText != null) {
            viewHolder.titleText.setLines(1);
            viewHolder.titleText.setSingleLine(true);

            viewHolder.titleText.setText(screenObject.getVideoTitle());
            viewHolder.titleText.setAllCaps(true);
        }
    }

    /**
     * Setup subtitle
     */
    private void bindSubtitle(ViewHolder viewHolder, ScreenObject screenObject) {
        if (viewHolder.subtitleText != null) {
            viewHolder.subtitleText.setLines(1);
            viewHolder.subtitleText.setSingleLine(true);

            // Only CitylightsGridItem carries a subtitle; visibility is set in both branches
            // because a recycled tile may still be hidden from an earlier item.
            if (screenObject instanceof CitylightsGridItem) {
                if (((CitylightsGridItem) screenObject).getSubtitle() == null || ((CitylightsGridItem) screenObject).getSubtitle().isEmpty()) {
                    viewHolder.subtitleText.setVisibility(View.GONE);
                } else {
                    viewHolder.subtitleText.setVisibility(View.VISIBLE);
                    viewHolder.subtitleText.setText(((CitylightsGridItem) screenObject).getSubtitle());
                }
            }
        }
    }

    /**
     * Setup length label
     */
    private void bindLabel(ViewHolder viewHolder, ScreenObject screenObject) {
        if (viewHolder.lengthLabel != null) {
            viewHolder.lengthLabel.setLines(1);
            viewHolder.lengthLabel.setSingleLine(true);

            // Casts to CitylightsGridItem, so this line needs every item to be one.
            viewHolder.lengthLabel.setText(((CitylightsGridItem) screenObject).getLabel());
        }
    }

    /**
     * Holds the tile's child views, each looked up once in the constructor; any of them is null if
     * the layout lacks that id.
     */
    private class ViewHolder {
        private ImageView teaserImage;
        private TextView titleText;
        private ImageView playButton;
        private TextView subtitleText;
        private TextView lengthLabel;
        private ImageView arrowDown;

        public ViewHolder(View view) {
            teaserImage = (ImageView) view.findViewById(R.id.img_teaser);
            titleText = (TextView) view.findViewById(R.id.txt_video_title);
            subtitleText = (TextView) view.findViewById(R.id.txt_video_subtitle);
            lengthLabel = (TextView) view.findViewById(R.id.length_label);
            arrowDown = (ImageView) view.findViewById(R.id.arrow_down);
            playButton = (ImageView) view.findViewById(R.id.btn_play);
        }
    }
}
