/*
 * Fills the timeline row with one inflated label per half hour for each day the host counts.
 * Labels read "HH:00" on the hour and "30" on the half hour, so each day adds 48 labels and two
 * days give 96.
 */
package de.renmezo.seventv.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.myvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * builds timeline
 */
public class EpgTimelineBuilder {


    private EpgOverviewManager host;

    public EpgTimelineBuilder(EpgOverviewManager host) {
        this.host = host;
    }

    public void buildTimeline(View contentView) {

        ViewGroup parent = (ViewGroup) contentView.findViewById(R.id.epg_live_timeline);
        // Existing labels are removed first, so a rebuild does not append a second set.
        parent.removeAllViews();
        List<String> labels = new ArrayList<String>();

        final int days = host.countDays();

        for (int day = 0; day < days; day++) {

            for (int hour = 0; hour < 24; hour++) {

                for (int minutes = 0; minutes < 60; minutes += 30) {

                    String hourStr = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);

                    // The minutes loop only takes 0 and 30, so this test separates the full hour
                    // from the half hour.
                    if (minutes < 10) {
                        labels.add(hourStr + ":00");
                    } else {
                        labels.add("30");
                    }

                }
            }

        }

        for (String label : labels) {
            parent.addView(createTimeLabel(label, parent));

        }
    }

    private View createTimeLabel(String label, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(host.getFragment().getActivity());
        // Inflated without attaching, so the parent's layout params apply; buildTimeline then adds
        // the labels in list order.
        View timeLabel = inflater.inflate(R.layout.item_epg_time, parent, false);

        TextView text = (TextView) timeLabel.findViewById(R.id.txt_epg_time_item);
        text.setText(label);

        return timeLabel;
    }

}
