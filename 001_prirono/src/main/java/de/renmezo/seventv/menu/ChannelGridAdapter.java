/*
 * Adapts a list of menu channels to grid cells, each with a background, a title and an icon.
 * getView reuses a recycled cell when one is given. Otherwise it inflates item_menu_station and
 * stores a holder of its child views as the view tag, which bindView then reads back. The current
 * channel id from ChannelManager picks the highlighted background and is also handed to
 * IconManager for the icon. Cells therefore show the new channel only after the grid adapter is
 * notified of a change.
 */
package de.renmezo.seventv.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.models.MenuChannel;

import java.util.List;

public class ChannelGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<MenuChannel> channels;
    private LayoutInflater inflater;

    public ChannelGridAdapter(Activity activity, List<MenuChannel> channels) {
        this.activity = activity;
        this.channels = channels;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannelAt(position);
    }

    public MenuChannel getChannelAt(int position) {
        // Returns null for a null list or for a position at or past the end of the list.
        return channels == null || channels.size() <= position ? null : channels.get(position);
    }

    @Override
    public long getItemId(int id) {
        // Every cell reports id 0; the grid click handler in NavigationMenu looks channels up by
        // position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        MenuChannel menuChannel = getChannelAt(position);

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_menu_station, group, false);
            // The holder is attached only on first inflation; recycled views already carry it, and
            // the cast in bindView relies on that.
            view.setTag(new ChannelViewHolder(view));
        }

        bindView(view, menuChannel);

        return view;
    }

    private void applyBackground(ChannelViewHolder holder, MenuChannel channel) {
        int currentChannelId = ChannelManager.getInstance(activity).getCurrentChannelId();
        // Example: with current channel id 3, the cell for channel 3 gets grey_dark and every
        // other cell gets grey_blue_dark.
        int color = channel.getIdAsInt() == currentChannelId ? R.color.grey_dark : R.color.grey_blue_dark;
        holder.container.setBackgroundResource(color);
    }

    private void loadIcon(ChannelViewHolder holder, MenuChannel channel) {
        IconManager.getInstance(activity).setChannelIcon(holder.icon, channel, ChannelManager.getInstance(activity).getCurrentChannelId());
    }

    private void bindTitle(ChannelViewHolder holder, MenuChannel channel) {
        holder.title.setText(channel.getDisplayName());
    }

    private void bindView(View view, MenuChannel channel) {
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        applyBackground(holder, channel);
        bindTitle(holder, channel);
        loadIcon(holder, channel);
    }

    /**
     * Caches the container, icon and title views found once per inflated cell, so rebinding a
     * recycled cell skips findViewById.
     */
    private class ChannelViewHolder {
        public ViewGroup container;
        public ImageView icon;
        public TextView title;

        public ChannelViewHolder(View view) {
            container = (ViewGroup) view.findViewById(R.id.group_channel_one);
            icon = (ImageView) view.findViewById(R.id.img_channel_switch_icon);
            title = (TextView) view.findViewById(R.id.txt_channel_title);
        }
    }

}
