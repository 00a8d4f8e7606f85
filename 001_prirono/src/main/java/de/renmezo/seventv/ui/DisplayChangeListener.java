package de.renmezo.seventv.ui;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.os.Build;

import de.renmezo.seventv.ui.ExternalDisplayMonitor.DisplayCallback;

/**
 * Listener used for handling {@link DisplayManager} changes.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DisplayChangeListener implements DisplayManager.DisplayListener {

  /**
   * The callback may be null for add and remove, which then do nothing.
   */
  public DisplayChangeListener(DisplayCallback callback) {
    this.callback = callback;
  }

  public DisplayCallback callback;

  /** {@inheritDoc} */
  @Override
  public void onDisplayAdded(int displayId) {
    if (callback != null) {
      // 0: a display was added
      callback.onDisplayModeChanged(0);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onDisplayRemoved(int displayId) {
    if (callback != null) {
      // 1: a display was removed
      callback.onDisplayModeChanged(1);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onDisplayChanged(int displayId) {
    if (callback != null) {
      // 2: a display was changed
      callback.onDisplayModeChanged(2);
    }
  }

}
