package de.renmezo.seventv.activities;

import android.content.Intent;

import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.screens.ScreenLoader;

/**
 * Shows one screen link, opened from a screen of the main activity, with the main activity's menu
 * and action bars.
 */
public class SubActivity extends MainActivity
{
  /**
   * Protected because SubVideoActivity stores its video link under the same key, so the inherited
   * postStartupEvents loads that link.
   */
  protected static final String KEY_SCREEN_LINK = "sub screen link";

  public static void launch(MegaActivity activity, String screenLink, int pos, int currentChannelId)
  {
    Intent intent = new Intent(activity, SubActivity.class);
    intent.putExtra(KEY_SCREEN_LINK, screenLink);
    // The sub screen shows the same menu as the activity it was opened from.
    intent.putExtra(MenuBar.KEY, activity.getMenuBarFromIntent());
    activity.startActivity(intent);
  }

  /**
   * Loads the link this activity was started with instead of the selected menu item's screen.
   */
  @Override
  protected void postStartupEvents()
  {
    // The home screen is shown first, then the linked screen is loaded.
    showHomeScreen();
    ScreenLoader.getInstance().loadScreen(this, getIntent().getStringExtra(KEY_SCREEN_LINK));
  }
}
