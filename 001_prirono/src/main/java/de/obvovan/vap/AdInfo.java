/*
 * Collects everything gathered for one ad: tracking URL lists, media files, click-through and
 * error URLs, break position, format and ad id, plus a set recording which tracking events have
 * fired. Adders prepend, so each list reads newest first, and the getters hand out read-only
 * views. URLs for a tracking event arrive in two steps: setTrackingEvent picks the current event,
 * then addTrackingUrl files URLs under it. toString renders the whole state as indented text.
 */
package de.obvovan.vap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents one advertising to be played in a video.
 */
public class AdInfo {
    private List<String> videoClicks = new ArrayList<String>();
    private List<String> impressions = new ArrayList<String>();
    private Map<TrackingEvent, List<String>> eventUrls = new HashMap<TrackingEvent, List<String>>();
    private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    private String clickThrough;
    private String errorUrl;
    private AdBreakType position;
    private AdFormat apiType;
    private String adId;

    /**
     * Events already reported; markFired and hasFired let a caller check before reporting an event
     * again.
     */
    private Set<TrackingEvent> firedEvents = new HashSet<TrackingEvent>();

    /**
     * Target of addTrackingUrl; it stays null until setTrackingEvent is called, and while it is
     * null such URLs are dropped.
     */
    private TrackingEvent currentEvent;
    
    private boolean flagged = false;

    public void markFired(TrackingEvent event) {
        firedEvents.add(event);
    }
    
    public boolean hasFired(TrackingEvent event) {
        return firedEvents.contains(event);
    }

    public String getClickThrough() {
        return clickThrough;
    }
    
    public void setClickThroughUrl(String url) {
        clickThrough = url;
    }
    
    public String getErrorUrl() {
        return errorUrl;
    }
    
    /**
     * Holds a single URL, so each call replaces the previous one rather than adding to a list.
     */
    public void addErrorUrl(String url) {
        errorUrl = url;
    }
    public List<String> getVideoClicks() {
        return Collections.unmodifiableList(videoClicks);
    }
    
    /**
     * Empty strings are skipped, and url must not be null because equals is called on it.
     * Inserting at index 0 reverses the order: adding a then b yields [b, a].
     */
    public void addClickTrackingUrl(String url) {
        if (!url.equals(""))
        	videoClicks.add(0, url);
    }
    
    public List<String> getImpressions() {
        return Collections.unmodifiableList(impressions);
    }
    
    public void addImpressionUrl(String url) {
    	if (!url.equals(""))
    		impressions.add(0, url);
    }

    /**
     * This is an unmodifiable view, so later adds still show through it but callers cannot change
     * the map.
     */
    public Map<TrackingEvent, List<String>> getEventUrls() {
        return Collections.unmodifiableMap(eventUrls);
    }

    public void addEventUrl(TrackingEvent event, String url) {
    	if (!url.equals("")) {
	        // The list for an event is created on its first non-empty URL, so events without URLs
	        // have no key.
	        if (!eventUrls.containsKey(event)) {
	            eventUrls.put(event, new ArrayList<String>());
	        }
	        List<String> list = eventUrls.get(event);
	        
	        list.add(0, url);
    	}
    }
    
    public void addTrackingUrl(String url) {
        if (currentEvent != null) {
            addEventUrl(currentEvent, url);
        }
    }

    public List<MediaFile> getMediaFiles() {
        return Collections.unmodifiableList(mediaFiles);
    }
    
    /**
     * Also prepends, so media files read newest first.
     */
    public void addMediaFile(MediaFile file) {
        mediaFiles.add(0, file);
    }

    public void setTrackingEvent(TrackingEvent e) {
        currentEvent = e;
    }

    public enum TrackingEvent {
        // time tracking
        Start,
        Midpoint,
        FirstQ,
        ThirdQ,
        Complete,

        // action tracking
        Mute,
        Fullscreen,
        Unmute,
        Pause,
        Close,
    }
    
    public void setType(AdBreakType position) {
        this.position = position;
    }
    
    public AdFormat getFormat() {
        return apiType;
    }
    public void setFormat(AdFormat type) {
        apiType = type;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // position must be set through setType first, because toString is called on it directly.
        sb.append(position.toString()).append('\n');
        sb.append("Error url: ").append("\n\t").append(errorUrl).append('\n');
        sb.append("Click through: ").append("\n\t").append(clickThrough).append('\n');
        sb.append("Impressions:\n");
        if (impressions != null) {
            for (String imp : impressions) {
                sb.append('\t').append(imp).append('\n');
            }
        }
        sb.append("Time tracking events:\n");
        for (Map.Entry<TrackingEvent, List<String>> e : eventUrls.entrySet()) {
            sb.append("\tEvent ").append(e.getKey().toString()).append('\n');
            if (e != null && e.getValue() != null) {
                for (String url : e.getValue()) {
                    sb.append("\t\t").append(url).append('\n');
                }
            }
        }
        sb.append("Video clicks:\n");
        if (videoClicks != null) {
	        for (String url : videoClicks) {
	            sb.append('\t').append(url).append('\n');
	        }
        }
        sb.append("Media files:\n");
        if (mediaFiles != null) {
	        for (MediaFile file : mediaFiles) {
	            sb.append('\t').append(file.getType()).append(" - ").append(file.getUri()).append('\n');
	        }
        }
        
        return sb.toString();
    }

	public String getAdId() {
		return adId;
	}

	public void setAdSystem(String adId) {
		this.adId = adId;
	}
	
}
