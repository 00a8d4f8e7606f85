/*
 * Jackson model for shows recorded in a profile: each ProfileShowItem holds a show id, a
 * timestamp, an app id and a textual "activity_position", and ProfileShowIdList wraps the
 * "entries" list. An item needs only its show id, and the list level accepts any non-null list,
 * empty included.
 */
package de.renmezo.seventv.models.profile;

import android.text.TextUtils;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileShowItem extends SanitizableModel {

    @JsonProperty("showId")
    private String showId;

    /**
     * Kept as the raw string from the JSON; no parsing is done here.
     */
    @JsonProperty("timestamp")
    private String timestamp;

    @JsonProperty("appId")
    private String appId;

    @JsonProperty("activity_position")
    private String position;

    public String getAppId() {
        return appId;
    }

    public String getShowId() {

        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getTimestamp() {

        return timestamp;
    }

    @Override
    public boolean sanitize() {
        if(TextUtils.isEmpty(showId))
            return false;

        return true;
    }

    /**
     * Returns -1 as a sentinel for no usable position: empty text, unparsable text (which is
     * logged) and any value at or below zero all map to -1, so "12.5" gives 12.5 while "0", "-3"
     * and "abc" give -1.
     */
    public float getActivityPositionAsFloat() {

        float p = -1;
        if(!TextUtils.isEmpty(position)){
            try {
                p = Float.parseFloat(position);
                if(p <= 0){
                    p = -1;
                }
            } catch (NumberFormatException e){
                DebugingUtils.e(getClass().getSimpleName(), "NumberFormatException while parsing position=" + position);
            }
        }

        return p;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProfileShowIdList extends SanitizableModel {

        @JsonProperty("entries")
        private List<ProfileShowItem> showItems;

        public List<ProfileShowItem> getShowItems() {
            return showItems;
        }

        public void setShowItems(List<ProfileShowItem> showItems) {
            this.showItems = showItems;
        }

        @Override
        public boolean sanitize() {
            if(showItems == null)
                return false;
            return true;
        }
    }
}
