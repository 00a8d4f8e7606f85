package de.renmezo.seventv.models;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * The user's EPG reminders from the profile service; each event id is "epg_" plus the EPG event id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Reminders extends SanitizableModel {

    @JsonProperty("entries")
    private List<Reminder> reminders;

    public List<Reminder> getReminders() {
        return reminders;
    }

    @Override
    public boolean sanitize() {
        // Always reported valid. No entry is checked.
        return true;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Reminder {

        @JsonProperty("eventId")
        private String eventId;

        /**
         * Kept as the raw string and never parsed here.
         */
        @JsonProperty("eventStartTime")
        private String eventStartTime;

        public String getEventId() {
            return eventId;
        }
    }
}
