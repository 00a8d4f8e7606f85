/*
 * Jackson-mapped favorite entries from a profile: each item carries a channel reference, a format
 * id, a user id and an app id, and the nested ProfileFavorites wraps the "formats" list with its
 * "count". Items are ordered by format id alone but tested for equality on all four fields. Each
 * level's sanitize decides whether the parsed data is usable.
 */
package de.renmezo.seventv.models.profile;

import android.text.TextUtils;

import java.util.List;

import net.selsavik.android.lib.datadownloading.model.SanitizableModel;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileFavoritesItem extends SanitizableModel implements Comparable<ProfileFavoritesItem> {

    @JsonProperty("channelReference")
    private String channelReference;

    @JsonProperty("formatId")
    private String formatId;

    @JsonProperty("userId")
    private String userId;

    @JsonProperty("appId")
    private String appId;

    /**
     * The accessor names differ from the JSON fields: format maps to formatId, source to
     * channelReference and user to userId.
     */
    public String getFormat() {
        return formatId;
    }

    public void setFormat(String format) {
        this.formatId = format;
    }

    public String getSource() {
        return channelReference;
    }

    public void setSource(String source) {
        this.channelReference = source;
    }

    public String getUser() {
        return userId;
    }

    public void setUser(String user) {
        this.userId = user;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Orders only by formatId, so two items with the same format but different users or channels
     * compare as 0 while equals returns false; formatId must be non-null on both items, which
     * sanitize ensures for accepted items.
     */
    @Override
    public int compareTo(ProfileFavoritesItem item) {
        return this.formatId.compareTo(item.formatId);
    }

    /**
     * Combines the four fields in the same order that equals checks them, counting null as 0, so
     * equal items always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appId == null) ? 0 : appId.hashCode());
        result = prime * result + ((channelReference == null) ? 0 : channelReference.hashCode());
        result = prime * result + ((formatId == null) ? 0 : formatId.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProfileFavoritesItem other = (ProfileFavoritesItem) obj;
        if (appId == null) {
            if (other.appId != null)
                return false;
        } else if (!appId.equals(other.appId))
            return false;
        if (channelReference == null) {
            if (other.channelReference != null)
                return false;
        } else if (!channelReference.equals(other.channelReference))
            return false;
        if (formatId == null) {
            if (other.formatId != null)
                return false;
        } else if (!formatId.equals(other.formatId))
            return false;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

    /**
     * appId is not required; an item missing its format, user or channel reference is rejected.
     */
    @Override
    public boolean sanitize() {
        if (TextUtils.isEmpty(formatId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelReference))
            return false;

        return true;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProfileFavorites extends SanitizableModel {

        @JsonProperty("formats")
        private List<ProfileFavoritesItem> favoriteItems;

        @JsonProperty("count")
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<ProfileFavoritesItem> getFavoriteItems() {
            return favoriteItems;
        }

        public void setFavoriteItems(List<ProfileFavoritesItem> favoriteItems) {
            this.favoriteItems = favoriteItems;
        }

        /**
         * Only a null list is rejected; an empty list passes, and count is not checked against the
         * list size.
         */
        @Override
        public boolean sanitize() {
            if(favoriteItems == null)
                return false;

            return true;
        }
    }
}
