/*
 * Tracks which calendar day sits at the horizontal center of the EPG grid and writes it into the
 * date label. The host calls updateDayForScroll with each new scroll X. The method converts pixels
 * to minutes and compares the center against the current day's 1440-minute window. When the center
 * leaves that window, it moves dayOffset and relabels. dayOffset is the only state, counted in
 * days from the day holding the now indicator and starting at zero.
 */
package de.renmezo.seventv.epg;

import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.views.MegaTextView;

import java.util.Calendar;
import java.util.Locale;

public class EpgDateHeader {

    private int dayOffset = 0;
    private EpgOverviewManager host;

    public EpgDateHeader(EpgOverviewManager host) {
        this.host = host;
    }

    protected void updateDayForScroll(int newX) {
        EpgFragment fragment = host.getFragment();
        View view = fragment.getView();

        // Before the fragment has a view, or after it is gone, the call does nothing and dayOffset
        // keeps its value.
        if (view == null) {
            return;
        }

        View indicator = view.findViewById(R.id.epg_now_indicator);
        View contentScroll = view.findViewById(R.id.epg_overview_horizontal_scrollview);
        final float timeScale = fragment.getResources().getDimension(R.dimen.epg_duration_multiplier);

        int MINUTES_IN_A_DAY = 24 * 60;

        // Dividing by the dimension turns pixels into minutes from the grid start. minutesX then
        // rebases the scroll so that zero is the start of the 1440-minute block holding the
        // indicator: with a scale of 2, indicator X 3000 gives 1500 minutes, and 1500 % 1440 = 60.
        // A newX of 2880 then gives 1440 - 1500 + 60 = 0.
        float nowMinutesX = (indicator.getX() / timeScale);
        float minutesX = newX / timeScale - nowMinutesX + (nowMinutesX % MINUTES_IN_A_DAY);
        // Adds half the viewport width, so the day is judged at the middle of the visible area
        // rather than at its left edge.
        float centerX = minutesX + ((contentScroll.getWidth() / 2) / timeScale);

        // The current day spans dayOffset*1440 to (dayOffset+1)*1440 minutes; both checks below
        // are strict, so a center exactly on a bound changes nothing.
        float dayBoundForward = (MINUTES_IN_A_DAY + (dayOffset * MINUTES_IN_A_DAY));
        float dayBoundBackwards = (dayOffset * MINUTES_IN_A_DAY);

        if (centerX > dayBoundForward) {
            float diff = centerX - dayBoundForward;
            // Example: dayOffset 0 and centerX 1500 give diff 60, and (int)(60/1440 + 1) = 1, so
            // the label moves to the next day; a center 1500 minutes past the bound moves two
            // days.
            dayOffset = (int) (diff / (float) MINUTES_IN_A_DAY + 1.0f) + dayOffset;
            updateDateLabel();
        }

        if (centerX < dayBoundBackwards) {
            float diff = dayBoundBackwards - centerX;
            // The int cast truncates the positive day count, so this goes back by the number of
            // whole days crossed plus one.
            dayOffset = dayOffset - (int) (diff / (float) MINUTES_IN_A_DAY + 1.0f);
            updateDateLabel();
        }
    }

    private void updateDateLabel() {
        final EpgFragment fragment = host.getFragment();
        final View fragmentView = fragment.getView();
        if (fragmentView != null) {
            final MegaTextView dateLabel = (MegaTextView) fragmentView.findViewById(R.id.txt_date);

            // Offsets 0, 1 and -1 use the localized today, tomorrow and yesterday strings,
            // upper-cased with German rules.
            if(dayOffset == 0) {
                dateLabel.setText(fragment.getResources().getString(R.string.today).toUpperCase(Locale.GERMAN));
            } else if(dayOffset == 1) {
                dateLabel.setText(fragment.getResources().getString(R.string.tomorrow).toUpperCase(Locale.GERMAN));
            } else if(dayOffset == -1) {
                dateLabel.setText(fragment.getResources().getString(R.string.yesterday).toUpperCase(Locale.GERMAN));
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, dayOffset);
                // Calendar.MONTH counts from zero, hence the +1; an offset that lands on 5 March
                // prints "5.3.".
                dateLabel.setText(cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + ".");
            }
        }
    }
}
