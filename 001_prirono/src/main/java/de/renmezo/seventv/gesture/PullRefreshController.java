/*
 * Runs the pull-to-refresh header for a PullRefreshHost. onDrag moves the content by half the
 * finger distance and places the header 90 dp above it, updating its label, alpha and icon
 * rotation as it goes. onRelease either animates back when the pull is short of 90 dp, or parks
 * the content at 90 dp and then calls refresh. refresh either notifies listeners at once or spins
 * the icon and fetches the host's refresh URL. finishRefresh then stops the spinner and animates
 * back. Listeners hear onRefresh when animateBack finishes, including after a short release, or
 * directly when refresh cannot run or the views are gone.
 */
package de.renmezo.seventv.gesture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ui.AnimatorEndListener;
import de.renmezo.seventv.ui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * Drives the pull-to-refresh header: dragging, releasing and the refresh spinner.
 */
public class PullRefreshController {



    /**
     * Used only for the null check in onDrag and for dp-to-pixel conversion.
     */
    private final Activity activity;
    private final PullRefreshHost host;


    private List<RefreshListener> listeners = new ArrayList<RefreshListener>();

    public void addListener(RefreshListener refreshListener) {
       listeners.add(refreshListener);
    }


    public void removeListener(RefreshListener fetchListener) {
        listeners.remove(fetchListener);
    }





    public PullRefreshController(Activity activity, PullRefreshHost host) {
        this.activity = activity;
        this.host = host;
    }


    public float getTranslation() {
        final View content = host.getContentView();
        return content == null ? 0 : content.getTranslationY();
    }


    public void onDrag(float distanceY) {
        if(activity == null) {
            return;
        }

        final View content = host.getContentView();
        final ViewGroup header = host.getHeaderView();
        if(content == null || header == null) {
            return;
        }
        float dragAdjust = 0.5f;
        // Finger distance counts at half rate, and a negative distanceY pulls the content further
        // down. For example, translation 100 with distanceY -40 gives 120.
        final float translationY = content.getTranslationY() - (dragAdjust * distanceY);
        if(distanceY < 0) {
            setHeaderText(R.string.pull_to_refresh_pull_label_new);
            // For example, a translation of 45 gives alpha 0.5, so the header content fades as the
            // pull grows.
            setHeaderAlpha(1 - Math.abs(translationY / 90));
            if(translationY >= DisplayUtils.getInstance(activity).dpToPxFloat(90)) {
                    setHeaderText(R.string.pull_to_refresh_release_label_new);
                    setHeaderAlpha(0);
            }
        } else {
            if(translationY <= DisplayUtils.getInstance(activity).dpToPxFloat(90)) {
                setHeaderText(R.string.pull_to_refresh_pull_label_new);
                setHeaderAlpha(1 - Math.abs(translationY / 90));
            }

            // The content is clamped at its resting position. The header is hidden again at -90
            // dp, and the early return skips the rotation update.
            if(translationY <= 0) {
                header.setTranslationY(0 - DisplayUtils.getInstance(activity).dpToPxFloat(90));
                content.setTranslationY(0);
                setHeaderAlpha(1);
                return;
            }
        }
            // The header keeps its bottom edge at the content's top, and the icon turns by one
            // degree per pixel of translation.
            header.setTranslationY(translationY - DisplayUtils.getInstance(activity).dpToPxFloat(90));
            content.setTranslationY(translationY);
            setRotation(translationY);

    }

    private void setHeaderAlpha(float alpha) {
        final List<View> alphaViews = host.getAlphaViews();
        if(alphaViews != null) {
            for (View alphaView : alphaViews) {
                alphaView.setAlpha(alpha);
            }
        }
    }

    public void refresh() {
        // When the host cannot refresh, listeners are told immediately and no fetch or spinner
        // starts.
        if(!host.canRefresh()) {
            if(listeners != null) {
                for (RefreshListener listener : listeners) {
                    listener.onRefresh();
                }
            }
            return;
        }


        // When canRefresh is true, the host must return a non-null item here, because its URL is
        // read without a check.
        final RefreshItem refreshItem = host.getRefreshItem();
        final ObjectAnimator spinner = startSpinner();
        host.fetchData(refreshItem.getUrl(), new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent event) {
                finishRefresh(refreshItem, spinner, event);
            }
        });

    }

    /**
     * The spinner is cancelled first, so it stops even when the views have disappeared and only
     * the listeners are notified.
     */
    protected void finishRefresh(RefreshItem refreshItem, ObjectAnimator spinner, CommunicationEvent event) {
        final View content = host.getContentView();
        final ViewGroup header = host.getHeaderView();

        if(spinner != null) {
            spinner.cancel();
        }

        if(content == null || header == null) {
            if(listeners != null) {
                for (RefreshListener listener : listeners) {
                    listener.onRefresh();
                }
            }
            return;
        }

        final DisplayUtils displayUtils = DisplayUtils.getInstance(activity);
        animateBack(content, header, displayUtils, event, refreshItem, true);
    }


    public void onRelease() {
        final View content = host.getContentView();
        final ViewGroup header = host.getHeaderView();

        if(content == null || header == null) {
            return;
        }

        DisplayUtils displayUtils = DisplayUtils.getInstance(activity);
        final float translationY = content.getTranslationY();
        // A release with translation 0 or less does nothing at all.
        boolean swipedEnough = translationY > 0;
        if(swipedEnough) {

            if(translationY < displayUtils.dpToPxFloat(90)) {
                animateBack(content, header, displayUtils, null, null, false);
            } else {
                // The content is held at 90 dp with the header fully shown. The refreshing label
                // and the refresh call wait until this animation ends.
                final ObjectAnimator contentAnim = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, displayUtils.dpToPxFloat(90));
                final ObjectAnimator headerAnim = ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, 0);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(contentAnim).with(headerAnim);
                animatorSet.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setHeaderText(R.string.pull_to_refresh_refreshing_label_new);
                        refresh();
                    }

                });
                animatorSet.start();
            }
        }
    }

    /**
     * Animates the content back to 0, the header back to -90 dp and every alpha view back to 1,
     * all together. Here getAlphaViews must not return null. When the animation ends, the host
     * receives the new item only if the item and event exist and hasData accepts the event;
     * listeners are then notified.
     */
    protected void animateBack(final View content, final ViewGroup header, DisplayUtils displayUtils, final CommunicationEvent event, final RefreshItem refreshItem, boolean preXFetch) {
        final ObjectAnimator contentAnim = ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, 0);
        final ObjectAnimator headerAnim = ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, 0 - displayUtils.dpToPxFloat(90));

        final AnimatorSet animatorSet = new AnimatorSet();
        final AnimatorSet.Builder builder = animatorSet.play(contentAnim).with(headerAnim);
        final List<View> alphaViews = host.getAlphaViews();
        for (View alphaView : alphaViews) {
            builder.with(ObjectAnimator.ofFloat(alphaView, View.ALPHA, 1));
        }

        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(refreshItem != null && event != null && host.hasData(event)) {
                    host.setRefreshItem(event, refreshItem);
                }

                if(listeners != null) {
                    for (RefreshListener listener : listeners) {
                        listener.onRefresh();
                    }
                }
            }
        });
        animatorSet.start();
    }


    /**
     * Returns true for a downward pull or while the content would stay below its rest position.
     * For example, translation 10 with distanceY 30 gives -5, so the views snap back and the
     * method returns false. It also returns false when either view is missing.
     */
    public boolean resetIfAtTop(float distanceY) {
        final View content = host.getContentView();
        final ViewGroup header = host.getHeaderView();
        if(content == null || header == null) {
            return false;
        }

        final float dragAdjust = 0.5f;
        final float translationY = content.getTranslationY() - (dragAdjust * distanceY);

        if(distanceY < 0) {
            return true;
        } else {
            if(translationY <= 0) {
                header.setTranslationY(0 - DisplayUtils.getInstance(activity).dpToPxFloat(90));
                content.setTranslationY(0);
                return false;
            }
        }
        return true;
    }


    private void setHeaderText(int resId) {
        final View header = host.getHeaderView();
        if(header != null) {
            ((TextView)header.findViewById(R.id.txt_title)).setText(resId);
        }
    }

    private void setRotation(float offset) {
        final View header = host.getHeaderView();
        if(header != null) {
            header.findViewById(R.id.img_icon).setRotation(offset);
        }

    }


    /**
     * Spins the icon from its current angle through 180 degrees every 750 ms, restarting endlessly
     * until cancelled. It returns null when the header or icon is missing, and finishRefresh skips
     * cancelling in that case.
     */
    private ObjectAnimator startSpinner() {
        final ObjectAnimator result;
        final View header = host.getHeaderView();
        if(header != null) {
            final View imgIcon = header.findViewById(R.id.img_icon);
            if(imgIcon != null) {
                float currentRotation = imgIcon.getRotation();
                result = ObjectAnimator.ofFloat(imgIcon, View.ROTATION, currentRotation, (currentRotation + 180));
                result.setDuration(750);
                result.setRepeatCount(ValueAnimator.INFINITE);
                result.setRepeatMode(ValueAnimator.RESTART);
                result.start();
                return result;
            }
        }

        return null;
    }


    public static interface RefreshListener {
        void onRefresh();
    }


    /**
     * Only the url is read here, by refresh, as the fetch address. The title is carried along for
     * the host.
     */
    public static class RefreshItem {
        private String title;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

}
