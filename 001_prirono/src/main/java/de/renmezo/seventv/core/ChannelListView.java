/*
 * Builds a row of channel icons inside a given view from the ChannelManager menu bar, and keeps
 * the highlighted icon and the EPG meta text in step with the activity's default channel.
 * populateChannels inflates one item per eligible channel and tags it with the channel name, and
 * updateSelectedChannels later finds items by that tag to rebind their icons. A tap goes through
 * selectChannel, which switches the activity's channel, saves history and posts a
 * ChannelSelectEvent that other instances receive on the event bus. The mode integer decides
 * clickability, dividers, separator sizing and which events are posted. The constructor registers
 * on the bus, so onDestroy must be called to unregister.
 */
package de.renmezo.seventv.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.LiveActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.epg.EpgCache;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.livechannel.ChannelList;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.models.epg.EPGItem;

import java.util.HashMap;
import java.util.List;

/**
 * Unified code to display and handle the channel list. It provides all basic functionality for any
 * channel bar.
 */
public class ChannelListView
{
    /**
     * The activity reference.
     */
    private MegaContentActivity activity;

    /**
     * Root of the bar. It must contain container_channels, and in mode 0 also channel_separator.
     */
    private View view;

    private ChannelBarMode mode;

    /**
     * Timestamp of the latest loadEpgItem request, -1 before the first one. Callbacks from older
     * requests compare against it and are dropped.
     */
    private long pendingRequestTime = -1;

    private int itemLayoutRes = -1;

    /**
     * Joins the parts as "S - E // T - U" for start S, end E, title T and subtitle U. A null part
     * appears as "null" through string concatenation.
     */
    public static String formatEpgItem(EPGItem epgItem)
    {
        return epgItem.getStartTimeAsString() + " - " + epgItem.getEndTimeAsString() + " // " +
                epgItem.getTitle() + " - " + epgItem.getSubTitle();
    }

    public ChannelListView(MegaContentActivity activity, ChannelBarMode mode, View view,
                           int itemLayoutRes)
    {
        this.activity = activity;
        this.view = view;
        this.mode = mode;
        this.itemLayoutRes = itemLayoutRes;
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Populate the channel list with channels.
     */
    public void populateChannels()
    {
        // Clearing first makes repeat calls rebuild the list instead of appending duplicates.
        ViewGroup channelListContainer = (ViewGroup) view.findViewById(R.id.container_channels);

        channelListContainer.removeAllViews();

        MenuBar menuBar =
                ChannelManager.getInstance(activity).getMenuBar();
        if (menuBar != null)
        {
            List<MenuChannel> channelList = menuBar.getMenuChannels();

            if (channelList != null)
            {
                // Eligibility example: in a LiveActivity, a channel with a livestream link is
                // always added. One without a livestream link is added only when the mode is 1 or
                // 3, whatever its EPG link. Outside LiveActivity the EPG link plays the same role.
                for (int i = 0; i < channelList.size(); i++)
                {
                    if (activity instanceof LiveActivity &&
                            !TextUtils.isEmpty(channelList.get(i).getLivestreamLink()))
                    {
                        addChannelView(channelList.get(i), channelListContainer, i);
                    }
                    else if (!(activity instanceof LiveActivity) &&
                            !TextUtils.isEmpty(channelList.get(i).getEpgLink()))
                    {
                        addChannelView(channelList.get(i), channelListContainer, i);
                    }
                    else if (mode.getMode() == 1 ||
                            mode.getMode() == 3)
                    {
                        addChannelView(channelList.get(i), channelListContainer, i);
                    }
                }
                // Runs after all items are added, so the separator matches the filled container or
                // waits for its layout.
                alignSeparator(view, channelListContainer);
            }
        }
    }

    public void onDestroy()
    {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Each event carries the mode class of the bar that posted it, and bars of that same class
     * skip it because the poster already refreshed itself in selectChannel. Mode 2 bars also
     * reload the meta text, and mode 0 bars post ToggleEvent(false).
     */
    public void onEvent(ScreenGroupEvents.ChannelSelectEvent channelSelectEvent)
    {
        if (channelSelectEvent.getTargetClass() != mode.getClass())
        {
            if (mode.getMode() == 2)
            {
                resetMetaText();
            }

            updateSelectedChannels();

            if (mode.getMode() == 0)
            {
                de.greenrobot.event.EventBus.getDefault().post(new ScreenGroupEvents.ToggleEvent(false));
            }
        }
    }

    /**
     * Holder events go straight into selectChannel, so its mode and visibility checks still apply.
     */
    public void onEvent(ChannelList.MenuChannelHolder holder)
    {
        selectChannel(holder.getMenuChannel());
    }

    /**
     * The name is not used. The highlight is always recomputed from the activity's default
     * channel.
     */
    public void refreshSelection(String channelName)
    {
        updateSelectedChannels();
    }

    /**
     * Clears the meta text, then loads the default channel's EPG item, possibly asynchronously.
     * Does nothing when view or activity is null.
     */
    public void resetMetaText()
    {
        if (view != null)
        {
            if (activity != null)
            {
                TextView metaTextView = (TextView) view.findViewById(R.id.txt_meta);

                if (metaTextView != null)
                {
                    metaTextView.setText("");
                }

                loadEpgItem(view, activity.getDefaultChannel());
            }
        }
    }

    /**
     * The bar counts as visible while its alpha is at least 0.1. At 0.05, for example, it is
     * treated as hidden and taps are ignored.
     */
    protected boolean isChannelBarVisible()
    {
        return !(activity.findViewById(R.id.root_channel_bar).getAlpha() < 0.1f);
    }

    protected void selectChannel(MenuChannel menuChannel)
    {
        String defaultChannel = activity.getDefaultChannel();

        // The condition holds only in mode 2, for a channel other than the current default, while
        // the bar is visible. Tapping the channel already playing does nothing.
        if (mode.getMode() == 2 &&
                !menuChannel.getName().equals(defaultChannel) && (mode.getMode() !=
                2 || isChannelBarVisible()))
        {
            // The activity is switched first so that getDefaultChannel returns the new name for
            // resetMetaText and updateSelectedChannels below.
            activity.onChannelChanged(menuChannel.getName());
            if (mode.getMode() == 2)
            {
                // reset the metatext to the player one
                resetMetaText();
            }

            ChannelManager.getInstance(activity).saveChannelHistory(menuChannel,
                    "lastChannelsLive");

            updateSelectedChannels();
            postChannelChange(menuChannel.getName());
        }
    }

    /**
     * The selected icon is scaled to 1.2, and applyDefaultIcon returns it to 1.0. With animate the
     * scale animates from its current value; otherwise it is set at once.
     */
    protected void applySelectedIcon(final MenuChannel menuChannel, ImageView iconView,
                                     final boolean animate)
    {
        IconManager.getInstance(activity)
                .setIcon(iconView, menuChannel.getIconSelected());
        if (!animate)
        {
            iconView.setScaleX(1.2f);
            iconView.setScaleY(1.2f);
        }
        else
        {
            ObjectAnimator animatorX =
                    ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1.2f);
            ObjectAnimator animatorY =
                    ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1.2f);

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorX).with(animatorY);
            animatorSet.start();
        }
    }

    protected void applyDefaultIcon(MenuChannel menuChannel, ImageView iconView,
                                    boolean animate)
    {
        IconManager.getInstance(activity)
                .setIcon(iconView, menuChannel.getIcon());

        if (!animate)
        {
            iconView.setScaleX(1.0f);
            iconView.setScaleY(1.0f);
        }
        else
        {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView, View.SCALE_X, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconView, View.SCALE_Y, 1.0f);

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorX).with(animatorY);
            animatorSet.start();
        }
    }

    /**
     * Runs on every global layout pass until the container has a nonzero height, then copies that
     * height to the separator and removes itself. Before Jelly Bean the older method name is used.
     * While the height stays 0, the listener stays registered.
     */
    @SuppressLint("NewApi")
    protected void matchHeightOnLayout(ViewGroup viewGroup,
                                       View channelSep,
                                       ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        if (viewGroup.getHeight() != 0)
        {
            android.view.ViewGroup.LayoutParams layoutParams = channelSep.getLayoutParams();
            layoutParams.height = viewGroup.getHeight();
            channelSep.setLayoutParams(layoutParams);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
            else
            {
                viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        }
    }

    protected void postChannelChange(String channelName)
    {
        // Mode 2 posts a CloseEvent before the ChannelSelectEvent.
        if (mode.getMode() == 2)
        {
            de.greenrobot.event.EventBus.getDefault().post(new ScreenGroupEvents.CloseEvent());
        }

        de.greenrobot.event.EventBus.getDefault().post(new ScreenGroupEvents.ChannelSelectEvent(channelName, mode.getClass()));
    }

    private void alignSeparator(View view, final ViewGroup viewGroup)
    {
        // Only mode 0 sizes the separator. A container not laid out yet reports height 0, so
        // sizing is deferred to a layout listener.
        if (mode.getMode() == 0)
        {
            final View channelSep = view.findViewById(R.id.channel_separator);
            android.view.ViewGroup.LayoutParams layoutParams = channelSep.getLayoutParams();
            int height = viewGroup.getHeight();
            if (height == 0)
            {
                viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override public void onGlobalLayout()
                            {
                                matchHeightOnLayout(viewGroup, channelSep, this);
                            }
                        });
            }
            else
            {
                layoutParams.height = height;
                channelSep.setLayoutParams(layoutParams);
            }
        }
    }

    private void showEpgMeta(View view, EPGItem epgItem)
    {
        // A null item leaves the text untouched. After resetMetaText, a channel with no current
        // item therefore shows an empty line.
        if (epgItem != null)
        {
            String epgMetaText = formatEpgItem(epgItem);
            TextView metaTextView = (TextView) view.findViewById(R.id.txt_meta);
            metaTextView.setText(epgMetaText);
        }
    }

    private void addChannelView(final MenuChannel menuChannel,
                                final ViewGroup viewGroup,
                                int channelNumber)
    {
        if (activity != null)
        {
            ViewGroup channelItem = (ViewGroup) activity.getLayoutInflater().inflate(itemLayoutRes,
                    viewGroup, false);

            ImageView iconView = (ImageView) channelItem.findViewById(R.id.img_channel);
            View lineView = channelItem.findViewById(R.id.channel_top_divider);
            // The top divider is hidden on the first item and on every item in modes 2 and 3.
            if ((mode.getMode() == 2 ||
                    mode.getMode() == 3 || channelNumber == 0) &&
                    lineView != null)
            {
                lineView.setVisibility(View.GONE);
            }

            bindChannelIcon(menuChannel, channelItem, iconView, false);

            // The tag is the lookup key for updateSelectedChannels. With duplicate names,
            // findViewWithTag only reaches the first matching item.
            channelItem.setTag(menuChannel.getName());
            viewGroup.addView(channelItem);
        }
    }

    private void bindChannelIcon(final MenuChannel menuChannel, ViewGroup channelItem,
                                 ImageView iconView, boolean animate)
    {
        // Outside mode 2 every icon uses the selected variant and gets no click listener. In mode
        // 2 a click listener is set, replacing any earlier one, and only the default channel is
        // highlighted.
        if (mode.getMode() != 2)
        {
            IconManager.getInstance(activity)
                    .setIcon(iconView, menuChannel.getIconSelected());
        }
        else
        {
            channelItem.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            selectChannel(menuChannel);
                        }
                    });

            if (activity.getDefaultChannel().equals(menuChannel.getName()))
            {
                applySelectedIcon(menuChannel, iconView, animate);
            }
            else
            {
                applyDefaultIcon(menuChannel, iconView, animate);
            }
        }
    }

    /**
     * Load the current epg item of a channel and show it as meta text.
     *
     * @param targetView
     *         the view containing the meta text
     * @param channelName
     *         the channel to load the epg item for
     */
    private void loadEpgItem(final View targetView, final String channelName)
    {
        // Skips a finishing activity or an empty channel name, and leaves pendingRequestTime
        // unchanged in that case.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(channelName))
        {
            MegaApplication megaApplication = (MegaApplication) activity.getApplication();
            final EpgCache epgCache = EpgCache.getInstance(megaApplication);
            // Stamping before the cache lookup means a cache hit also supersedes a request still
            // waiting. Example: a request at 100 misses and a request at 200 hits; the callback
            // for 100 then sees 100 != 200 and does nothing.
            final long requestTime = System.currentTimeMillis();
            pendingRequestTime = requestTime;

            EPGItem epgItem = epgCache.getCurrentItem(channelName);
            if (epgItem == null)
            {
                // On a cache miss, waits for the EPG data and then queries the cache again. The
                // item can still be null at that point.
                epgCache.getEpgData(new EpgCache.EpgCacheListener()
                {
                    @Override
                    public void onEpgLoaded(
                            HashMap<String, HashMap<String, EpgCache.ChannelDay>> epgData)
                    {
                        // Only show the result of the latest request
                        if (requestTime == pendingRequestTime)
                        {
                            EPGItem epgItem = epgCache.getCurrentItem(channelName);
                            showEpgMeta(targetView, epgItem);
                        }
                    }
                });
            }
            else
            {
                showEpgMeta(targetView, epgItem);
            }
        }
    }

    private void updateSelectedChannels()
    {
        // Needs ChannelManager to have a menu bar. Channels filtered out by populateChannels have
        // no item, so findViewWithTag returns null and they are skipped.
        ViewGroup channelListContainer =
                (ViewGroup) view.findViewById(R.id.container_channels);

        MenuBar menuBar = ChannelManager.getInstance(activity).getMenuBar();
        List<MenuChannel> channelList = menuBar.getMenuChannels();

        if (channelList != null)
        {
            for (MenuChannel menuChannel : channelList)
            {
                ViewGroup channelItem = (ViewGroup) channelListContainer.findViewWithTag(
                        menuChannel.getName());
                if (channelItem != null)
                {
                    ImageView channelImage = (ImageView) channelItem.findViewById(R.id.img_channel);
                    // animate is true here, so highlight changes after a selection scale smoothly.
                    bindChannelIcon(menuChannel, channelItem, channelImage, true);
                }
            }
        }
    }
}
