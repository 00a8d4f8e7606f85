/*
 * Binds settings title strings to list rows inflated from item_setting, reusing rows through a
 * holder kept in the view tag.
 */
package de.renmezo.seventv.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.obvovan.myvideo.R;

public class SettingsAdapter extends ArrayAdapter<String> {

    private static class ItemHolder {
        TextView titleView;

        public ItemHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.txt_title);
        }
    }

    public SettingsAdapter(Context context, String[] settingsTitles) {
        // -1 is passed as the layout id because getView inflates its own row layout.
        super(context, -1, settingsTitles);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view without a holder tag is inflated anew rather than reused, so the cast
        // below finds an ItemHolder.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting, parent, false);
            view.setTag(new ItemHolder(view));
        }
        ((ItemHolder) view.getTag()).titleView.setText(getItem(position));
        return view;
    }
}
