/*
 * Builds one equal-width cell of the lower action bar in code. create sets up a vertical, centred
 * layout, adds an icon and then a title view under fixed ids, and wires a single click listener
 * that calls the caller's listener first and then the bar's listener.
 */
package de.renmezo.seventv.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.myvideo.R;

/**
 * One action of the lower action bar: an icon over an optional label.
 */
public class LowerActionItem extends LinearLayout {

    public LowerActionItem(Context context) {
        super(context);
    }

    /**
     * A label id of -1 shows the icon alone. A click runs the click listener, then tells the
     * action bar listener.
     */
    public static LowerActionItem create(Context context, int drawableId, int labelId, final OnClickListener clickListener,
                                         int id, final LowerActionBar.ActionBarClickListener listener) {
        LowerActionItem item = new LowerActionItem(context);
        item.setId(id);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundResource(R.color.grey_blue_dark);
        // Width 0 with weight 1 makes items in the same horizontal LinearLayout split its width
        // evenly, whatever their content.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        ImageView icon = new ImageView(context);
        // Every item reuses these ids, so a lookup for the icon or title must start from the item,
        // not from the bar.
        icon.setId(R.id.img_icon);
        icon.setImageResource(drawableId);
        item.addView(icon);

        TextView title = new TextView(context);
        title.setId(R.id.txt_title);
        if (labelId != -1) {
            title.setText(labelId);
        } else {
            // GONE instead of INVISIBLE, so the hidden title takes no space and the icon stays
            // centred alone.
            title.setVisibility(GONE);
        }
        item.addView(title);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either listener may be null; each is checked on its own, so a null one is
                // skipped without stopping the other.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (listener != null) {
                    listener.onActionBarClick();
                }
            }
        });
        return item;
    }
}
