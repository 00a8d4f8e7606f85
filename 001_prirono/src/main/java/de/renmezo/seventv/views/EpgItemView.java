package de.renmezo.seventv.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.epg.EpgNowTicker;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.models.epg.EPGItem;

import java.util.Date;

/**
 * One programme in the EPG overview: its title and start time, as wide as its duration (the
 * epg_duration_multiplier per minute), tagged "channel_startTimeWithDate". A click posts an
 * EpgItemEvent; a programme running now is handed to the EpgNowTicker.
 */
public class EpgItemView extends TextView {

    private final EPGItem item;
    private final String channelIdentifier;
    private boolean hasReminder;

    public EpgItemView(Context context, final EPGItem item, final String channelIdentifier, String channelName, boolean hasReminder) {
        super(context);
        this.item = item;
        this.channelIdentifier = channelIdentifier;
        setTag(buildTag(channelIdentifier, item));
        setText(item.getStartTimeAsString() + " " + item.getTitle());
        setSingleLine(true);
        long minutes = (item.getEndTime().getTime() - item.getStartTime().getTime()) / 60000L;
        int width = (int) (minutes * context.getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier));
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        setReminder(hasReminder);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EpgEvents.EpgItemEvent(item, channelIdentifier, false,
                        item.isNow(new Date()), EpgItemView.this.hasReminder));
            }
        });
        if (item.isNow(new Date())) {
            EventBus.getDefault().post(new EpgNowTicker.ProgramViewEvent(this, channelIdentifier));
        }
    }

    public static String buildTag(String channelIdentifier, EPGItem item) {
        return channelIdentifier + "_" + item.getStartTimeWithDate();
    }

    public EPGItem getItem() {
        return item;
    }

    public String getChannelIdentifier() {
        return channelIdentifier;
    }

    /**
     * Shows the now colour while the programme runs and no background once it has ended.
     */
    public void updateNowState(int nowColor) {
        setBackgroundColor(item.isNow(new Date()) ? nowColor : 0);
    }

    public void setReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
        setCompoundDrawablesWithIntrinsicBounds(hasReminder ? R.drawable.icon_clock_on : 0, 0, 0, 0);
    }
}
