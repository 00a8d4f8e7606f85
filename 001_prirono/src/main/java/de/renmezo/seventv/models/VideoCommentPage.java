/*
 * Holds the comment target of a video page: an item id, a comment URL and a view index. These are
 * read from JSON under snake_case keys and carried through a Parcel after the inherited Screen
 * data.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoCommentPage extends ScreenObject{

    @JsonProperty("comment_item_id")
    private long commentItemId;

    @JsonProperty("comment_url")
    private String commentUrl;

    @JsonProperty("view_index")
    private int viewIndex;

    public static final VideoCommentPageCreator CREATOR = new VideoCommentPageCreator();


    public VideoCommentPage() {
    }

    /**
     * Reads viewIndex, commentUrl and commentItemId in exactly the order writeToParcel writes
     * them. Reordering either side would make the Parcel read back the wrong values.
     */
    public VideoCommentPage(Parcel in) {
        super(in);
        viewIndex = in.readInt();
        commentUrl = in.readString();
        commentItemId = in.readLong();
    }

    public long getCommentItemId() {
        return commentItemId;
    }

    public void setCommentItemId(long commentItemId) {
        this.commentItemId = commentItemId;
    }

    public String getCommentUrl() {
        return commentUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    /**
     * Valid only with an id of at least 1 and a non-empty URL. An id of 0, which is what a missing
     * JSON field leaves, fails. viewIndex is not checked, so any value passes.
     */
    @Override
    public boolean sanitize() {
        return commentItemId >= 1 && !TextUtils.isEmpty(commentUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Screen data goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(viewIndex);
        dest.writeString(commentUrl);
        dest.writeLong(commentItemId);
    }

    public static class VideoCommentPageCreator implements Parcelable.Creator<VideoCommentPage> {

        @Override
        public VideoCommentPage createFromParcel(Parcel source) {
            return new VideoCommentPage(source);
        }

        @Override
        public VideoCommentPage[] newArray(int size) {
            return new VideoCommentPage[size];
        }
    }
}
