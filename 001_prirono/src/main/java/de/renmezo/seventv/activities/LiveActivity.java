package de.renmezo.seventv.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.epg.EpgDetailFragment;
import de.renmezo.seventv.events.ScreenGroupEvents;
import de.renmezo.seventv.live.LiveScreen;
import de.renmezo.seventv.livechannel.LiveChannelFragment;
import de.renmezo.seventv.ui.FragmentHelper;

/**
 * Plays the live stream of a channel (extra "channel", else the saved channel) in its live screen.
 */
public class LiveActivity extends MegaActivity
{
  private String currentChannelName;

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    if (startupAborted)
    {
      return;
    }
    // The super call is explicit because this class's getDefaultChannel returns
    // currentChannelName, which is still null here. A "channel" extra holding null gives null, not
    // the default.
    currentChannelName = getIntent().hasExtra("channel") ? getIntent().getStringExtra("channel") : super.getDefaultChannel();
    // After recreation the fragment manager restores both fragments, so adding them again would
    // duplicate them.
    if (bundle == null)
    {
      FragmentHelper.addFragment(this, LiveScreen.createLiveScreen(null, null), LiveScreen.TAG, R.id.content_holder);
      FragmentHelper.addFragment(this, LiveChannelFragment.create(null, null), LiveChannelFragment.TAG, R.id.content_holder);
    }
  }

  public String getCurrentChannelName()
  {
    return currentChannelName;
  }

  /**
   * The channel on show, which the channel bar marks and a swipe moves on from.
   */
  @Override
  public String getDefaultChannel()
  {
    return currentChannelName;
  }

  /**
   * A channel tapped in the channel bar; its select event then reloads the stream.
   */
  @Override
  public void onChannelChanged(String channelName)
  {
    // Only records the name. Unlike updateChannel, it posts no event.
    currentChannelName = channelName;
  }

  public boolean isEpgDetailVisible()
  {
    return FragmentHelper.findFragment(this, EpgDetailFragment.class.getName()) != null;
  }

  public boolean isFullscreen()
  {
    // Fullscreen here means landscape alone.
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Switches the stream to the channel; the live screen opens it.
   */
  public void updateChannel(String channelName, boolean userAction)
  {
    currentChannelName = channelName;
    // The name is set before posting, so a subscriber that reads getDefaultChannel sees the new
    // channel.
    EventBus.getDefault().post(new ScreenGroupEvents.ChannelSelectEvent(channelName, getClass()));
  }
}
