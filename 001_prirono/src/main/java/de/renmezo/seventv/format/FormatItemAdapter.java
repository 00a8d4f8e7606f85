/*
 * Adapts a list of format items for a list or grid and leaves the data and row binding to a
 * FormatItemBinder. A header offset adds that many placeholder rows at the top, each an empty view
 * as tall as filter_height, and shifts every item position by it. getCount, getItem and getView
 * all apply this shift.
 */
package de.renmezo.seventv.format;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;

import java.util.List;

public class FormatItemAdapter extends ArrayAdapter {

    protected FormatItemBinder formatItems;
    protected int columnCount;
    private int headerOffset = 0;

    public FormatItemAdapter(Context context, List<FormatItem> list, int columnCount, Screen screen) {
        // The -1 layout is never used because getView inflates its own rows, and the count comes
        // from the binder, not ArrayAdapter's own empty list.
        super(context, -1);
        this.columnCount = columnCount;
        this.formatItems = new FormatItemBinder(context, list, columnCount, screen);
    }

    @Override
    public Object getItem(int position) {
        return getFormatItem(position);
    }

    @Override
    public int getCount() {
        return formatItems.getItemCount() + headerOffset;
    }

    public FormatItem getFormatItem(int position) {
        // Positions below the offset fall back to the unshifted index: with offset 2, position 3
        // gives item 1 and position 1 also gives item 1.
        return (position - headerOffset >= 0) ? formatItems.getFormatItem(position - headerOffset) : formatItems.getFormatItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (position < headerOffset) {
            int dummyHeight = 0;
            Resources res = getContext().getResources();
            // The float dimension is truncated to int by the compound assignment.
            dummyHeight += res.getDimension(R.dimen.filter_height);
            view = new View(getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(0, dummyHeight));
        } else {
            view = inflateItemView(position, convertView, parent);
            formatItems.bind(view, this, getFormatItem(position));
        }

        return view;
    }

    public View inflateItemView(final int position, View convertView, ViewGroup parent) {
        View view;
        // Only views carrying a tag are reused, so the untagged placeholder views are never
        // recycled as item rows.
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_format, parent, false);
            view.setTag(new FormatItemBinder.FormatViewHolder(view));
        }
        return view;
    }

    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }
}
