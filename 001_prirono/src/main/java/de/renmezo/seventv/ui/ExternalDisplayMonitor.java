package de.renmezo.seventv.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.obvovan.myvideo.R;

/**
 * Utility class for fetching {@link DisplayManager} informations and displaying an error view in the case of external displays.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ExternalDisplayMonitor {

  /**
   * A single shared monitor; getInstance is synchronized so it is created only once.
   */
  private static ExternalDisplayMonitor instance;

  /**
   * Returns the singleton instance.
   *
   * @return the instance
   */
  public static synchronized ExternalDisplayMonitor getInstance() {
    if (instance == null) {
      instance = new ExternalDisplayMonitor();
    }
    return instance;
  }

  /**
   * Register a {@link DisplayManager.DisplayListener} if supported.
   *
   * @param activity
   *          a {@link Activity}
   * @return a new {@link DisplayChangeListener} or {@code null}
   */
  public DisplayChangeListener registerDisplayListener(final Activity activity) {
    DisplayChangeListener result = null;
    // Returns null when unsupported or the activity is finishing; callers must keep the result to
    // unregister it later.
    if (isSupported() && activity != null && !activity.isFinishing()) {
      DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);

      // The callback holds the activity, so the listener must be unregistered before the activity
      // is gone.
      DisplayCallback callback = new DisplayCallback() {
        @Override
        public void onDisplayModeChanged(int displayModeCode) {
          onDisplayEvent(activity, displayModeCode);
        }
      };

      result = new DisplayChangeListener(callback);
      // A null handler means callbacks arrive on the calling thread's looper.
      displayManager.registerDisplayListener(result, null);
    }
    return result;
  }

  /**
   * Unregister the given {@link DisplayManager.DisplayListener} if supported.
   *
   * @param activity
   *          a {@link Activity}
   * @param displayChangeListener
   *          the {@link DisplayChangeListener}
   */
  public void unregisterDisplayListener2(Activity activity, DisplayChangeListener displayChangeListener) {
    // Unregisters even if the activity is already finishing, so this may be called during teardown.
    if (isSupported() && activity != null && displayChangeListener != null) {
      DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
      displayManager.unregisterDisplayListener(displayChangeListener);
    }

  }

  /**
   * @return {@code true} if {@link DisplayManager} is supported
   */
  private static boolean isSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  /**
   * Passes on the event.
   *
   * @param activity
   *          a {@link Activity}
   * @param displayModeCode
   *          the display mode code
   */
  private void onDisplayEvent(Activity activity, int displayModeCode) {

    // Code 0 shows the error view and 1 hides it, both after posting an event; code 2 and other
    // values are ignored.
    switch (displayModeCode) {
    case 0:
      // external display detected
      de.greenrobot.event.EventBus.getDefault().post(new DisplayModeEvent(displayModeCode));
      showExternalScreenError(activity);
      break;
    case 1:
      // no external display anymore
      de.greenrobot.event.EventBus.getDefault().post(new DisplayModeEvent(displayModeCode));
      hideExternalScreenError(activity);
      break;
    }
  }

  /**
   * Checks if external display is currently present and propagates events if so.
   *
   * @param activity
   *          a {@link Activity}
   * @return {@code true} if there is an external display present
   */
  public boolean hasExternalDisplay(Activity activity) {
    if (!isSupported() || activity == null || activity.isFinishing()) {
      return false;
    }

    DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);

    Display[] displays = displayManager.getDisplays();

    // Two or more displays count as an external one; this also posts the event and shows the error
    // view.
    if (displays != null && displays.length >= 2) {
      onDisplayEvent(activity, 0);
      return true;
    }

    return false;
  }

  private void showExternalScreenError(Activity activity) {
    ViewGroup groupContentHolder = (ViewGroup) activity.findViewById(R.id.group_content_holder);
    if (groupContentHolder == null) {
      return;
    }
    // if already exists, don't add once more
    if (groupContentHolder.findViewById(R.id.err_external_screen) != null) {
      return;
    }
    LayoutInflater inflater = LayoutInflater.from(activity);
    View containerView = inflater.inflate(R.layout.group_external_screen_error, groupContentHolder, false);
    groupContentHolder.addView(containerView);
  }

  private void hideExternalScreenError(Activity activity) {
    ViewGroup groupContentHolder = (ViewGroup) activity.findViewById(R.id.group_content_holder);
    if (groupContentHolder == null) {
      return;
    }

    View containerView = groupContentHolder.findViewById(R.id.err_external_screen);
    if (containerView == null) {
      return;
    }

    groupContentHolder.removeView(containerView);
  }

  /**
   * Interface used for handling display events.
   */
  static public interface DisplayCallback {
    /**
     * Gets called on display change.
     *
     * @param displayModeCode
     *          the display mode code
     */
    public void onDisplayModeChanged(int displayModeCode);
  }

  /**
   * Event to pass on display event.
   */
  static public class DisplayModeEvent {
    private int mMode;

    public DisplayModeEvent(int mode) {
      mMode = mode;
    }

    public int getMode() {
      return mMode;
    }
  }

}
