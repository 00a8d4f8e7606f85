/*
 * Base type for the screen items read from JSON. Jackson reads the "type" property and picks the
 * subclass mapped to that name in the table above. When the name is missing or not listed, it
 * falls back to a plain ScreenObject. Two names, "page" and "format_page", both produce Page. This
 * class parcels no fields of its own, so its state goes through Screen. Subclasses such as
 * VideoInfo and VideoCommentPage write their own fields after the inherited ones, in the same
 * order in their Parcel constructor and in writeToParcel.
 */
package de.renmezo.seventv.models;

import android.os.Parcel;
import android.os.Parcelable;

import de.renmezo.seventv.models.epg.EPGDay;
import de.renmezo.seventv.models.sushibar.SushiBar;
import de.renmezo.seventv.models.sushibar.SushiBarBookmarks;
import de.renmezo.seventv.models.sushibar.SushiBarCitylights;
import de.renmezo.seventv.models.sushibar.SushiBarFavorites;
import de.renmezo.seventv.models.sushibar.SushiBarFavoritesVideos;
import de.renmezo.seventv.models.sushibar.SushiBarSearch;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.models.videoitem.VideoItemDateNoLabel;
import de.renmezo.seventv.models.videoitem.VideoItemFormat;
import de.renmezo.seventv.models.videoitem.VideoItemFormatNoLabel;
import de.renmezo.seventv.models.videoitem.VideoItemLarge;
import de.renmezo.seventv.models.videoitem.VideoItemLive;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * data representation of the generic "ScreenObject"; the concrete subtype is chosen by the "type" property
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes(value = {
        @JsonSubTypes.Type(name = "epg_day", value = EPGDay.class),
        @JsonSubTypes.Type(name = "home_header_item", value = HomeHeaderItem.class),
        @JsonSubTypes.Type(name = "home_header_format_item", value = HomeHeaderItemFormat.class),
        @JsonSubTypes.Type(name = "format_item", value = FormatItem.class),
        @JsonSubTypes.Type(name = "format_item_large", value = FormatItemLarge.class),
        @JsonSubTypes.Type(name = "format_teaser_header_item", value = FormatTeaserHeaderItem.class),
        @JsonSubTypes.Type(name = "grid_page", value = GridPage.class),
        @JsonSubTypes.Type(name = "video_grid_page", value = VideoGridPage.class),
        @JsonSubTypes.Type(name = "profile_favorite_page", value = GridPageFavs.class),
        @JsonSubTypes.Type(name = "page", value = Page.class),
        @JsonSubTypes.Type(name = "PageWheel", value = PageWheel.class),
        @JsonSubTypes.Type(name = "recommendation_item_list", value = RecommendationItemList.class),
        @JsonSubTypes.Type(name = "sushi_bar", value = SushiBar.class),
        @JsonSubTypes.Type(name = "sushi_bar_search", value = SushiBarSearch.class),
        @JsonSubTypes.Type(name = "videos_of_favorites_sushi_bar", value = SushiBarFavoritesVideos.class),
        @JsonSubTypes.Type(name = "bookmark_sushi_bar", value = SushiBarBookmarks.class),
        @JsonSubTypes.Type(name = "favorites_sushi_bar", value = SushiBarFavorites.class),
        @JsonSubTypes.Type(name = "vertical_item_list", value = BatchVerticalItemList.class),
        @JsonSubTypes.Type(name = "item_list", value = BatchItemList.class),
        @JsonSubTypes.Type(name = "VerticalItemList", value = VerticalItemList.class),
        @JsonSubTypes.Type(name = "VideoPlayer", value = VideoPlayer.class),
        @JsonSubTypes.Type(name = "VideoCommentPage", value = VideoCommentPage.class),
        @JsonSubTypes.Type(name = "VideoInfoPage", value = VideoInfoPage.class),
        @JsonSubTypes.Type(name = "video_info", value = VideoInfo.class),
        @JsonSubTypes.Type(name = "format_info", value = FormatInfo.class),
        @JsonSubTypes.Type(name = "video_item_date", value = VideoItemDate.class),
        @JsonSubTypes.Type(name = "video_item", value = VideoItem.class),
        @JsonSubTypes.Type(name = "video_item_large", value = VideoItemLarge.class),
        @JsonSubTypes.Type(name = "video_item_date_no_label", value = VideoItemDateNoLabel.class),
        @JsonSubTypes.Type(name = "video_item_format_no_label", value = VideoItemFormatNoLabel.class),
        @JsonSubTypes.Type(name = "video_item_format", value = VideoItemFormat.class),
        @JsonSubTypes.Type(name = "live_video_item", value = VideoItemLive.class),
        @JsonSubTypes.Type(name = "format_item_home", value = FormatItemHome.class),
        @JsonSubTypes.Type(name = "home_header", value = HomeHeader.class),
        @JsonSubTypes.Type(name = "format_page", value = Page.class),
        @JsonSubTypes.Type(name = "citylights_grid", value = CitylightsGrid.class),
        @JsonSubTypes.Type(name = "citylight_item", value = CitylightsGridItem.class),
        @JsonSubTypes.Type(name = "citylights_sushi_bar", value = SushiBarCitylights.class)
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, defaultImpl = ScreenObject.class, property = "type")
public class ScreenObject extends Screen {

    // Android finds this static field by name when it unparcels an object. It always rebuilds a
    // plain ScreenObject, so subclasses declare their own CREATOR to come back as their own type.
    public static final ScreenObjectCreator CREATOR = new ScreenObjectCreator();

    // getClass() gives the runtime class. A subclass built through its no-arg constructor
    // implicitly calls this one and records its own simple name, so a VideoInfo gets type
    // "VideoInfo". VideoInfoPage finds its children by comparing against these names.
    public ScreenObject() {
        setType(this.getClass().getSimpleName());
    }

    // Restores only the state Screen wrote. It must stay in step with writeToParcel, which adds
    // nothing at this level.
    public ScreenObject(Parcel in) {
        super(in);
    }

    // The base object always passes. VideoInfo, VideoCommentPage and VideoMetadata replace this
    // with field checks.
    @Override
    public boolean sanitize() {
        return true;
    }

    // Writes nothing beyond Screen's data, so the Parcel constructor reads nothing extra.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    // newArray only allocates an array of the given length filled with nulls.
    public static class ScreenObjectCreator implements Parcelable.Creator<ScreenObject> {
        @Override
        public ScreenObject createFromParcel(Parcel source) {
            return new ScreenObject(source);
        }

        @Override
        public ScreenObject[] newArray(int size) {
            return new ScreenObject[size];
        }
    }

}
