/*
 * Maps type strings from screen models to the composer that builds the matching fragment. Screens
 * are looked up by their type in one table, and screen objects in a second table keyed by the
 * model class names from ItemTypeNames. Composers come in three unrelated kinds (ScreenFactory,
 * ScreenFactoryBase, BaseScreenFactory), so each lookup finds the kind with instanceof and calls
 * that kind's single method. One shared instance holds both tables, which are filled once in the
 * constructor.
 */
package de.renmezo.seventv.screens.composers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.citylights.CitylightsItemScreenFactory;
import de.renmezo.seventv.citylights.CitylightsScreenFactory;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.epg.EpgFragmentFactory;
import de.renmezo.seventv.format.batch.BatchHorizontalFactory;
import de.renmezo.seventv.format.batch.BatchScreenResolver;
import de.renmezo.seventv.format.batch.BatchScreenResolverAlt;
import de.renmezo.seventv.format.batch.BatchVerticalFactory;
import de.renmezo.seventv.format.batch.ItemListener;
import de.renmezo.seventv.format.batch.VideoItemBatchAdapter;
import de.renmezo.seventv.format.FormatFragmentFactory;
import de.renmezo.seventv.format.FormatScreenFactory;
import de.renmezo.seventv.format.FormatTransitionFactory;
import de.renmezo.seventv.homeheader.HomeHeaderScreenFactory;
import de.renmezo.seventv.homeheader.HomeScreenFactory;
import de.renmezo.seventv.homeheader.HomeTransitionFactory;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.ScreenFragmentFactory;
import de.renmezo.seventv.screens.PageScreenFactory;
import de.renmezo.seventv.screens.b.PageWheelScreenFactory;
import de.renmezo.seventv.screens.b.ScreenObjectFactory;
import de.renmezo.seventv.search.SearchScreenFactory;
import de.renmezo.seventv.user.content.ContentScreenFactory;
import de.renmezo.seventv.videodetail.VideoDetailScreenFactory;

import java.util.HashMap;
import java.util.List;

public class AdapterFactory implements ItemTypeNames{
    private Context context;

    private static AdapterFactory instance;

    private HashMap<String, ScreenFactory> screenComposers;

    private HashMap<String, ComposerBase> objectComposers;

    public static synchronized AdapterFactory getInstance(Context context){
        if(instance == null){
            instance = new AdapterFactory(context);
        }
        // The tables are built once, with the first context. Each later call with a different
        // context replaces the stored one, so adapters created afterwards use the most recent
        // caller's context.
        if(instance.context == null || instance.context != context){
            instance.context = context;
        }

        return instance;
    }

    private AdapterFactory(Context context){
        this.context = context;
        registerScreenComposers();
        registerObjectComposers();
    }

    public BaseScreenModelFragment composeScreen(Screen screen){
        BaseScreenModelFragment result = null;
        // A null screen, an empty type and an unregistered type all give null, which callers must
        // handle.
        if(screen != null && !TextUtils.isEmpty(screen.getType())){
            ScreenFactory composer = screenComposers.get(screen.getType());
            result = composer == null ? null : composer.compose(screen);
        }
        return result;
    }

    /**
     * The composer kinds are tried in order. A ScreenFactory gets only the object, and a
     * ScreenFactoryBase also gets the parent screen. A BaseScreenFactory is used only when
     * useDefaultFactory is true, and always at position 0; when it is false, such a composer
     * yields null.
     */
    public BaseScreenModelFragment composeObject(ScreenObject screenObject, Screen parentScreen, boolean useDefaultFactory){
        BaseScreenModelFragment result = null;
        if(screenObject != null && !TextUtils.isEmpty(screenObject.getType())){
            ComposerBase composer = objectComposers.get(screenObject.getType());
            result = composer == null ? null :
                                      composer instanceof ScreenFactory ? ((ScreenFactory)composer).compose(screenObject) :
                                      composer instanceof ScreenFactoryBase ? ((ScreenFactoryBase)composer).composeWith(screenObject, parentScreen) :
                                      (useDefaultFactory && (composer instanceof BaseScreenFactory)) ? ((BaseScreenFactory)composer).composeAt(screenObject, 0, parentScreen) :
                                      null;
        }
        return result;
    }

    public BaseScreenModelFragment composeObjectAt(ScreenObject screenObject, Screen parentScreen, int pos){
        BaseScreenModelFragment result = null;
        // A negative position returns null without a lookup. Unlike composeObject, an empty or
        // null type is not rejected here: it finds no composer and ends in the error log.
        if(screenObject != null && pos >= 0){
            ComposerBase composer = objectComposers.get(screenObject.getType());
            // BaseScreenFactory is tried first here and gets the real position; the other kinds
            // ignore pos.
            if(composer instanceof BaseScreenFactory){
                result = ((BaseScreenFactory)composer).composeAt(screenObject, pos, parentScreen);
            }else if(composer instanceof ScreenFactory){
                result = ((ScreenFactory)composer).compose(screenObject);
            }else if(composer instanceof ScreenFactoryBase){
                result = ((ScreenFactoryBase)composer).composeWith(screenObject, parentScreen);
            }else{
                DebugingUtils.e(this, "No valid Composer found for type " + screenObject.getType() + " title " + screenObject.getTitle());
            }
        }
        return result;
    }

    public BaseAdapter createBatchAdapter(List<ScreenObject> items, String viewListType, ItemListener itemListener, int pos, Screen parentScreen){
        BaseAdapter adapter = null;
        // Gives null for a null, empty or non-video list; otherwise the adapter is built with the
        // current context.
        if(items != null && !items.isEmpty() && containsVideoItems(items)){
            adapter = new VideoItemBatchAdapter(context, items, viewListType, itemListener, pos, parentScreen);
        }
        return adapter;
    }

    // only the first item decides the list's kind
    protected boolean containsVideoItems(List<ScreenObject> items){
        boolean result = false;
        // Example: a list of a FormatItem followed by any other object counts as video, while
        // another object followed by a VideoItem does not.
        if(items.size() > 0){
            ScreenObject item = items.get(0);
            result = item instanceof VideoItem || item instanceof FormatItem;
        }
        return result;
    }

    private void registerScreenComposers(){
        screenComposers = new HashMap<>();
        // the application's own composers come first; the defaults below replace entries with the same key
        ((MegaApplication) context.getApplicationContext()).createHelper().registerScreens(screenComposers);
        screenComposers.put("FormatGrid", new FormatScreenFactory());
        screenComposers.put("Page", new PageScreenFactory());
        screenComposers.put("VideoDetailPage", new VideoDetailScreenFactory());
        screenComposers.put("EPGOverview", new EpgFragmentFactory());
        screenComposers.put("favs", new ScreenFragmentFactory());
        screenComposers.put("history", new ContentScreenFactory());
        screenComposers.put("watchlater", new ContentScreenFactory());
        screenComposers.put("Search", new SearchScreenFactory());
        screenComposers.put("home", new HomeScreenFactory());
        // "Page" and "format_page" resolve to separate PageScreenFactory instances, just as
        // "history" and "watchlater" each get their own ContentScreenFactory.
        screenComposers.put("format_page", new PageScreenFactory());
    }

    private void registerObjectComposers(){
        objectComposers = new HashMap<>();
        // Keys are the simple class names of the model types, so renaming a model class changes
        // its key.
        objectComposers.put(pageWheelType, new PageWheelScreenFactory());
        // This FormatScreenFactory comes from the screens.b package, not the one imported for the
        // screen table.
        objectComposers.put(videoGridPageType, new de.renmezo.seventv.screens.b.FormatScreenFactory());
        objectComposers.put(gridPageType, new ScreenObjectFactory());
        objectComposers.put(gridPageFavsType, new ScreenObjectFactory());
        objectComposers.put(formatTeaserHeaderType, new FormatTransitionFactory());
        objectComposers.put(batchVerticalItemListType, new BatchVerticalFactory());
        objectComposers.put(batchItemListType, new BatchHorizontalFactory());
        objectComposers.put(recommendationItemListType, new FormatFragmentFactory());
        objectComposers.put(sushiBarType, new BatchScreenResolverAlt());
        objectComposers.put(homeHeaderType, new HomeTransitionFactory());
        objectComposers.put(homeHeaderItemType, new HomeHeaderScreenFactory());
        objectComposers.put(homeHeaderItemFormatType, new HomeHeaderScreenFactory());
        objectComposers.put(sushiBarFavoritesVideosType, new BatchScreenResolverAlt());
        objectComposers.put(sushiBarBookmarksType, new BatchScreenResolverAlt());
        objectComposers.put(sushiBarFavoritesType, new BatchScreenResolverAlt());
        objectComposers.put(sushiBarSearchType, new BatchScreenResolverAlt());
        objectComposers.put(citylightsGridType, new CitylightsScreenFactory());
        objectComposers.put(citylightsGridItemType, new CitylightsItemScreenFactory());
        // Only the citylights sushi bar uses BatchScreenResolver; every other sushi bar type here
        // uses BatchScreenResolverAlt.
        objectComposers.put(sushiBarCitylightsType, new BatchScreenResolver());
        // This key has the same value as sushiBarFavoritesVideosType, so this put replaces that
        // earlier entry with another BatchScreenResolverAlt.
        objectComposers.put(sushiBarFavoritesVideosAltType, new BatchScreenResolverAlt());
    }
}
