package de.renmezo.seventv.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * {@link Handler} that passes its {@link View} to a callback when a certain {@link Message} arrives.
 *
 */
public class ViewMessageHandler extends Handler {

  private final View view;
  private final ViewCallback callback;

  public ViewMessageHandler(View view, ViewCallback callback) {
    this.view = view;
    this.callback = callback;
  }

  @Override
  public void handleMessage(Message msg) {
    // A null view or callback makes every message a no-op.
    if (view == null || callback == null) {
      return;
    }
    switch (msg.what) {
    // Only this message code triggers the callback; all others are ignored.
    case 12543: {
      callback.onMessage(view);
    }
      break;
    }
  }

  /**
   * Called when a certain view has received a {@link Message}.
   *
   */
  public interface ViewCallback {

    /**
     * Gets called when a {@link Message} was received for the given {@link View}.
     *
     * @param view
     *          the view of the handler
     */
    public void onMessage(View view);

  }

}
