/*
 * Turns one screen object into a list row. It inflates a layout chosen by the type string set
 * through setType, caches the row's subviews in a ViewHolder, and fills them differently for video
 * items and format items. For a video item it shows the titles, image, label, date and duration
 * and attaches share handling. For a format item it shows only the title and image and hides the
 * rest. Clicks on a row are passed to FormatNavigator when the context is a MegaActivity.
 */
package de.renmezo.seventv.format.batch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.FormatItemLarge;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.models.videoitem.VideoItemDateNoLabel;
import de.renmezo.seventv.models.videoitem.VideoItemLarge;
import de.renmezo.seventv.share.ShareClickHelper;
import de.renmezo.seventv.ui.DateFormatUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.StringPassthrough;

import java.util.HashMap;

/**
 * Binds a ScreenObject (video or format item) to a view
 */
public class BatchItemBinder implements ItemBinder {
    /**
     * This is a simple class name or the search key set by setType, and it alone decides which
     * layout createView inflates.
     */
    private String type;
    /**
     * Maps a type string to a layout id; the large variants use the sushibar layout, and the
     * search key has its own layout.
     */
    private HashMap<String, Integer> typeToLayoutMap = createLayoutMap();
    private Context context;

    public BatchItemBinder(Context context) {
        this.context = context;
    }

    /**
     * Any id missing from the inflated layout leaves that field null, so the bind methods check
     * each field before use.
     */
    public static class ViewHolder {

        public TextView formatTitleView;
        public ImageView teaserImage;
        public TextView labelView;
        public TextView publishingDateView;
        public TextView videoTitleView;
        public TextView durationView;
        public ImageView arrowDownView;
        public ImageView playButton;

        public ViewHolder(View view) {

            durationView = (TextView) view.findViewById(R.id.duration);
            teaserImage = (ImageView) view.findViewById(R.id.img_teaser);
            formatTitleView = (TextView) view.findViewById(R.id.txt_format_title);
            videoTitleView = (TextView) view.findViewById(R.id.txt_video_title);
            publishingDateView = (TextView) view.findViewById(R.id.txt_video_publishing_date);
            labelView = (TextView) view.findViewById(R.id.format_label);
            arrowDownView = (ImageView) view.findViewById(R.id.arrow_down);
            playButton = (ImageView) view.findViewById(R.id.btn_play);
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        int layoutRes = getLayoutResId();
        // Returns null instead of inflating when there is no context or the layout id is 0.
        return (context != null && layoutRes != 0) ?
                LayoutInflater.from(this.context).inflate(layoutRes, parent, false) : null;
    }

    @Override
    public void bind(View view, ScreenObject item, BaseAdapter adapter) {

        ViewHolder holder = ((ViewHolder) view.getTag());
        // The two checks are independent, so an object matching both types is bound as a video
        // first and then as a format.
        if (item instanceof VideoItem) {
            bindVideoItem(holder, (VideoItem) item, adapter);
        }
        if (item instanceof FormatItem) {
           bindFormatItem(holder, (FormatItem) item, adapter);
        }
    }

    @Override
    public void bindClick(View item, final ScreenObject screenObject) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing unless the binder was created with a MegaActivity context.
                if (context instanceof MegaActivity) {
                    FormatNavigator.handleClick((MegaActivity) context, screenObject);
                }
            }
        });
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    private int getLayoutResId() {
        // The map is rebuilt here if it is ever null, so lookups do not depend on the field
        // initializer.
        if (typeToLayoutMap == null) {
            typeToLayoutMap = createLayoutMap();
        }

        return typeToLayoutMap.get(type);
    }

    private void startVideoPlayer(final VideoItem item, ViewHolder holder) {
        // Attaches the share handling for this item to the arrow-down view.
        ShareClickHelper.bindShareButton(item, holder.arrowDownView, context, null);
    }

    private HashMap<String, Integer> createLayoutMap() {

        HashMap<String, Integer> map = new HashMap<>();
        map.put(VideoItem.class.getSimpleName(), R.layout.item_recommendation);
        map.put(VideoItemLarge.class.getSimpleName(), R.layout.item_sushibar);

        map.put(FormatItem.class.getSimpleName(), R.layout.item_recommendation);
        map.put(FormatItemLarge.class.getSimpleName(), R.layout.item_sushibar);

        map.put(VideoItemDateNoLabel.class.getSimpleName(), R.layout.item_recommendation);
        map.put(VideoItemDate.class.getSimpleName(), R.layout.item_recommendation);
        // Unlike the other keys, this one is a plain string and not a class name, so setType must
        // receive exactly this text.
        map.put("Search_list_item", R.layout.item_seach_list);
        return map;
    }

    private void bindVideoItem(ViewHolder holder, VideoItem item, BaseAdapter adapter) {

        if (holder.formatTitleView != null) {
            // Example: format title "Show A" and video title "Ep 1" give "Show A" here and "Ep 1"
            // in the subtitle. An empty format title puts "Ep 1" here and leaves the subtitle
            // unchanged.
            holder.formatTitleView.setText(item.getFormatTitle());

            // set text to video title when format is null
            if (TextUtils.isEmpty(item.getFormatTitle()) && holder.videoTitleView != null) {
                holder.formatTitleView.setText(item.getVideoTitle());
            }
        }

        if (holder.teaserImage != null) {
            ImageLoader.loadAdapterImage(context, holder.teaserImage, adapter, item.getImgUrl());
        }

        if (holder.labelView != null) {
            holder.labelView.setText(item.getLabel());
        }

        if (holder.publishingDateView != null) {
            holder.publishingDateView.setText(item.getPublishingDate());
        }

        // If format title is set, video title is set in subtitle
        if (holder.videoTitleView != null && !TextUtils.isEmpty(item.getFormatTitle())) {
            holder.videoTitleView.setText(item.getVideoTitle());
        }

        if (holder.durationView != null) {
            String duration = DateFormatUtils.formatDuration(item.getDurationInMs(), null, null);
            holder.durationView.setText(duration);
        }

        startVideoPlayer(item, holder);
    }

    private void bindFormatItem(ViewHolder holder, FormatItem item, BaseAdapter adapter) {

        bindFormatTitle(holder, item);

        if (holder.teaserImage != null) {
            ImageLoader.loadAdapterImage(context, holder.teaserImage, adapter, item.getImageUrl());
        }

        if (holder.labelView != null) {
            // Label, date and duration are removed from the layout with GONE.
            holder.labelView.setVisibility(View.GONE);
        }

        if (holder.publishingDateView != null) {
            holder.publishingDateView.setVisibility(View.GONE);
        }

        if (holder.durationView != null) {
            holder.durationView.setVisibility(View.GONE);
        }

        if (holder.arrowDownView != null) {
            // INVISIBLE is used instead of GONE, so the arrow keeps its space and the row layout
            // does not shift.
            holder.arrowDownView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideView(final TextView view) {
        if (view != null) {
            // The text is cleared as well as hidden, so a recycled row cannot show stale text if
            // the view is made visible again.
            view.setText("");
            view.setVisibility(View.GONE);
        }
    }

    private void bindFormatTitle(ViewHolder holder, FormatItem item) {

        // show the video title view as a single visible line
        if (holder.videoTitleView != null) {
            // Format rows show their title in the video-title view, limited to a single visible
            // line.
            holder.videoTitleView.setLines(1);
            holder.videoTitleView.setSingleLine(true);
            holder.videoTitleView.setVisibility(View.VISIBLE);
        }

        // A large format puts its title in the format-title view and leaves it visible. Any other
        // format writes the title to the video-title view and clears and hides the format-title
        // view.
        if (item.getType().equals(FormatItemLarge.class.getSimpleName())) {
            setLargeTitle(holder, item.getTitle());
        } else {
            setTitle(holder, item.getTitle());
            hideView(holder.formatTitleView);
        }
    }

    private void setLargeTitle(final ViewHolder holder, final String formatTitle) {
        if (holder.formatTitleView != null) {
            holder.formatTitleView.setText(StringPassthrough.passthrough(formatTitle));
        }
    }

    private void setTitle(final ViewHolder holder, final String videoTitle) {
        if (holder.videoTitleView != null) {
            holder.videoTitleView.setText(StringPassthrough.passthrough(videoTitle));
        }
    }
}
