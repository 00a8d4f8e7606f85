/*
 * Maps between wall-clock times and horizontal pixel offsets of the EPG grid and scrolls the
 * grid's HorizontalScrollView to them. The grid origin is the earliest day key in the EPG cache,
 * and one minute is epg_duration_multiplier pixels, so timeToX and getCenterTime invert each other
 * up to whole-minute truncation. Scroll requests resolve a time to an offset, shift it left by
 * half the view width to center it, and post the scroll to the view. When the view still has zero
 * width, the request waits for a layout pass first. View lookups go through the host's fragment
 * and are skipped when it has no view.
 */
package de.renmezo.seventv.epg;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.ui.DateFormatUtils;
import de.renmezo.seventv.views.EpgItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * add scrolling related functionality on top of the base epg
 */
public class EpgTimeScroller {

    /**
     * -1 marks a bound not yet computed. Once a value is cached, nothing here resets it, so later
     * changes to the cache's day keys do not move the origin.
     */
    private long cachedStart;
    private long cachedEnd;

    /**
     * Last value stored by saveScrollX; zero until the first save.
     */
    private int scrollX;

    private EpgOverviewManager host;

    public EpgTimeScroller(EpgOverviewManager host) {
        cachedStart = -1;
        cachedEnd = -1;
        scrollX = 0;
        this.host = host;
    }

    public Calendar getCenterTime() {
        final Calendar cal;
        final View fragmentView = host.getFragment().getView();

        // Returns null when the fragment has no view; scrollToPrimeTime checks for this.
        if (fragmentView == null) {
            cal = null;
        } else {
            final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.epg_overview_horizontal_scrollview);

            int scrollXCurr = scrollView.getScrollX();
            int scrollWidth = scrollView.getWidth();

            int scrollCenter = (int) (scrollXCurr + (float) (scrollWidth) / 2.0f);

            // pixels -> whole minutes -> milliseconds
            int offset = (int) (scrollCenter / host.getFragment().getActivity().getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier) * 60.0f * 1000.0f);
            // The division is between ints, so the center is truncated to whole minutes before
            // scaling. Example: scrollX 2940, width 1080 and 4 px per minute give a center of 3480
            // px, which is 870 minutes, or 52,200,000 ms after the grid start.
            long centerTime = getStartMillis() + offset;
            cal = Calendar.getInstance(Locale.GERMANY);
            cal.setTimeInMillis(centerTime);
        }
        return cal;
    }


    public long getStartMillis() {
        if (cachedStart != -1) {
            return cachedStart;
        }

        // Day keys are parsed afresh on each uncached call; with no keys, -1 is returned and not
        // cached, so the next call tries again.
        List<Date> times = loadDayDates();
        if (times.size() == 0) {
            return -1;
        }
        // After sorting, the first entry is the earliest parsed day, which becomes the grid
        // origin.
        Collections.sort(times);
        cachedStart = times.get(0).getTime();
        return cachedStart;
    }

    public long getEndMillis() {
        if (cachedEnd != -1) {
            return cachedEnd;
        }

        List<Date> times = loadDayDates();

        if (times.size() == 0) {
            return -1;
        }

        Collections.sort(times);
        // Takes the latest parsed day key, with the same no-data and caching rules as
        // getStartMillis.
        cachedEnd = times.get(times.size() - 1).getTime();
        return cachedEnd;
    }

    public int getScrollX2() {
        return scrollX;
    }

    /**
     * Does nothing without a fragment view, which leaves the last saved value in place.
     */
    public void saveScrollX() {
        final View fragmentView = host.getFragment().getView();
        if (null != fragmentView) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.epg_overview_horizontal_scrollview);
            scrollX = scrollView.getScrollX();
        }
    }

    public void updateNowIndicator(View contentView) {
        final long now = Calendar.getInstance().getTimeInMillis();
        final long start = getStartMillis();

        View nowIndicator = contentView.findViewById(R.id.epg_now_indicator);
        // -1 means the fragment had no activity; the indicator then keeps its old position.
        final int indicatorX = timeToX(start, now);
        if (-1 != indicatorX) {
            nowIndicator.setX(indicatorX);
        }

    }

    /**
     * The indicator is placed first. The fragment's last scroll X, if it is not -1, is then
     * restored as a jump; otherwise the grid is centered on the current time.
     */
    public void restoreScrollPosition(View contentView) {
        updateNowIndicator(contentView);
        final int scrollPosition = host.getFragment().getLastScrollX();
        if (scrollPosition != -1) {
            // Through scrollToPosition this jumps without animation, and the host's onScrolled is
            // called.
            scrollToPosition(scrollPosition, false);
        } else {
            scrollToNow(false);
        }
    }


    @SuppressLint("NewApi")
    public void scrollToNow(final boolean smoothScroll) {
        final View fragmentView = host.getFragment().getView();
        if (fragmentView != null) {
            final long now = Calendar.getInstance().getTimeInMillis();
            final long start = getStartMillis();
            final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.epg_overview_horizontal_scrollview);
            // Zero width means the view is not laid out yet. The listener stays registered through
            // passes that still report zero width and removes itself after the first scroll.
            if (scrollView.getWidth() == 0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (scrollView.getWidth() != 0) {
                            scrollToTimeRange(smoothScroll, now, start);
                            // craptastic way of supporting api level <16
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            } else {
                scrollToTimeRange(smoothScroll, now, start);
            }
        }
    }

    public void scrollToTime(Calendar time) {
        final View fragmentView = host.getFragment().getView();
        if (fragmentView != null) {
            final Calendar now = Calendar.getInstance();

            // Only the day of year is compared, not the year; a match centers on the current time
            // with animation.
            if (time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                scrollToNow(true);
            } else {
                // This changes the caller's Calendar to 20:15 on its date; seconds and
                // milliseconds stay as they were.
                time.set(Calendar.HOUR_OF_DAY, 20);
                time.set(Calendar.MINUTE, 15);

                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);

                long nowMs = now.getTimeInMillis();
                long timeMs = time.getTimeInMillis();

                long epgCenterTime = nowMs + (timeMs - nowMs);
                scrollToTimeRange(true, epgCenterTime, getStartMillis());
                // Asks the fragment to reload EPG data after the scroll has been posted.
                refresh();
            }
        }
    }

    /**
     * The flag passed as emitEvent reaches scrollToOffset's smoothScroll parameter, so it picks
     * animated or immediate scrolling, and the host's onScrolled is called in every case.
     */
    public void scrollToPosition(final int offset, final boolean emitEvent) {
        final View fragmentView = host.getFragment().getView();
        if (fragmentView != null) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.epg_overview_horizontal_scrollview);
            if (scrollView.getWidth() == 0) {
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (scrollView.getWidth() != 0) {
                            scrollToOffset(offset, emitEvent, true);
                            // craptastic way of supporting api level <16
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });
            } else {
                scrollToOffset(offset, emitEvent, true);
            }
        }
    }

    /**
     * Keeps the date currently at the grid's center and replaces its time with 20:15:00.000, so
     * the scroll targets that evening of the day being viewed.
     */
    public void scrollToPrimeTime() {
        Calendar center = getCenterTime();

        if (center == null) {
            return;
        }

        center.set(Calendar.HOUR_OF_DAY, 20);
        center.set(Calendar.MINUTE, 15);
        center.set(Calendar.SECOND, 0);
        center.set(Calendar.MILLISECOND, 0);
        long centerMillis = center.getTimeInMillis();
        long startMillis = getStartMillis();
        scrollToTimeRange(true, centerMillis, startMillis);
    }

    /**
     * Delegates the refresh to the fragment
     */
    public void refresh() {
        host.getFragment().refreshEpgData();
    }

    /**
     * Converts elapsed time to pixels by truncating to whole minutes and multiplying by pixels per
     * minute. Example: 14:30 after a midnight start is 870 minutes, which at 4 px per minute is
     * 3480 px. Returns -1 when the fragment has no activity.
     */
    protected int timeToX(long epgStart, long timeEvent) {
        final FragmentActivity activity = host.getFragment().getActivity();
        if (activity == null) {
            return -1;
        }
        int delta = (int) ((timeEvent - epgStart) / 1000.0f / 60.0f);
        return (int) delta * activity.getResources().getDimensionPixelSize(R.dimen.epg_duration_multiplier);
    }

    protected void scrollToTimeRange(boolean smoothScroll, long center, long epgStart) {
        int offset = timeToX(epgStart, center);
        // Centering shifts the target half a view width to the left, so 3480 in a 1080 px view
        // becomes 2940; targets within the first half-width clamp to 0.
        offset = centerOffset(offset);
        if (-1 != offset) {
            // Time-based scrolls pass emitEvent false, so the host is not notified.
            scrollToOffset(offset, smoothScroll, false);
        }
    }

    protected void scrollHorizontally(final int offset, final boolean smoothScroll, final HorizontalScrollView scrollView, final boolean emitEvent) {
        // Posting defers the scroll to the view's message queue, behind layout work already
        // queued. With emitEvent set, the host receives the requested offset at once, even while a
        // smooth scroll is still animating.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (smoothScroll) {
                    scrollView.smoothScrollTo(offset, (int) scrollView.getY());
                } else {
                    scrollView.scrollTo(offset, (int) scrollView.getY());
                }
                if (emitEvent) {
                    EpgTimeScroller.this.host.onScrolled(offset, (int) scrollView.getY(), 0, 0);
                }
            }
        });
    }

    protected void positionProgram(int offset, EpgItemView item) {
        // Sets the item's absolute X within its parent; no unit conversion is done here.
        item.setX(offset);
    }


    private List<Date> loadDayDates() {
        // Only the keys of the cached map are read, as day strings. Keys that fail to parse as
        // yyyy-MM-dd are skipped, and a null map yields an empty list.
        final HashMap<String, HashMap<String, EpgCache.ChannelDay>> epgData = EpgCache.getInstance((MegaApplication) host.getFragment().getActivity().getApplication()).getEpgData(null);
        final List<Date> result = new ArrayList<Date>();
        if (null != epgData) {
            for (String dayString : epgData.keySet()) {
                Date parsedDay = DateFormatUtils.parseDate(dayString, "yyyy-MM-dd");
                if (null != parsedDay) {
                    result.add(parsedDay);
                }
            }
        }

        return result;

    }

    private int centerOffset(final int offset) {
        int buffer;
        final View fragmentView = host.getFragment().getView();

        if (fragmentView == null) {
            buffer = offset;
        } else {
            final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.epg_overview_horizontal_scrollview);
            // Without a fragment view the offset is returned unchanged.
            buffer = offset - (int) ((float) scrollView.getWidth() / 2.0f);
            buffer = buffer < 0 ? 0 : buffer;
        }
        return buffer;
    }

    private void scrollToOffset(int offset, boolean smoothScroll, boolean emitEvent) {
        final View fragmentView = host.getFragment().getView();
        if (fragmentView != null) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.epg_overview_horizontal_scrollview);
            scrollHorizontally(offset, smoothScroll, scrollView, emitEvent);
        }
    }
}
