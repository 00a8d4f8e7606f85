/*
 * Drives favorite toggles on format items and loads favorite details. Profile favorites and
 * add/delete requests go through UserManager's favorites delegate; detail and video-item requests
 * go through the application's data fetcher. A click is routed by user status, network state and
 * the image view's tag, and the view stays disabled while its request runs. When the result
 * arrives, the icon, tag and label are updated and a toast is shown. Static state shared by all
 * instances (cached details, a loading flag and waiting listeners) lets details load once per
 * favorites set, and a position-0 change event clears it.
 */
package de.renmezo.seventv.user;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.core.AppComponent;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.models.Configuration;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.profile.ProfileFavoritesItem;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.utils.NetworkUtils;

public class FavoritesLoader {
    /**
     * Null only for the instance registered in the static block; fetchVideoItems and
     * updateFavoriteState do nothing without it.
     */
    private Context context;

    /**
     * Listeners waiting for the details request in flight; notifyDetailsFetched serves and clears
     * them, and onEvent replaces the list.
     */
    private static ArrayList<FetchListener> pendingCallbacks = new ArrayList<>();
    /**
     * Last details result, handed to later callers while details for the current favorites count
     * as fetched.
     */
    private static CommunicationEvent cachedDetails;
    /**
     * True from the moment a details request is sent until its result arrives or onEvent resets
     * it.
     */
    private static boolean detailsLoading = false;

    /**
     * One loader without a context is registered on the default EventBus, so that onEvent can
     * reset the shared details state without the bus keeping each loader and its context.
     */
    static {
        EventBus.getDefault().register(new FavoritesLoader(null));
    }

    public FavoritesLoader(Context context) {
        this.context = context;
    }

    /**
     * Without a context nothing is fetched and the listener is never called. The URL is built from
     * the favorites' format ids.
     */
    public void fetchVideoItems(List<ProfileFavoritesItem> items, final FetchListener listener) {
        if(context != null) {
            ((MegaApplication)context.getApplicationContext()).getDataFetcher().fetchData(buildVideoItemsUrl(items), new FetchListener() {
                @Override
                public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                    if(listener != null) {
                        listener.onFetchDataFinished(communicationEvent);
                    }
                }
            }, VideoItemDate.VideoDateItems.class);
        }
    }

    /**
     * Clicks are passed on to onFavoriteClicked with the same arguments; a null favoriteView
     * leaves nothing bound.
     */
    public void bindClickListener(final View favoriteView, final ImageView imageView, final TextView textView,
                                  final int onResId, final int offResId, final FormatItem item, final UserCallbacks callbacks, final FavoriteRemovedCallback removedCallback) {
        if( favoriteView != null ) {
            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFavoriteClicked(favoriteView, imageView, textView, onResId, offResId, item, callbacks, removedCallback);
                }
            });
        }
    }

    /**
     * onResId is the label shown in the not-favorite state and offResId the one shown in the
     * favorite state. A disabled user always gets the not-favorite state, while an enabled user
     * with neither view given gets no change.
     */
    public void updateFavoriteState(final View favoriteView, ImageView imageView, TextView textView,
                                    final int onResId, final int offResId, final FormatItem item) {
        if(context != null && item != null) {
            if (!UserManager.getInstance().isEnabled()) {
                showNotFavorite(imageView, textView, onResId);
            } else if (textView != null || imageView != null) {
                if (isFormatFavorite(item)) {
                    showFavorite(imageView, textView, offResId);
                } else {
                    showNotFavorite(imageView, textView, onResId);
                }
            }
        }
    }

    /**
     * The off tag written here is what isFavoriteTagSet later reads to choose between add and
     * delete.
     */
    protected void showNotFavorite(ImageView imageView, TextView textView, int onResId) {
        resetFavoriteView(imageView);
        if(imageView != null) {
            imageView.setTag(context.getResources().getString(R.string.favorite_tag_off));
        }
        if( textView!=null ) {
            textView.setText(context.getResources().getString(onResId));
            textView.setSelected(false);
        }
    }

    /**
     * Sets the on tag and icon state, then shows offResId on the text view in the selected state.
     */
    protected void showFavorite(ImageView imageView, TextView textView, int offResId) {
        setFavoriteOn(imageView);
        imageView.setTag(context.getResources().getString(R.string.favorite_tag_on));
        if( textView != null ) {
            textView.setText(context.getResources().getString(offResId));
            textView.setSelected(true);
        }
    }

    /**
     * Compares the item's format id with each favorite's format, skipping favorites whose format
     * is empty. Returns false while the delegate has no favorites loaded.
     */
    public boolean isFormatFavorite(FormatItem item) {
        ProfileFavoritesItem.ProfileFavorites profileFavorites = UserManager.getInstance().getFavoritesDelegate().getProfileFavorites();
        if (profileFavorites == null || profileFavorites.getFavoriteItems() == null) {
            return false;
        }
        for (ProfileFavoritesItem f : profileFavorites.getFavoriteItems()) {
            if (TextUtils.isEmpty(f.getFormat())) {
                continue;
            }
            if (f.getFormat().equals(item.getFormatId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: favorites with formats 5 and 7 give "5,7".
     */
    private String joinFormatIds(List<ProfileFavoritesItem> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            builder.append(items.get(i).getFormat());
            if (i != items.size() - 1) {
                builder.append(","); //comma separated ids
            }
        }
        return builder.toString();
    }

    /**
     * After placeholder replacement, the URL resource is filled with the content API version, then
     * the comma-joined format ids.
     */
    private String buildFavoriteDetailsUrl(List<ProfileFavoritesItem> items) {
        String url = DisplayUtils.getInstance(context).replaceUrlPlaceholder(context.getString(R.string.favorite_format_items_url));
        return String.format(url, getContentApiVersion(), joinFormatIds(items));
    }

    /**
     * Returns an empty string when no Configuration is available.
     */
    protected String getContentApiVersion() {
        Configuration config = AppComponent.getInstance().getConfiguration();
        return config != null ? config.getContentApiVersion() : "";
    }

    private String buildVideoItemsUrl(List<ProfileFavoritesItem> items) {
        String url = DisplayUtils.getInstance(context).replaceUrlPlaceholder(context.getString(R.string.favorite_video_items_url));
        return String.format(url, getContentApiVersion(), joinFormatIds(items));
    }

    /**
     * Caches the result and clears the loading flag before calling each queued listener in order,
     * then empties the queue.
     */
    private void notifyDetailsFetched(CommunicationEvent event) {
        cachedDetails=event;
        detailsLoading=false;

        Iterator<FetchListener> i = pendingCallbacks.iterator();
        while (i.hasNext()) {
            FetchListener listener = i.next();
            listener.onFetchDataFinished(event);
        }
        pendingCallbacks.clear();
    }

    /**
     * This checks whether the details for current favorites have been loaded
     */
    private boolean checkDetailsFetched(FetchListener listener) {
        // Returns true when a new request is needed. Otherwise the listener is queued behind a
        // running request or, if none is running, given the cached result. An unusable cache
        // leaves the listener without a call.
        if (!UserManager.getInstance().getFavoritesDelegate().haveDetailsBeenFetchedForCurrentFavorites()) {
            return true;
        }
        if (detailsLoading) {
            pendingCallbacks.add(listener);
        } else {
            if (CommunicationEvent.isUsable(cachedDetails)) {
                listener.onFetchDataFinished(cachedDetails);
            }
        }
        return false;
    }

    /**
     * Returns false only when there are no favorites to look up, after passing null to the
     * listener; every other path returns true.
     */
    public boolean loadFavoriteDetails(final FetchListener listener) {
        if (!checkDetailsFetched(listener)) {
            DebugingUtils.d(getClass().getSimpleName(), "loadFavoritesDetails, abort because Details have been already fetched");
            return true;
        }
        // Queued before the request goes out, so notifyDetailsFetched reaches this listener along
        // with any others.
        pendingCallbacks.add(listener);
        if(detailsLoading){
            DebugingUtils.d(getClass().getSimpleName(), "loadFavoritesDetails abort, already loading");
            return true;
        }
        DebugingUtils.d(getClass().getSimpleName(), "loadFavoritesDetails (firstTime)");
        final ProfileFavoritesItem.ProfileFavorites profileFavorites = UserManager.getInstance().getFavoritesDelegate().getProfileFavorites();
        if (profileFavorites == null || profileFavorites.getFavoriteItems() == null || profileFavorites.getFavoriteItems().size()<1) {
            if(listener!=null) {
                listener.onFetchDataFinished(null);
            }
            return false;
        }
        // Marked as fetched before the request is sent, so later calls take the cache-or-queue
        // path in checkDetailsFetched instead of starting another request.
        UserManager.getInstance().getFavoritesDelegate().setDetailsFetchedForCurrentFavorites(true);
        ((MegaApplication) context.getApplicationContext()).getDataFetcher().fetchData(buildFavoriteDetailsUrl(profileFavorites.getFavoriteItems()), new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                notifyDetailsFetched(event);
            }
        }, FormatItem.FormatItems.class);
        // Set only after fetchData returns, so the result callback is expected to run later than
        // this line.
        detailsLoading=true;
        return true;
    }

    /**
     * The instance registered in the static block receives this from EventBus. Position 0 drops
     * waiting listeners, the cached result and the loading flag for all loaders; listeners queued
     * before the reset are no longer called.
     */
    public void onEvent(PositionEvents.PositionChangeEvent event){
        if(event.getPosition()==0){
            pendingCallbacks = new ArrayList<>();
            cachedDetails = null;
            detailsLoading = false;
        }
    }

    /**
     * Unlike deleteFavorite, this leaves the views untouched and passes the delegate's result
     * straight to the listener.
     */
    public void removeFavorite(final FormatItem item, FetchListener listener) {
        UserManager.getInstance().getFavoritesDelegate().deleteFormat(item.getFormatId(), listener);
    }

    /**
     * On success the not-favorite state is shown with a toast naming the format title. On failure
     * the views stay as they were and an error toast appears. Either way the view is re-enabled,
     * releasing the lock set in deleteFavorite.
     */
    protected void onRemoveFinished(CommunicationEvent event, View favoriteView, ImageView imageView, TextView textView,
                                    int onResId, int offResId, FormatItem item) {
        if(BaseDelegate.isSuccessful(event.getStatus())) {
            showNotFavorite(imageView, textView, onResId);
            String msg = String.format(context.getString(R.string.favorites_format_deleted), item.getTitle());
            ToastHelper.showCustomToast(context, msg, R.drawable.favorit_on);
        }else{
            String msg = context.getString(R.string.favorites_format_delete_error);
            ToastHelper.showCustomToast(context, msg, R.drawable.exclamation_mark);
        }
        favoriteView.setEnabled(true);
    }

    /**
     * Branches in order: status 0 only posts a position reset; offline shows an add or delete
     * error chosen by the current tag; status 1 with no favorites loaded opens fragment 9 when the
     * context is a MegaBaseActivity; otherwise the tag chooses add or delete. Nothing happens
     * without an image view. callbacks and removedCallback fire right after the request is sent,
     * not when it finishes.
     */
    protected void onFavoriteClicked(final View favoriteView, final ImageView imageView, final TextView textView, final int onResId, final int offResId, final FormatItem item, final UserCallbacks callbacks, FavoriteRemovedCallback removedCallback) {
        if (imageView != null) {
            if(UserManager.getInstance().getStatus() == 0){
                EventBus.getDefault().post(new PositionEvents.PositionResetEvent());
            }else if(!NetworkUtils.isOnline(context)) {
                String msg;
                if(!isFavoriteTagSet(imageView)){
                    msg = context.getString(R.string.favorites_format_add_error) + " " + context.getString(R.string.no_network);
                }else{
                    msg = context.getString(R.string.favorites_format_delete_error) + " " + context.getString(R.string.no_network);
                }
                ToastHelper.showCustomToast(context, msg, R.drawable.exclamation_mark);
            }else if (UserManager.getInstance().getStatus() == 1 && UserManager.getInstance().getFavoritesDelegate().getProfileFavorites() == null) {
                if(context instanceof MegaBaseActivity) {
                    ((MegaBaseActivity) context).showFragment(9, null);
                }
            } else if (!isFavoriteTagSet(imageView)) {
                addFavorite(item, favoriteView, imageView, textView, onResId, offResId);
                if (callbacks != null) {
                    callbacks.onRefresh();
                }
            }else {
                deleteFavorite(item, favoriteView, imageView, textView, onResId, offResId);
                if (removedCallback != null) {
                    removedCallback.onComplete();
                }
            }
        }
    }

    /**
     * A null tag or any other value counts as not favorite.
     */
    protected boolean isFavoriteTagSet(ImageView imageView) {
        return context.getResources().getString(R.string.favorite_tag_on).equals((String) imageView.getTag());
    }

    /**
     * On success only the image view's on-state and the offResId label are set; failure shows an
     * error toast. The view is re-enabled in both cases.
     */
    protected void onAddFinished(CommunicationEvent event, View favoriteView, ImageView imageView, TextView textView,
                                 int onResId, int offResId, FormatItem item) {
        if(BaseDelegate.isSuccessful(event.getStatus())) {
            setFavoriteOn(imageView);
            if(textView!=null) {
                textView.setText(context.getResources().getString(offResId));
                textView.setSelected(true);
            }
            String msg = String.format(context.getString(R.string.favorites_format_added), item.getTitle());
            ToastHelper.showCustomToast(context, msg, R.drawable.favorit_on);
        }else{
            String msg = context.getString(R.string.favorites_format_add_error);
            ToastHelper.showCustomToast(context, msg, R.drawable.exclamation_mark);
        }
        favoriteView.setEnabled(true);
    }

    protected void addFavorite(final FormatItem item, final View favoriteView, final ImageView imageView,
                               final TextView textView, final int onResId, final int offResId) {
        // Stays disabled until onAddFinished runs, which blocks further clicks while the request
        // is pending.
        favoriteView.setEnabled(false);
        UserManager.getInstance().getFavoritesDelegate().postFormat(item.getFormatId(),
                new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                onAddFinished(communicationEvent, favoriteView, imageView, textView, onResId, offResId, item);
            }
        });
    }

    protected void deleteFavorite(final FormatItem item, final View favoriteView, final ImageView imageView,
                                  final TextView textView, final int onResId, final int offResId) {
        // Stays disabled until onRemoveFinished runs, which blocks further clicks while the
        // request is pending.
        favoriteView.setEnabled(false);
        UserManager.getInstance().getFavoritesDelegate().deleteFormat(item.getFormatId(), new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                onRemoveFinished(event, favoriteView, imageView, textView, onResId, offResId, item);
            }
        });
    }

    /**
     * Does nothing without a context; otherwise it expects a non-null image view.
     */
    private void setFavoriteOn(ImageView favoriteImageView) {
        if(context != null ){
            favoriteImageView.setTag(context.getResources().getString(R.string.favorite_tag_on));
            favoriteImageView.setImageResource(R.drawable.favorit_on);
            favoriteImageView.setSelected(true);
        }
    }

    /**
     * Uses the same drawable as the on-state, so only the selected flag and the tag tell the two
     * states apart.
     */
    private void resetFavoriteView(ImageView imageView) {
        if(context != null && imageView != null) {
            Resources res = context.getResources();
            if(res != null) {
                imageView.setTag(res.getString(R.string.favorite_tag_off));
                imageView.setImageResource(R.drawable.favorit_on);
                imageView.setSelected(false);
            }
        }
    }
}
