/*
 * Type keys for screen objects, each the simple name of a model class. AdapterFactory implements
 * this interface so it can use them directly as keys of its object-composer table. As interface
 * fields they are implicitly public, static and final, and are computed once when the interface is
 * initialised.
 */
package de.renmezo.seventv.screens.composers;

import de.renmezo.seventv.models.BatchItemList;
import de.renmezo.seventv.models.BatchVerticalItemList;
import de.renmezo.seventv.models.CitylightsGrid;
import de.renmezo.seventv.models.CitylightsGridItem;
import de.renmezo.seventv.models.FormatTeaserHeaderItem;
import de.renmezo.seventv.models.GridPage;
import de.renmezo.seventv.models.GridPageFavs;
import de.renmezo.seventv.models.HomeHeader;
import de.renmezo.seventv.models.HomeHeaderItem;
import de.renmezo.seventv.models.HomeHeaderItemFormat;
import de.renmezo.seventv.models.PageWheel;
import de.renmezo.seventv.models.RecommendationItemList;
import de.renmezo.seventv.models.VideoCommentPage;
import de.renmezo.seventv.models.VideoGridPage;
import de.renmezo.seventv.models.VideoInfoPage;
import de.renmezo.seventv.models.sushibar.SushiBar;
import de.renmezo.seventv.models.sushibar.SushiBarBookmarks;
import de.renmezo.seventv.models.sushibar.SushiBarCitylights;
import de.renmezo.seventv.models.sushibar.SushiBarFavorites;
import de.renmezo.seventv.models.sushibar.SushiBarFavoritesVideos;
import de.renmezo.seventv.models.sushibar.SushiBarSearch;

public interface ItemTypeNames{

    /**
     * getSimpleName drops the package, so two model classes with the same simple name in different
     * packages would give the same key.
     */
    String pageWheelType = PageWheel.class.getSimpleName();
    String gridPageType = GridPage.class.getSimpleName();

    String videoGridPageType = VideoGridPage.class.getSimpleName();

    String gridPageFavsType = GridPageFavs.class.getSimpleName();

    /**
     * The key keeps the class's Item suffix: it is FormatTeaserHeaderItem.
     */
    String formatTeaserHeaderType = FormatTeaserHeaderItem.class.getSimpleName();

    String batchVerticalItemListType = BatchVerticalItemList.class.getSimpleName();

    String batchItemListType = BatchItemList.class.getSimpleName();

    String sushiBarType = SushiBar.class.getSimpleName();

    String recommendationItemListType = RecommendationItemList.class.getSimpleName();

    String videoCommentPageType = VideoCommentPage.class.getSimpleName();
    String videoInfoPageType = VideoInfoPage.class.getSimpleName();

    /**
     * These are three distinct keys, but AdapterFactory maps the last two to the same composer
     * class.
     */
    String homeHeaderType = HomeHeader.class.getSimpleName();
    String homeHeaderItemType = HomeHeaderItem.class.getSimpleName();
    String homeHeaderItemFormatType = HomeHeaderItemFormat.class.getSimpleName();

    String sushiBarFavoritesVideosType = SushiBarFavoritesVideos.class.getSimpleName();
    /**
     * Same value as sushiBarFavoritesVideosType, since both read SushiBarFavoritesVideos; a map
     * entry under one is also the entry under the other.
     */
    String sushiBarFavoritesVideosAltType = SushiBarFavoritesVideos.class.getSimpleName();

    String sushiBarBookmarksType = SushiBarBookmarks.class.getSimpleName();
    String sushiBarFavoritesType = SushiBarFavorites.class.getSimpleName();

    String sushiBarSearchType = SushiBarSearch.class.getSimpleName();

    /**
     * Example: citylightsGridType is "CitylightsGrid", the class name exactly, case included.
     */
    String citylightsGridType = CitylightsGrid.class.getSimpleName();
    String citylightsGridItemType = CitylightsGridItem.class.getSimpleName();
    String sushiBarCitylightsType = SushiBarCitylights.class.getSimpleName();
}
