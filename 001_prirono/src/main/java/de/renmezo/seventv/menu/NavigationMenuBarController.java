/*
 * Drives the side navigation: it slides the content view sideways between a collapsed and an
 * expanded offset, fades a backdrop between alpha 0 and 0.8, and for the channel switch moves the
 * menu list down by the content height while turning the arrow. setContentView must run before any
 * expand, collapse or drag because it computes both offsets, and setBackdropView must supply the
 * view faded alongside. Three flags gate new requests: transitioning covers content slides through
 * CollapseListener, animating covers list animations, and dragging covers a finger drag between
 * dragContentTo and snapContentOffset. The enabled flag stops expand, collapse, dragging and the
 * channel switch.
 */
package de.renmezo.seventv.menu;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.tracking.LegacyTrackingHelper;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.AnimationOnScrollFrameLayout;
import de.renmezo.seventv.views.NavigationMenuControllerView;
import de.greenrobot.event.EventBus;

/**
 * Expands and collapses the navigation menu and its channel switch.
 */
public class NavigationMenuBarController {

    private final MegaActivity megaActivity;
    /**
     * Checked first by every movement method; setEnabled writes it only after its own closing
     * calls.
     */
    private boolean enabled;

    private NavigationMenu menu;
    private View contentView;
    private AnimationOnScrollFrameLayout contentHolder;
    private View backdropView;
    private View gridChannelsView;
    private View listView;
    private View arrowView;
    private NavigationMenuControllerView controllerView;
    /**
     * Whether the list is shifted down by channelSwitchOffset; collapse clears it by closing the
     * switch.
     */
    private boolean channelSwitchExpanded = false;

    /**
     * Mirrors list animations through animatorListener.
     */
    private boolean animating = false;
    /**
     * Set by CollapseListener while a content slide runs.
     */
    private boolean transitioning = false;
    private int contentXOffset;
    /**
     * Offset last applied to the content; dragContentTo compares against it to skip repeated
     * updates, and snapContentOffset reads it to choose the end state.
     */
    private int currentOffset;
    private boolean expanded = false;
    /**
     * State recorded when a drag is snapped; CollapseListener tracks an event only if the settled
     * state differs from it.
     */
    private boolean wasExpandedBeforeSnap = false;
    private boolean dragging = false;
    /**
     * Set when a drag starts and cleared when a content slide ends.
     */
    private boolean caching = false;
    private int expandedOffset;
    /**
     * Content height from DisplayUtils, read in the constructor; the list moves down by this
     * amount.
     */
    private int channelSwitchOffset;
    /**
     * From DisplayUtils.isPhoneIdent; hides the hamburger background and changes how setEnabled
     * and getVisibleOffset behave.
     */
    private boolean compactMode;
    private int collapsedOffset;
    /**
     * Shared by the list animations of both channel-switch directions; it only copies start and
     * end into animating.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {}

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Finds the list and arrow views inside the menu; the content offsets come later from
     * setContentView.
     */
    public NavigationMenuBarController(MegaActivity megaActivity, NavigationMenu menu) {
        this.megaActivity = megaActivity;
        this.enabled = true;
        this.menu = menu;

        gridChannelsView = menu.getView().findViewById(R.id.grid_channels);
        listView = menu.getView().findViewById(R.id.list);
        arrowView = menu.getView().findViewById(R.id.btn_arrow);

        channelSwitchOffset = DisplayUtils.getInstance(menu.getActivity()).getContentHeight();

        compactMode = DisplayUtils.getInstance(menu.getActivity()).isPhoneIdent();

        View backgroundhambuerg = menu.getView().findViewById(R.id.bg_hamburger);
        if (compactMode) {
            backgroundhambuerg.setVisibility(View.GONE);
        }
        else {
            backgroundhambuerg.setVisibility(View.VISIBLE);
        }
    }

    public void setControllerView(NavigationMenuControllerView controllerView) {
        this.controllerView = controllerView;
    }

    /**
     * Starts the content at the collapsed offset and narrows it by the same amount so its right
     * edge meets the screen edge. The collapsed offset is read back from the translation, so it
     * equals the content_x_offset dimension truncated to whole pixels; the expanded offset is the
     * menu's default width.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        contentHolder = (AnimationOnScrollFrameLayout) contentView.findViewById(R.id.content_holder);

        Activity activity = menu.getActivity();
        contentXOffset = (int) activity.getResources().getDimension(R.dimen.content_x_offset);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        contentView.setTranslationX(contentXOffset);
        contentView.getLayoutParams().width = displayMetrics.widthPixels - contentXOffset;

        collapsedOffset = (int) contentView.getTranslationX();
        currentOffset = collapsedOffset;
        expandedOffset = activity.getResources().getDimensionPixelSize(R.dimen.menu_default_width);
    }

    public void setBackdropView(View backdropView) {
        this.backdropView = backdropView;
    }

    /**
     *
     * @param animate
     *  animate the animation (otherwise done immediately)
     * @param override
     *  if set to true, it will close nevertheless
     * @param tracking
     *  if set to false, no tracking is performed
     */
    public void collapse(boolean animate, boolean override, boolean tracking) {

        DebugingUtils.d(getClass().getSimpleName(), "collapse - currently is expanded: " + isExpanded());

        if (!enabled) {
            DebugingUtils.d(getClass().getSimpleName(), "collapseNavigationBar: disabled -> return");
        } else {

            // if not expanded or animating then return
            if (!override) {
                // Without override, an already collapsed menu is left alone.
                if (!expanded) {
                    return;
                }

                // A running list animation blocks the call. A running content slide is replaced by
                // a fresh animated collapse: the flags are reset so the recursive call passes its
                // guards, and this call then carries on with its own steps. A drag alone does not
                // block, which lets snapContentOffset collapse.
                if (isAnimating()) {
                    if (this.animating) {
                        return;
                    }
                    if (transitioning) {
                        // trying again...
                        DebugingUtils.d(getClass().getSimpleName(), "collapse: trying again, menu is currently animating");

                        transitioning = false;
                        expanded = true;
                        collapse(true, false, tracking);
                    }
                }
            }
            // The channel switch is closed as part of collapsing, with the same animate and
            // override choices.
            if (channelSwitchExpanded) {
                collapseChannelSwitch(animate, override);
            }

            // State changes at once, before any animation ends, so isExpanded already reports the
            // target.
            expanded = false;
            currentOffset = collapsedOffset;


            if (!animate) {
                contentView.setTranslationX(collapsedOffset);
                backdropView.setAlpha(0);
            } else {

                // contentView.animate() returns the view's single ViewPropertyAnimator, so these
                // calls configure one 240 ms slide; the listener stays attached to later
                // animations until replaced.
                contentView.animate().setListener(new CollapseListener(tracking));
                contentView.animate().setDuration(240);
                contentView.animate().translationX(collapsedOffset);

                backdropView.animate().setDuration(240);
                backdropView.animate().alpha(0);
            }
        }
    }

    /**
     * Serves both directions of the content slide; onAnimationEnd reads expanded to know which end
     * was reached.
     */
    private class CollapseListener implements Animator.AnimatorListener {

        private final boolean notifyOnEnd;

        public CollapseListener(boolean notifyOnEnd) {
            this.notifyOnEnd = notifyOnEnd;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            transitioning = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            // Ends the caching state begun in dragContentTo.
            setCaching(false);

            transitioning = false;
            // reapply the disabled state once the animation is done
            if (!isEnabled()) {
                setEnabled(false);
            }

            menu.refreshChannelViews();

            // Only a slide that ends collapsed posts ContextStartEvent.
            if (!expanded) {

                EventBus.getDefault().post(new ContextEvents.ContextStartEvent());
            }

            // Tracks only when asked and when the state differs from the last snap;
            // wasExpandedBeforeSnap is written only by snapContentOffset.
            if (notifyOnEnd && (wasExpandedBeforeSnap != expanded)) {
                LegacyTrackingHelper.trackEvent(megaActivity, megaActivity.getCurrentTitle(),
                        wasExpandedBeforeSnap);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Mirrors collapse, with the backdrop fading to 0.8 alpha.
     */
    public void expand(boolean animate, boolean override, boolean tracking) {

        DebugingUtils.d(getClass().getSimpleName(), "expand navigation menu - currently is expanded: " + isExpanded());

        if (!enabled) {
            DebugingUtils.d(getClass().getSimpleName(), "expandNavigationBar: disabled -> return");
        } else {

            // if expanded or animating then return
            if (!override) {
                if (expanded) {
                    return;
                }
                if (isAnimating()) {
                    if (this.animating) {
                        return;
                    }
                    if (transitioning) {
                        transitioning = false;
                        expanded = false;
                        expand(true, false, tracking);
                    }
                }
            }

            expanded = true;
            currentOffset = expandedOffset;


            if (!animate) {
                contentView.setTranslationX(expandedOffset);
                backdropView.setAlpha(0.8f);
            } else {

                contentView.animate().setListener(new CollapseListener(tracking));
                contentView.animate().setDuration(240);
                contentView.animate().translationX(expandedOffset);
                backdropView.animate().setDuration(240);
                backdropView.animate().alpha(0.8f);

                // An open channel switch is reapplied by rerunning expandChannelSwitch; the flag
                // is cleared first because that method returns early while it is set and override
                // is false.
                if (channelSwitchExpanded) {
                    channelSwitchExpanded = false;
                    expandChannelSwitch(true, override);
                }
            }
        }
    }

    /**
     * Tracks the action with the state before toggling, then flips it without tracking at the end
     * of the animation.
     */
    public void toggle(boolean animate) {
        saveExpandedState();


        if (!expanded) {
            expand(animate, false, false);
        } else {
            collapse(animate, false, false);
        }
    }

    private void saveExpandedState() {
        LegacyTrackingHelper.trackAction(megaActivity, megaActivity.getCurrentTitle(), expanded);
    }


    /**
     * Moves the list back to zero and turns the arrow to 90 degrees.
     */
    public void collapseChannelSwitch(boolean animate, boolean override) {

        if (!enabled) {
            DebugingUtils.d(getClass().getSimpleName(), "collapseChannelSwitch: disabled -> return");
        } else {

            if (!override && !channelSwitchExpanded) {
                return;
            }

            channelSwitchExpanded = false;
            if (animate) {
                listView.animate().translationY(0);
                listView.animate().setListener(animatorListener);
                listView.animate().setDuration(240);

                arrowView.animate().rotation(90);
                arrowView.animate().setDuration(240);
            } else {
                listView.setTranslationY(0);
                arrowView.setRotation(90);
            }
        }
    }

    public void expandChannelSwitch(boolean animate, boolean override) {

        DebugingUtils.d(getClass().getSimpleName(), "expandChannelSwitch: " + animate);

        if (!enabled) {
            DebugingUtils.d(getClass().getSimpleName(), "expandChannelSwitch: disabled -> return");
        } else {

            if (!override) {
                if (channelSwitchExpanded) {
                    return;
                }

                // Any running slide, list animation or drag skips the request unless override is
                // set.
                if (isAnimating()) {
                    DebugingUtils.d(getClass().getSimpleName(), "expandChannelSwitch: currently animating -> skip");
                    return;
                }
            }


            // The channel switch needs an open menu, so a collapsed menu is expanded first without
            // tracking.
            if (!expanded) {
                expand(animate, override, false);
            }

            channelSwitchExpanded = true;
            if (animate) {
                listView.animate().translationY(channelSwitchOffset);
                listView.animate().setListener(animatorListener);
                listView.animate().setDuration(240);

                arrowView.animate().rotation(0);
                arrowView.animate().setDuration(240);
            } else {
                listView.setTranslationY(channelSwitchOffset);
                arrowView.setRotation(0);
            }
        }
    }

    public void toggleChannelSwitch(boolean animate, boolean override) {
        if (channelSwitchExpanded) {

            collapseChannelSwitch(animate, override);
        } else {
            expandChannelSwitch(animate, override);
        }
    }

    /**
     * Clamps the requested offset to the collapsed-to-expanded range and maps it to a fraction
     * that drives the backdrop and, with the channel switch open, the list and arrow. Example:
     * collapsed 60 and expanded 300 with xOffset 180 give 0.5, so the backdrop is at 0.4, the
     * arrow at 45 degrees and the list halfway down; xOffset 500 clamps to 300.
     */
    public void dragContentTo(int xOffset) {

        if (enabled) {
            if (!caching) {
                setCaching(true);
            }
            if (!dragging) {
                dragging = true;
            }

            int newOffset = Math.max(collapsedOffset, Math.min(expandedOffset, xOffset));

            // Repeated positions are ignored, so touches that do not change the offset do no view
            // work.
            if (newOffset != currentOffset) {
                currentOffset = newOffset;

                int delta = expandedOffset - collapsedOffset;
                float offset = (float) (currentOffset - collapsedOffset) / delta;

                if (channelSwitchExpanded) {
                    listView.setTranslationY(channelSwitchOffset * offset);
                    arrowView.setRotation(90 * (1 - offset));
                }

                contentView.setTranslationX(currentOffset);
                backdropView.setAlpha(offset * 0.8f);
            }
        }
    }

    public void snapContentOffset() {
        DebugingUtils.d(getClass().getSimpleName(), "snap - expanded?: " + isExpanded());
        // Recorded before the enabled check so CollapseListener can compare it with the settled
        // state.
        wasExpandedBeforeSnap = expanded;
        if (!enabled) {
            DebugingUtils.d(getClass().getSimpleName(), "snapContentOffset: disabled -> return");
        } else {
            int diff = expandedOffset - collapsedOffset;
            dragging = false;

            // currentOffset is measured from collapsedOffset and divided by the range. With 80
            // and 400 the range is 320, so any offset above 240 expands.
            float offset = (float) (currentOffset - collapsedOffset) / diff;
            // expanded is set opposite to the target so the guard that skips an already reached
            // state does not stop the settling animation; both branches ask for tracking.
            if (offset > 0.5) {
                expanded = false;
                expand(true, false, true);
            } else {
                expanded = true;
                collapse(true, false, true);
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isChannelSwitchExpanded() {
        return channelSwitchExpanded;
    }

    /**
     * In compact mode a fixed 28 is added to the current offset.
     */
    public int getVisibleOffset() {
        return compactMode ? currentOffset + 28 : currentOffset;
    }

    public int getCollapsedOffset() {
        return collapsedOffset;
    }

    public int getExpandedOffset() {
        return expandedOffset;
    }

    /**
     * Outside compact mode, disabling stretches the content to the full display width at zero
     * translation and hides the menu, and enabling restores the collapsed width and offset. In
     * compact mode only disabling acts, by closing the content and channel switch with override
     * and no tracking. The field is written last so those closing calls still pass their enabled
     * checks.
     */
    public void setEnabled(boolean enabled) {
        if (!compactMode) {
            Activity activity = menu.getActivity();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            if (!enabled) {
                contentView.getLayoutParams().width = displayMetrics.widthPixels;
                contentView.setTranslationX(0);
                menu.setVisibility(View.GONE);
                contentView.requestLayout();
                contentView.invalidate();
            } else {
                contentView.getLayoutParams().width = displayMetrics.widthPixels - collapsedOffset;
                contentView.setTranslationX(collapsedOffset);
                menu.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (!enabled) {
                collapse(true, true, false);
                collapseChannelSwitch(true, true);
            }
        }
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ViewGroup getContentLayout() {
        return (ViewGroup) contentView;
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    /**
     * Stores the flag and, whatever its value, passes false to setBlockToucheEvents when a
     * controller view is set.
     */
    private void setCaching(boolean caching) {

        DebugingUtils.d(getClass().getSimpleName(), "setCaching: " + caching);

        this.caching = caching;
        if (controllerView != null) {
            controllerView.setBlockToucheEvents(false);
        }
    }

    /**
     * No smart watch state is kept, so tracking always reports none.
     */
    public boolean hasSmartWatch() {
        return false;
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Combined guard used by expand, collapse and expandChannelSwitch.
     */
    private boolean isAnimating() {
        return transitioning || animating || dragging;
    }
}
