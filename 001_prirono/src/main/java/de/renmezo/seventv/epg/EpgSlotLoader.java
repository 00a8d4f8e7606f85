/*
 * Places EPG items from EpgCache into the overview's channel rows one six-hour slot at a time, and
 * identifies each slot by its start time in milliseconds. loadSlots fills the slots before, at and
 * after the current one when the overview is built. onScrolled turns the scroll position into a
 * time, and loadSlot loads that slot or, if it is already loaded, its neighbour in the scroll
 * direction. Item views are tagged so an item already shown is not added twice, and additions are
 * posted to the UI thread because loading runs in background tasks.
 */
package de.renmezo.seventv.epg;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.selsavik.androidstdlib.utils.SimpleAsyncTask;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.Reminders;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.ui.DateFormatUtils;
import de.renmezo.seventv.views.EpgItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adds the cached EPG items to the overview in slots of six hours (21600000 ms).
 */
public class EpgSlotLoader {

    /**
     * Start times of slots already handled; filled in loadDayItems and checked in loadSlot and
     * advanceSlot.
     */
    private List<Long> loadedSlots = new ArrayList<>();
    private EpgOverviewManager manager;

    public EpgSlotLoader(EpgOverviewManager manager) {
        this.manager = manager;
    }

    /**
     * Walks every channel of the day, not just channelName, and adds a view for each item starting
     * within [start, end] whose tag is not yet in its row. channelName is only passed on as the
     * show name.
     */
    protected void loadChannelItems(final ViewGroup container, final String channelName, Date start, Date end, FragmentActivity activity, HashMap<String, EpgCache.ChannelDay> items) {
        for (Map.Entry<String, EpgCache.ChannelDay> day : items.entrySet()) {
            final ViewGroup channelContainer = manager.findChannelContainer(container, day.getKey());
            if (channelContainer == null) {
                continue;
            }

            if (day.getValue() == null || day.getValue().getItems() == null) {
                continue;
            }

            for (final EPGItem item : day.getValue().getItems()) {
                String tag = EpgItemView.buildTag(day.getKey(), item);
                // The tag combines the cache channel name and the item, so an item reached through
                // overlapping calls is added once.
                if (isInRange(start, end, item) && channelContainer.findViewWithTag(tag) == null) {
                    addItemView(channelContainer, day.getKey(), channelName, activity, manager.getTimeline().getStartMillis(), item);
                }
            }
        }
    }

    /**
     * load future or past domain layer items-
     * Recalculate the items when scrolling to the right or left
     */
    public void loadSlot(int velocity, long time) {
        // The time is snapped down to its slot start; for example, 14:37 becomes 12:00:00.000 the
        // same day.
        final Calendar calStart = Calendar.getInstance(Locale.GERMANY);
        calStart.setTime(new Date(time));

        int dayTimeStart = roundToSlotStart(calStart.get(Calendar.HOUR_OF_DAY));
        calStart.set(Calendar.HOUR_OF_DAY, dayTimeStart);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);

        // An unloaded slot is loaded; otherwise the adjacent slot in the scroll direction is tried
        // instead.
        if (!loadedSlots.contains(calStart.getTimeInMillis())) {
            long start = calStart.getTimeInMillis();
            long end = start + 21600000L;
            loadRangeAsync(start, end);
        } else {
            advanceSlot(velocity, calStart, dayTimeStart);
        }
    }

    /**
     * Load channel items around the current time
     */
    public void loadSlots(String channelName, ViewGroup container) {
        // Uses the device's current time, snapped to its slot start the same way as in loadSlot.
        Calendar calStart = Calendar.getInstance(Locale.GERMANY);
        int hourStart = roundToSlotStart(calStart.get(Calendar.HOUR_OF_DAY));
        calStart.set(Calendar.HOUR_OF_DAY, hourStart);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);

        Date slotStart = calStart.getTime();
        Date slotEnd = new Date(calStart.getTimeInMillis() + 21600000L);

        // current slot
        loadDayItems(container, channelName, slotStart, slotEnd);

        // slot before
        Date slotPast = new Date(calStart.getTimeInMillis() - 21600000L);
        loadDayItems(container, channelName, slotPast, slotStart);

        // slot in future
        Date slotFuture = new Date(slotEnd.getTime() + 21600000L);
        // Together the three calls cover 18 hours, from one slot before the current one to one
        // after.
        loadDayItems(container, channelName, slotEnd, slotFuture);
    }

    public void refreshIndicator() {
        final MegaContentActivity activity = (MegaContentActivity) manager.getFragment().getActivity();
        if (activity != null) {
            final EpgNowTicker nowTicker = manager.getNowIndicator();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nowTicker != null) {
                        nowTicker.markNowItems();
                    }
                }
            });
        }
    }

    /**
     * Converts the scroll offset to a time: scrollX is divided by the epg_duration_multiplier
     * dimension, multiplied by 60000 ms and added to the timeline start. For example, scrollX 1200
     * with a dimension of 4 gives 300 * 60000 = 18000000 ms, five hours after the start.
     */
    protected void onScrolled(int scrollX, int scrollVelocity) {
        EpgFragment fragment = manager.getFragment();
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        long timeStart = manager.getTimeline().getStartMillis();
        int xAdd = 0;
        // When scrolling forward, the visible width is converted the same way and added, so the
        // slot at the right edge of the screen is loaded.
        if (scrollVelocity > 0) {
            float pixelsPerHour = activity.getResources().getDimension(R.dimen.epg_duration_multiplier);
            xAdd += (int) (fragment.getView().findViewById(R.id.epg_overview_horizontal_scrollview).getWidth() / pixelsPerHour * 60000.0F);
        }

        float pixelsPerHour = activity.getResources().getDimension(R.dimen.epg_duration_multiplier);
        float duration = scrollX / (pixelsPerHour) * 60000.0F;
        long time = timeStart + (int) duration;
        loadSlot(scrollVelocity, time + xAdd);
    }

    /**
     * Maps an hour to the start of its six-hour block: 0-5 to 0, 6-11 to 6, 12-17 to 12 and 18-23
     * to 18. Any other value gives 0.
     */
    protected int roundToSlotStart(int hourTime) {
        for (int i = 0; i < 24; i += 6) {
            if (hourTime >= i && hourTime < (i + 6)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Both bounds are inclusive, and only the item's start time is compared.
     */
    protected boolean isInRange(Date start, Date end, EPGItem item) {
        return (item.getStartTime().after(start) || item.getStartTime().equals(start))
                && (item.getStartTime().before(end) || item.getStartTime().equals(end));
    }

    /**
     * A positive velocity steps one slot forward, and zero or negative steps back. 18:00 forward
     * wraps to 00:00 of the next day, and 00:00 backward wraps to 18:00 of the previous day; for
     * example, 12:00 forward gives 18:00.
     */
    protected void advanceSlot(int scrollVelocity, Calendar calStart, int hourStart) {
        int add = scrollVelocity > 0 ? 1 : -1;
        if (hourStart == 18 && add > 0) {
            calStart.add(Calendar.DATE, 1);
            calStart.set(Calendar.HOUR_OF_DAY, 0);
        } else if (hourStart == 0 && add < 0) {
            calStart.add(Calendar.DATE, -1);
            calStart.set(Calendar.HOUR_OF_DAY, 18);
        } else {
            calStart.set(Calendar.HOUR_OF_DAY, hourStart + (6 * add));
        }

        long start = calStart.getTimeInMillis();

        // Loads only if the neighbour is not yet handled; otherwise nothing happens.
        if (!loadedSlots.contains(calStart.getTimeInMillis())) {
            long end = start + 21600000L;
            loadRangeAsync(start, end);
        }
    }

    protected void addItemView(final ViewGroup container, final String cacheChannelName, final String showName, final FragmentActivity activity, long timeStart, EPGItem item) {
        // The x position comes from the item's start relative to the timeline start and is applied
        // before the view is attached.
        int timePosition = manager.getTimeline().timeToX(timeStart, item.getStartTimeAsTimestamp());
        final EpgItemView itemView = new EpgItemView(activity, item, cacheChannelName, showName, hasReminder(item));
        manager.getTimeline().positionProgram(timePosition, itemView);

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.addView(itemView);
                }
            });
        }
    }

    /**
     * Loads the range for the activity's default channel off the UI thread; nothing runs when the
     * fragment has no activity.
     */
    protected void loadRangeAsync(final long start, final long end) {
        final MegaContentActivity activity = (MegaContentActivity) manager.getFragment().getActivity();
        if (activity != null) {
            new SimpleAsyncTask() {
                protected Void doInBackground(Void... params) {
                    loadDayItems(manager.getContainer(), activity.getDefaultChannel(), new Date(start), new Date(end));
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The slot is recorded by its start time before the cache lookup, so that start time is not
     * looked up again even when its day has no data yet. The day key comes from
     * DateFormatUtils.formatDate and has to match the cache's date strings.
     */
    private void loadDayItems(final ViewGroup container, final String channelName, Date dateStart, Date dateEnd) {
        EpgFragment fragment = manager.getFragment();
        if (fragment != null) {
            final FragmentActivity activity = fragment.getActivity();
            long time = dateStart.getTime();
            if (activity != null && !loadedSlots.contains(time)) {
                loadedSlots.add(time);

                String date = DateFormatUtils.formatDate(dateStart);
                EpgCache epgCache = EpgCache.getInstance((MegaApplication) activity.getApplication());
                HashMap<String, EpgCache.ChannelDay> items = epgCache.getDay(date);
                if (items != null) {
                    loadChannelItems(container, channelName, dateStart, dateEnd, activity, items);
                }
            }
        }
    }

    /**
     * An item has a reminder when some reminder's event id equals "epg_" followed by the item's
     * event id; without loaded reminders the result is false.
     */
    private boolean hasReminder(EPGItem item) {
        Reminders reminders = manager.getFragment().getReminders();
        if (reminders == null) {
            return false;
        }

        List<Reminders.Reminder> reminder = reminders.getReminders();
        if (reminder != null) {
            for (Reminders.Reminder r : reminder) {
                if (("epg_" + item.getEventId()).equals(r.getEventId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
