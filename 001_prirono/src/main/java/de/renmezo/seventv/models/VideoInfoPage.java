/*
 * Video detail page whose child screen objects include the video and format info blocks.
 * getVideoInfo and getFormatInfo find them by type name through one linear search over those
 * children. It also carries UI state, an InfoPanelAnimator and a visibility flag. Neither is
 * written to the Parcel, so both are lost when the page is rebuilt from one; only the view index
 * survives.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.ui.InfoPanelAnimator;

import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * data representation of the "VideoInfoPage"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoInfoPage extends ScreenObject implements VideoDetailItem {

    /**
     * These match the simple names that ScreenObject's constructor records for VideoInfo and
     * FormatInfo, and each child's getType() is compared against them.
     */
    private static final String TYPE_VIDEO_INFO = "VideoInfo";
    private static final String TYPE_FORMAT_INFO = "FormatInfo";

    @JsonProperty("view_index")
    private int viewIndex;

    private InfoPanelAnimator animator;

    public boolean isVisible;

    public static final VideoInfoPageCreator CREATOR = new VideoInfoPageCreator();

    public VideoInfoPage() {
    }

    public VideoInfoPage(Parcel in) {
        super(in);
        viewIndex = in.readInt();
    }

    public InfoPanelAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(InfoPanelAnimator animator) {
        this.animator = animator;
    }

    /**
     * Returns null when no child has type "FormatInfo" or when the matching child is not a
     * FormatInfo.
     */
    public FormatInfo getFormatInfo() {
        ScreenObject item = getScreenObjectItem(TYPE_FORMAT_INFO);
        return (item instanceof FormatInfo) ? (FormatInfo) item : null;
    }

    @Override
    public Class<?> getItemType() {
        return VideoInfoPage.class;
    }

    /**
     * Returns null when no child matches. If several children are typed "VideoInfo", the first one
     * in list order is returned.
     */
    public VideoInfo getVideoInfo() {
        return (VideoInfo) getScreenObjectItem(TYPE_VIDEO_INFO);
    }

    public boolean getVisibility() {
        return isVisible;
    }

    public void setVisibility(boolean visibility) {
        this.isVisible = visibility;
    }

    @Override
    public boolean sanitize() {
        return super.sanitize();
    }

    public void setViewIndex(int index) {
        viewIndex = index;
    }

    /**
     * Only viewIndex follows the Screen data, matching the single readInt in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(viewIndex);
    }

    /**
     * Scans in list order and returns the first child whose type equals itemType. A null or empty
     * list, or no match, yields null. itemType must be non-null because equals is called on it.
     */
    private ScreenObject getScreenObjectItem(String itemType) {
        final List<ScreenObject> items = getScreenObjects();
        if (items != null && !items.isEmpty()) {
            Iterator<ScreenObject> iterator = items.iterator();
            while (iterator.hasNext()) {
                ScreenObject item = iterator.next();
                if (itemType.equals(item.getType())) {
                    return item;
                }
            }
        }
        return null;
    }

    public static class VideoInfoPageCreator implements Parcelable.Creator<VideoInfoPage> {

        @Override
        public VideoInfoPage createFromParcel(Parcel source) {
            return new VideoInfoPage(source);
        }

        @Override
        public VideoInfoPage[] newArray(int size) {
            return new VideoInfoPage[size];
        }
    }
}
