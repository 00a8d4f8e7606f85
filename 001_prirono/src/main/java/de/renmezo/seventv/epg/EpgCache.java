/*
 * Fetches the EPG feed of every menu channel that has an EPG link, one request per channel, and
 * merges each channel's days into a two-level map from date string to channel name to ChannelDay.
 * getEpgData starts this load on first use. While the map is empty it returns null and queues the
 * caller's listener, and notifyIfDone calls that listener once the pending-request counter reaches
 * zero. The counters also feed getProgress, and each channel's detail URL is kept for later
 * per-day fetches through fetchData.
 */
package de.renmezo.seventv.epg;

import android.os.Handler;
import android.text.TextUtils;

import de.renmezo.seventv.core.CachingDataFetcher;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.models.epg.EPGChannel;
import de.renmezo.seventv.models.epg.EPGDay;
import de.renmezo.seventv.models.epg.EPGItem;
import de.renmezo.seventv.ui.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.selsavik.android.lib.datadownloading.DataFetcher;
import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Loads the epg json feeds of all menu channels, one request per channel.
 * Provide a map for fast access by date and channel name, maps to the loaded domain model.
 */
public class EpgCache {

    /**
     * Created lazily by getInstance; the application passed by the first caller is kept for all
     * later callers.
     */
    private static EpgCache instance;
    private SimpleDateFormat dateFormat;
    /**
     * Outer key is the date string of each EPGDay from the feed, inner key the menu channel name;
     * filled only in onChannelFetched.
     */
    private HashMap<String, HashMap<String, ChannelDay>> daysByDate = new HashMap<>();
    /**
     * Detail URL per channel name, taken from each fetched EPGChannel; fetchData appends a date to
     * it.
     */
    private HashMap<String, String> detailUrls = new HashMap<>();

    /**
     * Listeners waiting for a load to complete; cleared after they are notified.
     */
    private List<EpgCacheListener> callbacks = new ArrayList<>();

    /**
     * Both counters start at -1, so before any load getProgress computes (-1 - -1) / -1 * 100,
     * which casts to 0.
     */
    private int pendingRequests = -1;
    private int totalRequests = -1;
    private MegaApplication app;
    /**
     * Set while channel requests are in flight so repeated getEpgData calls do not start a second
     * load; reset in notifyIfDone.
     */
    boolean loading = false;

    public static class ChannelDay {
        private String channelName;
        private String date;
        private List<EPGItem> items;

        public ChannelDay(String channelName, String date) {
            this.channelName = channelName;
            this.date = date;
        }

        public List<EPGItem> getItems() {
            return items;
        }

        public void setItems(List<EPGItem> items) {
            this.items = items;
        }
    }

    /**
     * Receives the shared map itself, on the thread whose Looper the Handler in notifyIfDone was
     * bound to.
     */
    public interface EpgCacheListener {
        void onEpgLoaded(HashMap<String, HashMap<String, ChannelDay>> data);
    }

    public EpgCache(MegaApplication app) {
        this.app = app;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized EpgCache getInstance(MegaApplication app) {
        if (instance == null) {
            instance = new EpgCache(app);
        }

        return instance;
    }

    /**
     * Requests the stored detail URL of channelName followed by date and parses the response as
     * EPGItem; the result goes only to the listener and is not merged into this cache.
     */
    public void fetchData(String channelName, String date, FetchListener listener) {
        String detailUrl = detailUrls.get(channelName) + date;

        DataFetcher fetcher = app.getDataFetcher();
        fetcher.fetchData(DownloadParameters.createDownloadParams(fetcher, detailUrl, listener, EPGItem.class, 1000 * 60 * 15));
    }

    /**
     * Returns an empty list rather than null when the channel manager has no menu bar, so callers
     * can iterate directly.
     */
    public List<MenuChannel> getMenuChannels() {
        MenuBar menuBar = ChannelManager.getInstance(app.getBaseContext()).getMenuBar();
        if (menuBar == null) {
            return new ArrayList<>();
        }
        return menuBar.getMenuChannels();
    }

    /**
     * Returns the map once any channel has contributed data. Otherwise it queues the callback,
     * starts loading if no load is running, and returns null, so callers must handle null and wait
     * for onEpgLoaded. A null callback still triggers the load but gets no notification.
     */
    public HashMap<String, HashMap<String, ChannelDay>> getEpgData(EpgCacheListener callback) {

        if (daysByDate == null || daysByDate.isEmpty()) {
            if (callback != null) {
                callbacks.add(callback);
            }
            if (!loading) {
                loadAllChannels();
            }
            return null;
        }
        return daysByDate;
    }

    public HashMap<String, ChannelDay> getDay(String date) {
        HashMap<String, ChannelDay> day = daysByDate == null || daysByDate.isEmpty() ? null : daysByDate.get(date);
        return day;
    }

    /**
     * Returns the first of today's items for the channel whose isNow accepts the current time.
     * Returns null when there is no entry for today, no entry for the channel, or no matching
     * item.
     */
    public EPGItem getCurrentItem(String channelName) {
        HashMap<String, ChannelDay> today = getTodayMap();
        if (today == null || today.isEmpty()) {
            return null;
        }

        ChannelDay channelDay = today.get(channelName);
        if (channelDay == null) {
            return null;
        }

        for (EPGItem item : channelDay.getItems()) {
            if (item.isNow(new Date())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Percentage of finished requests; with 4 requests and 1 pending, (4 - 1) / 4 * 100 gives 75.
     */
    public int getProgress() {
        float c = totalRequests - pendingRequests;
        float t = totalRequests;
        return (int) (c / t * 100);
    }

    public HashMap<String, ChannelDay> getTodayMap() {
        // Looks today up under the device's current date formatted as yyyy-MM-dd.
        String today = dateFormat.format(new Date());
        return daysByDate.get(today);
    }

    /**
     * Walks a copy of the menu channels, requesting the next channel only after the previous
     * response arrives; the responses go to the fetcher and are not merged into this cache.
     */
    public void reloadChannels() {
        List<MenuChannel> channels = new ArrayList<>(getMenuChannels());
        loadNextChannel(channels);
    }

    /**
     * Counts channels whose EPG link is neither null nor empty, which equals the number of
     * requests loadAllChannels sends.
     */
    protected int countChannelsWithEpg() {
        int countAdd = 0;
        for (MenuChannel menuChannel : getMenuChannels()) {
            countAdd += TextUtils.isEmpty(menuChannel.getEpgLink()) ? 0 : 1;
        }
        return countAdd;
    }

    /**
     * Both counters are set to the request count before anything is sent, so the responses can
     * count down to zero.
     */
    private void loadAllChannels() {
        totalRequests = countChannelsWithEpg();
        pendingRequests = countChannelsWithEpg();
        if (!loading) {
            for (final MenuChannel channel : getMenuChannels()) {
                final String channelName = channel.getName();
                String epg = channel.getEpgLink();
                if (TextUtils.isEmpty(epg)) {
                    continue;
                }
                // The literal token in the link is replaced by the device type from DisplayUtils
                // before fetching.
                if (epg.contains("platzhalter")) {
                    epg = epg.replaceAll("platzhalter", DisplayUtils.getInstance(app).getDeviceType());
                }
                final String epgUrl = epg;

                FetchListener fetchListener = new FetchListener() {
                    @Override
                    public void onFetchDataFinished(CommunicationEvent event) {
                        // channelName is captured per loop iteration, so each response is filed
                        // under its own channel.
                        onChannelFetched(channelName, event);

                    }
                };

                CachingDataFetcher fetcher = (CachingDataFetcher) app.getDataFetcher();
                loading = true;
                fetcher.fetchData(DownloadParameters.createDownloadParams(fetcher, epgUrl, fetchListener, EPGChannel.class, 1000 * 60 * 15));
            }
        }
    }

    /**
     * Consumes the list from the front, and each completed fetch calls this again with the shorter
     * list, so requests run strictly one after another. Reaching a channel without an EPG link
     * ends the walk.
     */
    private void loadNextChannel(final List<MenuChannel> remaining) {
        if (remaining.size() == 0) {
            return;
        }
        MenuChannel channel = remaining.remove(0);
        String epgLink = channel.getEpgLink();
        if (TextUtils.isEmpty(epgLink)) {
            return;
        }
        epgLink = DisplayUtils.getInstance(app).replaceUrlPlaceholder(epgLink);
        CachingDataFetcher fetcher = (CachingDataFetcher) app.getDataFetcher();
        fetcher.fetchUnparsedCached(epgLink, new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                loadNextChannel(remaining);
            }
        }, EPGChannel.class);
    }

    private void onChannelFetched(String channelName, CommunicationEvent event) {
        // Decremented first so that failed or empty responses also count toward completion.
        pendingRequests--;
        if (!CommunicationEvent.isUsable(event)) {
            notifyIfDone();
            return;
        }
        EPGChannel channel = (EPGChannel) event.getResult();
        if (channel == null || channel.getEpgDays() == null || channel.getEpgDays().isEmpty()) {
            notifyIfDone();
            return;
        }

        // Stored before the days are merged; a later response for the same channel replaces it.
        detailUrls.put(channelName, channel.getDetailUrl());

        for (EPGDay epgDay : channel.getEpgDays()) {
            String date = epgDay.getDate();
            // The per-date map is created on first use, so all channels share one entry per date.
            HashMap<String, ChannelDay> day = daysByDate.get(date);
            if (day == null) {
                day = new HashMap<>();
                daysByDate.put(date, day);
            }
            ChannelDay channelDay = new ChannelDay(channelName, date);
            channelDay.setItems(epgDay.getEpgItems());
            // A channel arriving again for the same date replaces its earlier ChannelDay.
            day.put(channelName, channelDay);
        }
        notifyIfDone();
    }

    protected void notifyIfDone() {
        if (pendingRequests <= 0) {
            loading = false;
            // Posted through a Handler on the current thread's Looper, so listeners run after this
            // callback returns, on that thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    for (Iterator<EpgCacheListener> iterator = callbacks.iterator(); iterator.hasNext(); ) {
                        iterator.next().onEpgLoaded(daysByDate);
                    }
                    // Cleared after notifying, so each queued listener is called only once; later
                    // getEpgData calls with a non-empty map get it directly.
                    callbacks.clear();
                }
            });
        }
    }
}
