/*
 * Fills an inflated video info page layout from a VideoInfoPage and its Screen, using static
 * helpers only. bind runs four steps in order: the description and info panel animation, then the
 * format title and logo with navigation clicks, then the favourite button, then the video title
 * and subcaption. Several optional views are looked up and skipped when absent. The application's
 * personalised setting decides both the favourite button's visibility and the title bar weights.
 * The info panel animator is stored on the VideoInfoPage, so a later bind of a freshly inflated
 * view reuses it instead of creating another.
 */
package de.renmezo.seventv.videodetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.models.FormatInfo;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.VideoInfo;
import de.renmezo.seventv.models.VideoInfoPage;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.InfoPanelAnimator;
import de.renmezo.seventv.ui.StringPassthrough;
import de.renmezo.seventv.user.FavoriteRemovedCallback;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserCallbacks;

public class VideoDetailViewBinder {

    /**
     * This is a global switch read by every bind. While it is true, no info animator is created or
     * reused and the info button gets no click listener.
     */
    public static boolean infoAnimationDisabled = false;

    public static void bind(final Context context, View view, final Screen screen, final VideoInfoPage videoInfoPage) {
        bindDescription(context, view, videoInfoPage);
        bindFormatInfo(context, screen, videoInfoPage, view);
        bindFavoriteButton(screen, context, videoInfoPage, view);
        bindVideoInfo(screen, videoInfoPage, view);
    }

    private static void updateInfoWeights(TextView barFormatTitle, Context context, View view) {
        // Reads the favourite setting from the application context, which works for any context.
        boolean isFavoriteEnabled = ((MegaApplication) context.getApplicationContext()).isPersonalised();
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) barFormatTitle.getLayoutParams();

        // Four layouts result. On a tablet with favourites, the title gets weight 0.5. On a tablet
        // without favourites, the divider is hidden and the title gets weight 1. On a phone with
        // favourites, the title gets weight 0. On a phone without favourites, the divider is
        // hidden and the title keeps weight 0.5 but is made invisible, so it still takes up room.
        if (DisplayUtils.getInstance(context).isTablet()) {
            if (isFavoriteEnabled) {
                // set 50/50 weight for format title and favoritesButton
                titleParams.weight = 0.5f;

            } else {
                // format title should be centered
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                titleParams.weight = 1f;
            }
        } else {
            if (isFavoriteEnabled) {
                titleParams.weight = 0f;
            } else {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                titleParams.weight = 0.5f;
                barFormatTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static void bindFavoriteButton(Screen screen, final Context context, final VideoInfoPage videoInfoPage, View view) {
        final View favButton = view.findViewById(R.id.btn_favorit);

        // When the application is not personalised, the button is hidden and no loader or listener
        // is set up.
        if (!((MegaApplication) context.getApplicationContext()).isPersonalised()) {
            favButton.setVisibility(View.GONE);

        } else {
            favButton.setVisibility(View.VISIBLE);

            final ImageView favIcon = (ImageView) view.findViewById(R.id.img_favorit);
            final TextView favText = (TextView) view.findViewById(R.id.txt_favorit);
            final FavoritesLoader favoritesLoader = new FavoritesLoader(context);
            // The FormatItem identifies the format for the favourites loader and for tracking. Its
            // id stays unset when the page has no format info, while both titles come from the
            // screen.
            final FormatItem formatItem = new FormatItem();
            if (videoInfoPage.getFormatInfo() != null) {
                formatItem.setId(videoInfoPage.getFormatInfo().getId());
            }
            formatItem.setTitle(screen.getFormatTitle());
            formatItem.setVideoTitle(screen.getVideoTitle());
            // The tracking key is read once here and captured by both callbacks below.
            final String webtrekkKey = ChannelManager.getInstance(context).getWebtrekkKey();
            // The current favourite state is shown before the click listener is attached.
            favoritesLoader.updateFavoriteState(favButton, favIcon, favText, R.string.vdp_label_favorit, R.string.favorites_is_added, formatItem);
            FavoriteRemovedCallback favoriteRemovedCallback = new FavoriteRemovedCallback() {
                @Override
                public void onComplete() {
                    // Tracks the removal of the format once the loader reports the removal
                    // complete.
                    LegacyTrackingUtils.trackFormatContextRemoved(webtrekkKey, formatItem, context);
                }
            };
            favoritesLoader.bindClickListener(favButton, favIcon, favText, R.string.vdp_label_favorit, R.string.favorites_is_added, formatItem, new UserCallbacks() {
                @Override
                public void onRefresh() {
                    // Tracks the format context when the loader signals a refresh after a click.
                    LegacyTrackingUtils.trackFormatContext(webtrekkKey, formatItem, context);
                }
            }, favoriteRemovedCallback);
        }
    }

    private static void bindFormatInfo(final Context context, final Screen screen, final VideoInfoPage videoInfoPage, View view) {
        final TextView formatTitleView = (TextView) view.findViewById(R.id.txt_format_title);
        // The plain title view is filled even when format info is missing; the bar title, logo and
        // click handlers below need format info.
        formatTitleView.setText(StringPassthrough.passthrough(screen.getFormatTitle()));

        final FormatInfo formatInfo = videoInfoPage.getFormatInfo();
        if (formatInfo == null) {
            // Without format info, the whole format container is hidden if the layout has one.
            View formatInfoContainer = view.findViewById(R.id.format_info_container);
            if (formatInfoContainer != null) {
                formatInfoContainer.setVisibility(View.GONE);
            }
        } else {
            TextView barFormatTitle = (TextView) view.findViewById(R.id.bar_format_title);
            updateInfoWeights(barFormatTitle, context, view);

            if (barFormatTitle != null) {
                barFormatTitle.setText(screen.getFormatTitle());
            }

            ImageView formatLogoView = (ImageView) view.findViewById(R.id.logo_format);
            String formatLogoUrl = formatInfo.getFormatLogoUrl();
            if (!TextUtils.isEmpty(formatLogoUrl) && !formatLogoUrl.equalsIgnoreCase("http://logo_url")) {
                ImageLoader.loadImage(formatTitleView.getContext(), formatLogoUrl, formatLogoView);
            }

            // Navigation needs a MegaActivity, so with any other context the format button, logo
            // and bar title get no click handler.
            if (context instanceof MegaActivity) {

                View.OnClickListener formatClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The FormatItem is built at click time from the captured format info, so
                        // each tap navigates using its title, id and link.
                        final FormatItem formatItem = FormatItem.createFormatItem(formatInfo.getFormatTitle(), formatInfo.getId(), formatInfo.getLink());
                        FormatNavigator.handleClick((MegaActivity) context, formatItem);
                    }
                };

                View formatButton = view.findViewById(R.id.btn_format);
                if (formatButton != null) {
                    formatButton.setOnClickListener(formatClickListener);
                }

                if (formatLogoView != null) {
                    formatLogoView.setOnClickListener(formatClickListener);
                }

                if (barFormatTitle != null) {
                    barFormatTitle.setOnClickListener(formatClickListener);
                }
            }
        }
    }

    private static InfoPanelAnimator createInfoAnimator(View view, VideoInfoPage videoInfoPage) {
        InfoPanelAnimator animator = null;

        // With a null view, no animator is made and null is returned, which bindDescription treats
        // as no animation.
        if (view != null) {

            final TextView infoPanel = (TextView) view.findViewById(R.id.group_info);
            final View infoButton = view.findViewById(R.id.btn_info);

            animator = new InfoPanelAnimator(infoButton, infoPanel);
            animator.setOnFinishListener(new InfoPanelAnimator.OnFinishListener() {
                @Override
                public void onFinish() {
                    // NOP
                }
            });

            // Storing the animator on the page lets later binds of the same page reuse it.
            videoInfoPage.setAnimator(animator);
        }
        return animator;
    }

    private static void bindDescription(final Context context, final View view, final VideoInfoPage videoInfoPage) {
        final TextView infoPanelView = (TextView) view.findViewById(R.id.group_info);

        // Nothing in the info panel is set when the page carries no video info.
        if (videoInfoPage.getVideoInfo() != null) {
            // An empty or null description shows the no_description string instead.
            if (TextUtils.isEmpty(videoInfoPage.getVideoInfo().getDescription()) || videoInfoPage.getVideoInfo().getDescription() == null) {
                infoPanelView.setText(context.getResources().getString(R.string.no_description));
            } else {
                infoPanelView.setText(videoInfoPage.getVideoInfo().getDescription());
            }

            if (!infoAnimationDisabled) {

                InfoPanelAnimator infoPanelAnimator;

                if (videoInfoPage.getAnimator() == null) {
                    infoPanelAnimator = createInfoAnimator(view, videoInfoPage);
                } else {
                    // A reused animator is marked as not visible, so the first click on this
                    // binding expands the panel.
                    infoPanelAnimator = videoInfoPage.getAnimator();
                    infoPanelAnimator.setInfoVisible(false);
                }

                if (infoPanelAnimator != null) {

                    final View infoButton = view.findViewById(R.id.btn_info);

                    final InfoPanelAnimator finalInfoPanelAnimator = infoPanelAnimator;
                    infoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The animator may hold views from an earlier inflation, so before
                            // each toggle it is pointed at this binding's button and panel.
                            finalInfoPanelAnimator.setViews(infoButton, infoPanelView, null);

                            // A visible panel collapses and a hidden one expands, both with
                            // animation.
                            if (finalInfoPanelAnimator.isInfoVisible()) {
                                finalInfoPanelAnimator.collapseInfo(true);
                            } else {
                                finalInfoPanelAnimator.expandInfo(true);
                            }
                        }
                    });
                }
            }
        }
    }

    private static void bindVideoInfo(Screen screen, VideoInfoPage videoInfoPage, View view) {
        if (view != null) {
            View videoInfoContainer = view.findViewById(R.id.group_video_info);
            if (videoInfoContainer != null) {
                // Lookups are narrowed to the video info group when it exists; otherwise the whole
                // view is searched.
                view = videoInfoContainer;
            }

            VideoInfo videoInfo = videoInfoPage.getVideoInfo();

            if (videoInfo != null) {
                TextView videoTitleView = (TextView) view.findViewById(R.id.txt_video_title);
                TextView videoSubcaptionView = (TextView) view.findViewById(R.id.txt_subcaption);

                if (videoTitleView != null) {
                    // The title comes from the screen, while the subcaption comes from videoInfo.
                    // Neither is set when videoInfo is null.
                    videoTitleView.setText(screen.getVideoTitle());
                }

                if (videoSubcaptionView != null) {
                    videoSubcaptionView.setText(videoInfo.getSubcaption());
                }
            }
        }
    }
}
