package de.renmezo.seventv.format;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.LifecycleEvents.PauseEvent;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.FormatTeaserHeaderItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.user.FavoriteRemovedCallback;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserCallbacks;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.views.ImageWithPlaceholderView;

import java.util.Locale;

public class FormatHeaderController {
    /**
     * Owning screen; it supplies the activity, root view, teaser screen and parent screen used by
     * every bind step.
     */
    private FormatScreen fragment;
    /**
     * Mirrors the last VisibilityChangedEvent or the restored state, and is what
     * onSaveInstanceState writes out.
     */
    private boolean infoVisible = false;

    /**
     * Pairs the info text and button views with visibility and expansion flags that are exposed
     * through getters only.
     */
    public static class InfoState {
        public View infoText;
        public View infoButton;
        private boolean infoVisible;
        private boolean expanded;

        public boolean isInfoVisible() {
            return infoVisible;
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    public FormatHeaderController(FormatScreen fragment) {
        this.fragment = fragment;
    }

    public void bind(View header) {
        // Registers on every call; greenrobot EventBus rejects registering the same subscriber
        // twice, so bind should run once per controller.
        EventBus.getDefault().register(this);
        bindTeaserImage(header);
        bindTitle(header);
        if (DisplayUtils.getInstance(fragment.getActivity()).isTablet()) {
            bindFavorite(header);
        }
    }

    public void onEvent(VisibilityChangedEvent event) {
        infoVisible = event.isInfoVisible();
    }

    /**
     * On pause, the favorite binding is rerun against the fragment's root view on tablets, and
     * only when that view still exists.
     */
    public void onEvent(PauseEvent event) {
        if (fragment.getView() != null) {
            if (DisplayUtils.getInstance(fragment.getActivity()).isTablet()) {
                bindFavorite(fragment.getView());
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in restoreState.
        outState.putBoolean("FormatDescriptionExpanded", infoVisible);
    }

    public void restoreState(Bundle savedInstanceState) {
        // A null bundle, as on a first start, keeps the current flag.
        if (savedInstanceState != null) {
            infoVisible = savedInstanceState.getBoolean("FormatDescriptionExpanded");
        }
    }

    public static class VisibilityChangedEvent {
        private boolean infoVisible;

        public VisibilityChangedEvent(boolean infoVisible) {
            this.infoVisible = infoVisible;
        }

        public boolean isInfoVisible() {
            return infoVisible;
        }
    }

    protected void trackFavoriteAdded(FormatItem item, String stationName) {
        LegacyTrackingUtils.trackFragmentFormatSelection(fragment, item, stationName);
    }

    protected void trackFavoriteRemoved(FormatItem item, String stationName) {
        LegacyTrackingUtils.trackFragmentFormat(fragment, item, stationName);
    }

    private void bindFavorite(View parentView) {
        View btnFavorite = parentView.findViewById(R.id.group_favorite);
        // In a non-personalised app the favorite group is hidden; group_favorite is assumed to
        // exist in the header layout.
        if (!((MegaApplication) parentView.getContext().getApplicationContext()).isPersonalised()) {
            btnFavorite.setVisibility(View.GONE);
        } else {
            FavoritesLoader favoriteController = new FavoritesLoader(fragment.getActivity());
            View provider = parentView.findViewById(R.id.btn_favorit);
            // btn_favorit need not be an ImageView; otherwise a null image is passed on.
            ImageView imgFavorite = provider instanceof ImageView ? (ImageView) provider : null;
            TextView txtFavorite = (TextView) parentView.findViewById(R.id.txt_favorit);
            // A throwaway item built from the parent screen's title and id, so the favorite refers
            // to the parent screen rather than the teaser screen.
            final FormatItem item = new FormatItem();
            Screen screen = fragment.getParentScreen();
            // Without a parent screen no click listener is bound, and the button keeps its
            // visibility but does nothing.
            if(screen != null) {
                final String stationName = ChannelManager.getInstance(fragment.getActivity()).getWebtrekkKey();
                item.setTitle(screen.getTitle());
                item.setId(screen.getId());

                favoriteController.bindClickListener(btnFavorite, imgFavorite, txtFavorite, R.string.add_to_favorites, R.string.favorites_is_added, item,
                        new UserCallbacks() {
                            @Override
                            public void onRefresh() {
                                trackFavoriteAdded(item, stationName);
                            }
                        },
                        new FavoriteRemovedCallback() {
                            @Override
                            public void onComplete() {
                                trackFavoriteRemoved(item, stationName);
                            }
                        });
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void bindTeaserImage(View parentView) {
        if (fragment.getActivity() != null) {
            final ImageView teaserImage = (ImageView) parentView.findViewById(R.id.img_header);
            // Casts the fragment's screen to FormatTeaserHeaderItem, so this controller works only
            // for screens of that type.
            final String imgUrl = ((FormatTeaserHeaderItem) fragment.getScreen()).getImgUrl();
            if (teaserImage instanceof ImageWithPlaceholderView) {
                ((ImageWithPlaceholderView) teaserImage).showPlaceholder();
            }
            // The placeholder is shown first. The Handler runs on the looper of the calling thread
            // and receives the load result.
            ImageLoader.loadImageWithHandler(fragment.getActivity(), imgUrl, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // arg1 == 1 is treated as a finished load. The bitmap is read from the cache
                    // rather than the message, and the activity is checked again because the
                    // fragment may have detached during the load.
                    if (msg.arg1 == 1 && fragment.getActivity() != null) {
                        Bitmap bm = ImageLoader.getCachedBitmap(fragment.getActivity(), imgUrl);
                        if (bm != null) {
                            if (teaserImage instanceof ImageWithPlaceholderView) {
                                ((ImageWithPlaceholderView) teaserImage).setTeaserImageBitmap(bm);
                            } else {
                                teaserImage.setImageBitmap(bm);
                            }
                        }
                    }
                }
            });
        }
    }

    private void bindTitle(View view) {
        FormatTeaserHeaderItem screen = (FormatTeaserHeaderItem) fragment.getScreen();
        TextView headline = (TextView) view.findViewById(R.id.txt_format_teaser_title);
        TextView text = (TextView) view.findViewById(R.id.txt_description);
        View toggle = view.findViewById(R.id.btn_info);
        View copyright = view.findViewById(R.id.txt_info);

        if (!TextUtils.isEmpty(screen.getTitle()) && headline != null) {
            // Upper-cases with the default locale, unlike the German locale used for section
            // headers.
            headline.setText(screen.getTitle().toUpperCase(Locale.getDefault()));
        }

        // Each view is null-checked because header layouts may lack it; all three are hidden
        // regardless of content.
        if (toggle != null) toggle.setVisibility(View.GONE);
        if (copyright != null) copyright.setVisibility(View.GONE);
        if (text != null) text.setVisibility(View.GONE);
    }
}
