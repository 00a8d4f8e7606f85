/*
 * Wheel adapter over a fixed array of title strings. a inflates or reuses an item view, sizes it
 * and puts the title into its first child, and cx reports the array length as the item count.
 * Every item gets the same width, worked out once in the constructor from the longest title and
 * capped at 20 characters.
 */
package de.renmezo.seventv.screens.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.myvideo.R;

/**
 * Adapter for Etsy Pagewheel
 */
public class SpinnerTextAdapter extends antistatic.spinnerwheel.a.c<String> {

    private String[] items;
    private int minEms;

    public SpinnerTextAdapter(Context context, String[] items) {
        super(context, items);
        this.items = items;
        computeMinEms();
    }

    @Override
    public View a(int index, View cachedView, ViewGroup parent) {
        ViewGroup itemView;

        if (cachedView == null) {
            itemView = (ViewGroup) this.inflater.inflate(R.layout.group_pagewheel_text_item, parent, false);
        } else {
            itemView = (ViewGroup) cachedView;
        }

        ViewGroup.LayoutParams params = createLayoutParams(itemView);
        itemView.setLayoutParams(params);


        // The item layout must hold the text view as its first child.
        TextView textView = (TextView) itemView.getChildAt(0);
        textView.setText(items[index]);

        return itemView;
    }

    @Override
    public int cx() {
        return items.length;
    }

    protected ViewGroup.LayoutParams createLayoutParams(View view) {

        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = context.getResources().getDimensionPixelSize(R.dimen.pagewheel_etsy_items_height);
        // 13 dp per character, truncated to whole pixels first: with a longest title of 8
        // characters at density 2.0 this gives 26 * 8 = 208 px, and at density 1.5 it gives 19 * 8
        // = 152 px.
        params.width = (int)(13 * context.getResources().getDisplayMetrics().density) * minEms;

        return params;
    }

    private void computeMinEms() {

        // With no items minEms stays 0, so items would get zero width.
        if (items == null || items.length == 0) {
            return;
        }

        int maxChar = 0;
        int maxEms = 0;

        for (int i = 0; i < items.length; i++) {
            int length = items[i].length();
            if (length > maxChar) {
                maxChar = length;
                // Once a title reaches 20 characters the width is fixed at 20 and the scan stops:
                // titles of 5, 12 and 25 characters give 20, while 5 and 12 give 12.
                if (maxChar >= 20) {
                    minEms = 20;
                    break;
                }

                maxEms = maxChar;
            }
        }

        if (maxChar < 20) {
            minEms = maxEms;
        }
    }
}
