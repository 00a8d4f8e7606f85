package de.renmezo.seventv.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.epg.EpgNowTicker;
import de.renmezo.seventv.events.EpgEvents;
import de.renmezo.seventv.models.epg.EPGItem;

/**
 * One program in the EPG overview: its width follows its duration, a tap opens its detail, and
 * the running program is highlighted.
 */
public class EpgItemView extends TextView {

    private final EPGItem item;
    private final String channelIdentifier;
    private boolean hasReminder;

    /**
     * The tag is the one buildTag gives, so the item can be found by channel and start time.
     */
    public EpgItemView(Context context, final EPGItem item, final String channelIdentifier, String channelName, boolean hasReminder) {
        super(context);
        this.item = item;
        this.channelIdentifier = channelIdentifier;
        setTag(buildTag(channelIdentifier, item));
        setText(item.getStartTimeAsString() + " " + item.getTitle());
        setTextColor(Color.WHITE);
        setContentDescription(channelName + " " + item.getTitle());
        // Milliseconds become whole minutes and the remainder is dropped, so a 90-second program
        // counts as 1 minute.
        long minutes = (item.getEndTime().getTime() - item.getStartTime().getTime()) / 60000L;
        // Width is minutes times the per-minute dimension: 30 minutes at 4 px gives 120 px.
        int width = (int) (minutes * context.getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier));
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        // Going through setReminder keeps the field and the clock icon in step from the start.
        setReminder(hasReminder);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field, so a later setReminder is reflected, and checks isNow at tap
                // time.
                EventBus.getDefault().post(new EpgEvents.EpgItemEvent(item, channelIdentifier, true,
                        item.isNow(new Date()), EpgItemView.this.hasReminder));
            }
        });
        // Only a program running when the view is built is announced to the now ticker.
        if (item.isNow(new Date())) {
            EventBus.getDefault().post(new EpgNowTicker.ProgramViewEvent(this, channelIdentifier));
        }
    }

    public static String buildTag(String channelIdentifier, EPGItem item) {
        // Two items of one channel with the same start give the same tag.
        return channelIdentifier + "_" + item.getStartTimeWithDate();
    }

    public EPGItem getItem() {
        return item;
    }

    public String getChannelIdentifier() {
        return channelIdentifier;
    }

    public void setReminder(boolean hasReminder) {
        this.hasReminder = hasReminder;
        // Drawable id 0 removes the left icon.
        setCompoundDrawablesWithIntrinsicBounds(hasReminder ? R.drawable.icon_clock_on : 0, 0, 0, 0);
    }

    /**
     * The running program gets the given background colour; one that has ended loses it.
     */
    public void updateNowState(int nowColor) {
        setBackgroundColor(item.isNow(new Date()) ? nowColor : Color.TRANSPARENT);
    }
}
