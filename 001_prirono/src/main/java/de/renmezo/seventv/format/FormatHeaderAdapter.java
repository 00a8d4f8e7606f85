/*
 * Adds alphabetical sticky section headers on top of the format item adapter. getHeaderId derives
 * each item's header id from the first letter of its title, upper-cased with German rules, and
 * puts all titles starting with a digit under "#". getHeaderView inflates a header row or reuses
 * one, keeps a HeaderViewHolder in its tag, and fills it with the same letter. Items without a
 * title get id 0 and a hidden header.
 */
package de.renmezo.seventv.format;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;

import java.util.List;
import java.util.Locale;

public class FormatHeaderAdapter extends FormatItemAdapter implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {


    public FormatHeaderAdapter(Context context, List<FormatItem> list, int columnCount, Screen screen) {
        super(context, list, columnCount, screen);
    }

    @Override
    public long getHeaderId(int position) {
        // Stays 0 for a null item or an empty title, so such items share one group.
        long header = 0;
        ScreenObject item = getFormatItem(position);
        if (item != null) {
            String title = item.getTitle();
            if (!TextUtils.isEmpty(title)) {
                String firstLetter = "" + title.charAt(0);
                String headerLetter = firstLetter.toUpperCase(Locale.GERMAN);
                try {
                    // parseInt on a single character succeeds only for a digit, which is then
                    // replaced by "#". For example "7 Tage" gives "#", while "abc" throws and
                    // stays "A".
                    Integer.parseInt(headerLetter);
                    headerLetter = "#";
                } catch (NumberFormatException nfe) {

                }
                // The char code becomes the id: "A" gives 65 and "#" gives 35, so items share a
                // header exactly when their letters match.
                header = headerLetter.charAt(0);
            }
        }
        return header;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View headerView;
        HeaderViewHolder viewHolder;

        headerView = obtainHeaderView(convertView, parent);
        // The tag always holds a HeaderViewHolder, because obtainHeaderView sets one on every view
        // it inflates and reused views are earlier header views.
        viewHolder = (HeaderViewHolder) headerView.getTag();
        FormatItem item = getFormatItem(position);
        bindHeader(headerView, viewHolder, item);
        return headerView;
    }

    private View obtainHeaderView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_format_header, parent, false);
            view.setTag(new HeaderViewHolder(view));

        } else {
            view = convertView;
        }
        return view;
    }

    private void bindHeader(View headerView, HeaderViewHolder viewHolder, FormatItem item) {
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            headerView.setVisibility(View.GONE);
        } else {
            String firstLetter = "" + item.getTitle().charAt(0);
            // Repeats the derivation in getHeaderId so that the label matches the grouping; the
            // two must change together.
            String headerLetter = firstLetter.toUpperCase(Locale.GERMAN);
            try {
                Integer.parseInt(headerLetter);
                headerLetter = "#";
            } catch (NumberFormatException nfe) {

            }
            DebugingUtils.d(getClass().getName(), "header = " + headerLetter);
            // A layout without txt_header_title gets a hidden header instead of a crash.
            if (viewHolder.titleView == null) {
                headerView.setVisibility(View.GONE);
            } else {
                viewHolder.titleView.setText(headerLetter);
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class HeaderViewHolder {
        TextView titleView;

        public HeaderViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.txt_header_title);
        }
    }
}
