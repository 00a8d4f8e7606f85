/*
 * Fills a container in a given root view with one inflated row per string in the abo_infos array
 * and reports row clicks to a SettingsCallbacks listener. buildAboInfos clears the container,
 * inflates each row, sets its dividers through updateDividers and binds a click handler that
 * carries the row's index. setAboInfosVisibility shows or hides the same container.
 */
package de.renmezo.seventv.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.settings.SettingsController;

public class ProfileSwitchHelper {

    private Activity activity;
    private SettingsController.SettingsCallbacks aboInfoListener;

    public ProfileSwitchHelper(Activity activity, SettingsController.SettingsCallbacks aboInfoListener) {
        this.activity = activity;
        this.aboInfoListener = aboInfoListener;
    }

    public void setAboInfosVisibility(View root, int visibility) {
        LinearLayout container = (LinearLayout) root.findViewById(R.id.container_abo_infos);
        // Returns silently when the root has no such container.
        if(container != null) {
            container.setVisibility(visibility);
        }
    }

    public void buildAboInfos(View root) {
        LinearLayout container = (LinearLayout) root.findViewById(R.id.container_abo_infos);
        // Clearing first lets repeated calls rebuild the rows instead of appending a second set.
        container.removeAllViews();
        String[] aboInfos = root.getResources().getStringArray(R.array.abo_infos);

        for (int i = 0; i < aboInfos.length; i++) {
            // Final copy captured by the click listener, so each row reports its own index.
            final int infoPosition = i;
            LayoutInflater li = activity.getLayoutInflater();

            @SuppressLint("InflateParams")
            View view = li.inflate(R.layout.item_abodetail_info, null);
            updateDividers(aboInfos, i, view);

            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInfoClicked(infoPosition);
                }
            });
            txtTitle.setText(aboInfos[i]);
            container.addView(view);
        }
    }

    /**
     * The first row hides its top divider, the last row shows its bottom divider, and middle rows
     * keep the layout's defaults. With a single item only the position 0 branch runs, so its
     * bottom divider stays as inflated.
     */
    protected void updateDividers(String[] aboInfos, int position, View root) {
        //hide top divider for first item
        if (position == 0) {
            View topDivider = root.findViewById(R.id.divider);
            topDivider.setVisibility(View.INVISIBLE);
        }
        //show bottom divider for last item
        else if (position == aboInfos.length - 1) {
            View botDivider = root.findViewById(R.id.divider_bottom);
            botDivider.setVisibility(View.VISIBLE);
        }
    }

    protected void onInfoClicked(int position) {
        if (this.aboInfoListener != null) {
            // Indices are shifted by 9 before they reach the listener, so the first row reports 9
            // and the third reports 11.
            aboInfoListener.onItemSelected(position + 9);
        }
    }
}
