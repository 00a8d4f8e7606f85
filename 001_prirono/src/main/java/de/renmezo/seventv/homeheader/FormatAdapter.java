/*
 * Shows favourite formats as list rows and lets the user remove them. getView reuses a row only
 * when it already carries a ViewHolder tag; otherwise it inflates a new one. It then sets spacing
 * for the row's position and binds the teaser image, upper-cased title, channel icons and a click
 * on the check icon. A click asks FavoritesLoader to remove the format. When that call reports
 * back, a toast is shown, the item leaves the list and the format screen is tracked through the
 * host fragment set at construction.
 */
package de.renmezo.seventv.homeheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.format.batch.SushiBarFragment;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.ui.ViewSpacing;
import de.renmezo.seventv.user.FavoritesLoader;

import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class FormatAdapter extends ArrayAdapter<FormatItem> {

    /**
     * Owning fragment, shared by every row. It runs the animated removal of the last item and
     * supplies the activity and screen for tracking.
     */
    private SushiBarFragment host;

    public FormatAdapter(Context context, SushiBarFragment host, List<FormatItem> formatList) {
        // The resource id passed to ArrayAdapter is -1 because getView is overridden and inflates
        // its own layout. The adapter works on the given list directly, so remove() later changes
        // formatList itself.
        super(context, -1, formatList);
        this.host = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateView(position, convertView, parent);
        // Spacing depends on the position and the current count, so it is set again on every call.
        // A recycled view may have been spaced for a different row.
        ViewSpacing.applyStandardSpacing(getContext(), position, getCount(), view);
        bindView(position, view);

        return view;
    }

    protected void removeFavorite(final ViewHolder holder, final FormatItem item) {
        new FavoritesLoader(getContext()).removeFavorite(item, new FetchListener() {

            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                // The format title is put into the localised message with String.format, so the
                // string resource must contain one placeholder for it.
                String message = String.format(getContext().getString(R.string.favorites_format_deleted),
                        item.getTitle());

                ToastHelper.showCustomToast(getContext(), message, R.drawable.favorit_on);

                // The count is read when the callback fires, not at click time. With one item or
                // fewer left, the host removes it with an animation; otherwise the item is dropped
                // here and the list redrawn.
                if (getCount() <= 1) {
                    host.removeItemAnimated(FormatAdapter.this, item);
                } else {
                    FormatAdapter.this.remove(item);
                    notifyDataSetChanged();
                }
                LegacyTrackingUtils.trackFormatScreen(host.getActivity(), item, host.getScreen());
            }
        });
    }

    protected void bindChannelIcons(FormatItem item, Context context, ViewHolder holder) {
        if (holder.stationIconGroup != null) {
            // A null or empty reference list hides the group with INVISIBLE rather than GONE, so
            // the row keeps its height.
            if (item.getChannelReference() == null || item.getChannelReference().isEmpty()) {
                holder.stationIconGroup.setVisibility(View.INVISIBLE);
            } else {
                holder.stationIconGroup.setVisibility(View.VISIBLE);
                // Clears icons from an earlier binding of this recycled row before adding one per
                // reference. For example, references "a" and "b" give two icons with keys
                // "history_icon_a" and "history_icon_b".
                holder.stationIconGroup.removeAllViews();
                for (String referece : item.getChannelReference()) {
                    // The icon is inflated against the group without attaching it, so it gets the
                    // group's layout params, and is then added explicitly.
                    ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_channel_icon, holder.stationIconGroup, false);
                    holder.stationIconGroup.addView(imageView);
                    IconManager.getInstance(context).setIcon(imageView, "history_icon_" + referece);
                }
            }
        }
    }

    private void bindRemoveClick(final ViewHolder holder, final FormatItem item) {
        if (holder.checkIcon != null) {
            // A new listener replaces the old one on every bind. A recycled row therefore always
            // removes the item it currently shows.
            holder.checkIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeFavorite(holder, item);
                }
            });
        }
    }

    private View inflateView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A convertView without a tag is thrown away and a fresh row is inflated, so bindView can
        // always cast the tag to ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_sushibar_fav, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return view;
    }

    private void bindView(int position, View view) {
        FormatItem item = getItem(position);
        // getItem may return null; such rows are left unbound.
        if (item != null && view != null) {
            Context context = getContext();
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder.teaserImage != null) {
                ImageLoader.loadAdapterImage(context, holder.teaserImage, this, item.getImageUrl());
            }
            // Upper-casing uses German locale rules, so the result does not depend on the device
            // language.
            holder.titleView.setText(item.getTitle().toUpperCase(Locale.GERMANY));
            bindChannelIcons(item, context, holder);
            bindRemoveClick(holder, item);
        }
    }

    /**
     * Holds the row's child views, found once at inflation. Image, check icon and icon group may
     * be missing from the layout and are null-checked before use; titleView is used without a
     * check, so the layout must contain it.
     */
    private class ViewHolder {
        private ImageView teaserImage;
        private TextView titleView;
        private ImageView checkIcon;
        private ViewGroup stationIconGroup;

        public ViewHolder(View layout) {
            teaserImage = (ImageView) layout.findViewById(R.id.img_teaser);
            titleView = (TextView) layout.findViewById(R.id.txt_format_title);
            checkIcon = (ImageView) layout.findViewById(R.id.icon_check);
            stationIconGroup = (ViewGroup) layout.findViewById(R.id.group_img_station);
        }
    }
}
