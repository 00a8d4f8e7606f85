package de.renmezo.seventv.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ads.progress.VideoDetailController;
import de.renmezo.seventv.models.MenuBar;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.videodetail.VideoItemProvider;

/**
 * Shows the detail page of a video with its player; in fullscreen the system bars and the content
 * padding go away.
 */
public class SubVideoActivity extends SubActivity implements VideoItemProvider
{
  private static final String KEY_VIDEO_ITEM = "video item";
  private static final String KEY_FULLSCREEN = "fullscreen";
  private static final String KEY_REVOLVER = "revolver";

  private VideoDetailController vdpController;
  private boolean resultCanceled;
  /**
   * Left, top, right and bottom padding saved by clearPadding. Null while the padding is in place.
   */
  private int[] contentPadding;

  public static void showVideo(MegaActivity activity, VideoItem item, int pos, int currentChannelId, boolean fullscreen, boolean revolver)
  {
    // The item's link goes under the screen link key, so the inherited postStartupEvents loads the
    // video page.
    Intent intent = createIntent(activity, item.getLink(), fullscreen);
    intent.putExtra(KEY_VIDEO_ITEM, item);
    intent.putExtra(KEY_REVOLVER, revolver);
    activity.startActivity(intent);
  }

  /**
   * Opens a video by its link alone, e.g. from the EPG ("epg") or the live screen ("live").
   */
  public static void showVideoLink(Activity activity, String source, String link, int playChannelId, int currentChannelId, boolean fullscreen)
  {
    // No item or revolver extra is set, so getVideoItem returns null and hasRevolverKey returns
    // false for videos opened this way.
    activity.startActivity(createIntent(activity, link, fullscreen));
  }

  private static Intent createIntent(Activity activity, String link, boolean fullscreen)
  {
    Intent intent = new Intent(activity, SubVideoActivity.class);
    intent.putExtra(KEY_SCREEN_LINK, link);
    intent.putExtra(KEY_FULLSCREEN, fullscreen);
    // The video shows the same menu as the activity it was opened from, as in SubActivity.launch.
    if (activity instanceof MegaActivity)
    {
      intent.putExtra(MenuBar.KEY, ((MegaActivity) activity).getMenuBarFromIntent());
    }
    return intent;
  }

  @Override
  public VideoItem getVideoItem()
  {
    return getIntent().getParcelableExtra(KEY_VIDEO_ITEM);
  }

  /**
   * True when the video was opened as the next one of a revolver play.
   */
  public boolean hasRevolverKey()
  {
    return getIntent().getBooleanExtra(KEY_REVOLVER, false);
  }

  public boolean isFullscreen()
  {
    // Either the fullscreen extra or landscape orientation counts as fullscreen.
    return getIntent().getBooleanExtra(KEY_FULLSCREEN, false)
        || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public void setVdpController(VideoDetailController controller)
  {
    vdpController = controller;
  }

  public boolean getResultCanceled()
  {
    return resultCanceled;
  }

  public void setResultCanceled(boolean canceled)
  {
    resultCanceled = canceled;
  }

  public void showSystemUI()
  {
    // The visible flag is zero, so this also clears the fullscreen, hide-navigation and immersive
    // flags set by hideSystemUI.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  public void hideSystemUI()
  {
    // With sticky immersive mode, a swipe shows the bars only for a while, and they then hide
    // again without a callback.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /**
   * Lets the player fill the screen; restoreLayout brings the padding back.
   */
  public void clearPadding()
  {
    View content = findViewById(R.id.content_holder);
    // Saving only when nothing is saved keeps the first padding, so a repeated call does not store
    // the zeros.
    if (content != null && contentPadding == null)
    {
      contentPadding = new int[] { content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom() };
      content.setPadding(0, 0, 0, 0);
    }
  }

  public void restoreLayout()
  {
    View content = findViewById(R.id.content_holder);
    if (content != null && contentPadding != null)
    {
      content.setPadding(contentPadding[0], contentPadding[1], contentPadding[2], contentPadding[3]);
      // Reset, so the next clearPadding saves the padding afresh.
      contentPadding = null;
    }
  }
}
