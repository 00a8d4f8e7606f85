/*
 * Shows one carousel page. bindViews loads the header image, fills in the title, subtitle and
 * label, and attaches a click action chosen by the screen's type string. HomeHeaderItem screens
 * open a video and track it with the pager index stored in the arguments; HomeHeaderItemFormat
 * screens launch a link instead. The image loader reports through a Handler: arg1 == 1 means
 * success, and the cached bitmap is then scaled to the view width. Any other result shows the
 * padded placeholder.
 */
package de.renmezo.seventv.homeheader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.activities.SubVideoActivity;
import de.renmezo.seventv.models.HomeHeaderItem;
import de.renmezo.seventv.models.HomeHeaderItemFormat;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.ImageLoader;
import de.renmezo.seventv.ui.StringPassthrough;
import de.renmezo.seventv.views.ImageWithPlaceholderView;

public class HomeHeaderItemFragment extends BaseScreenFragment {
    public static final String TAG = HomeHeaderItemFragment.class.getName();

    public static HomeHeaderItemFragment createInstance(ScreenObject carouselScreenObject, int format_index, Screen formatScreen) {
        HomeHeaderItemFragment fragment = new HomeHeaderItemFragment();
        putScreens(fragment, carouselScreenObject, formatScreen);
        // openVideo reads this index back under the same key, with 0 as the default.
        fragment.getArguments().putInt("INDEX_IN_PAGER", format_index);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflatedView = inflater.inflate(R.layout.frg_home_header_item, container, false);
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
    }

    protected void openVideo(VideoItem videoItem) {
        int indexInList = getArguments().getInt("INDEX_IN_PAGER", 0);
        // The pager index is passed along as the item's position for tracking.
        LegacyTrackingUtils.trackVideoItem(getActivity(), this, videoItem, indexInList);
    }

    private void bindLinkClick() {
        // The activity is captured once, so the click listener launches on the activity that
        // existed at bind time.
        final MegaActivity activity = (MegaActivity) getActivity();
        if (activity != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubActivity.launch(activity, ((HomeHeaderItemFormat) getScreen()).getLink(), -1, -1);
                }
            };

            // The root view is already set when this runs from onViewCreated.
            getView().setOnClickListener(clickListener);
        }
    }

    private void loadImage(View view) {
        if (getActivity() == null) {
            return;
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.img_header_item);
        if (imageView != null) {
            DisplayUtils displayUtils = DisplayUtils.getInstance(getActivity());
            // The placeholder is inset 24 dp at the top and 48 dp at the bottom while the image
            // loads.
            final int topPadding = displayUtils.dpToPx(24);
            final int bottomPadding = displayUtils.dpToPx(48);
            if (imageView instanceof ImageWithPlaceholderView) {
                imageView.setPadding(0, topPadding, 0, bottomPadding);
                ((ImageWithPlaceholderView) imageView).showPlaceholder();
            }

            final String imgUrl = ((HomeHeaderItem) getScreen()).getImgUrl();
            // A Handler built without a looper uses the current thread's looper, so the result is
            // handled on the thread that bound the view.
            ImageLoader.loadImageWithHandler(getActivity(), imgUrl, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // check if the view still exists
                    if (imageView == null || getActivity() == null) {
                        return;
                    }
                    // check if the image loading process was successful
                    if (msg.arg1 == 1) {
                        Bitmap bitmap = ImageLoader.getCachedBitmap(getActivity(), imgUrl);
                        // check if the bitmap is valid
                        if (bitmap == null && imageView instanceof ImageWithPlaceholderView) {
                            // no bitmap found - use placeholder instead
                            imageView.setPadding(0, topPadding, 0, bottomPadding);
                            ((ImageWithPlaceholderView) imageView).setTeaserImageBitmap(bitmap);
                        } else {
                            // make sure to reset any padding
                            imageView.setPadding(0, 0, 0, 0);
                            imageView.setImageBitmap(bitmap);

                            imageView.setScaleType(ImageView.ScaleType.MATRIX);
                            Matrix m = imageView.getImageMatrix();
                            // The width ratio is applied to both axes from the top-left corner, so
                            // the image fills the width and keeps its aspect ratio. Example: a
                            // 1080 px view and a 540 px bitmap give scale 2.
                            float scaleX = (float) imageView.getWidth() / imageView.getDrawable().getIntrinsicWidth();
                            m.setScale(scaleX, scaleX, 0, 0);
                            imageView.setImageMatrix(m);
                        }
                    } else if (imageView instanceof ImageWithPlaceholderView) {
                        imageView.setPadding(0, topPadding, 0, bottomPadding);
                        ((ImageWithPlaceholderView) imageView).showPlaceholder();
                    }
                }
            });
        }
    }


    private void bindTitles(View view) {

        TextView title = (TextView) view.findViewById(R.id.txt_title);
        if (title != null) {
            String titleText = getScreen().getTitle();
            // An empty title or subtitle leaves the layout's default text in place.
            if (!TextUtils.isEmpty(titleText)) {
                title.setText(StringPassthrough.passthrough(titleText));
            }
        }
        TextView subTitle = (TextView) view.findViewById(R.id.txt_subtitle);
        if (subTitle != null) {
            String text = ((HomeHeaderItem) getScreen()).getSubtitle();
            if (!TextUtils.isEmpty(text)) {
                subTitle.setText(StringPassthrough.passthrough(text));
            }
        }
    }

    private void bindLabel(View view) {
        TextView labelTextView = (TextView) view.findViewById(R.id.txt_label);
        if (labelTextView != null) {
            String text = ((HomeHeaderItem) getScreen()).getLabel();
            // An empty label hides the view rather than showing blank text.
            if (TextUtils.isEmpty(text)) {
                labelTextView.setVisibility(View.GONE);
            } else {
                labelTextView.setText(text);
            }
        }
    }

    private void bindClickAction() {
        // The type string is compared to simple class names; any other type gets no click
        // listener.
        if (getScreen().getType().equals(HomeHeaderItem.class.getSimpleName())) {
            setupVideoClick();
        } else if (getScreen().getType().equals(HomeHeaderItemFormat.class.getSimpleName())) {
            bindLinkClick();
        }
    }

    private void setupVideoClick() {
        // Built once at bind time from the header fields; the subtitle becomes the video title.
        final VideoItem videoItem = new VideoItem();
        videoItem.setImgUrl(((HomeHeaderItem) getScreen()).getImgUrl());
        videoItem.setFormatTitle(getScreen().getTitle());
        videoItem.setLink(((HomeHeaderItem) getScreen()).getLink());
        videoItem.setVideoTitle(((HomeHeaderItem) getScreen()).getSubtitle());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video is shown first, then the click is tracked with the pager index.
                SubVideoActivity.showVideo((MegaActivity) getActivity(), videoItem, -1, -1, false, false);
                openVideo(videoItem);
            }
        };

        getView().setOnClickListener(clickListener);
    }

    private void bindViews(View view) {
        loadImage(view);
        bindTitles(view);
        bindLabel(view);
        bindClickAction();
    }
}
