/*
 * Fills a video row's views from its data. bindItemView rounds the item's duration and writes it
 * as minutes and zero-padded seconds into an optional duration view. bindTitles either puts the
 * video title alone in the main title slot, or shows the format title with the video title as a
 * subtitle that is hidden when empty. Any view that is missing from the row or holder is skipped.
 */
package de.renmezo.seventv.format.batch;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.ui.StringPassthrough;

public class DefaultItemViewBinder implements ItemViewBinder {
  private Context context;

  public DefaultItemViewBinder(Context context) {
    this.context = context;
  }

  @Override
  public void bindItemView(ScreenObject item, View itemView) {
    TextView durationView = (TextView) itemView.findViewById(R.id.duration);
    if (durationView != null) {
      // Only a VideoItem carries the duration, so the item is cast before it is read.
      durationView.setText(formatDuration(((VideoItem) item).getDuration()));
    }
  }

  @Override
  public void bindTitles(String formatTitle, String videoTitle, VideoItemBatchAdapter.ViewHolder holder) {

    // With a null or empty format title, the video title takes the main slot and the subtitle is
    // cleared.
    if (TextUtils.isEmpty(formatTitle)) {
      setTitle(holder, videoTitle);
      clearSubtitle(holder);
    } else {
      setTitle(holder, formatTitle);

      if (!TextUtils.isEmpty(videoTitle)) {
        if (holder.videoTitleView != null) {
          holder.videoTitleView.setText(StringPassthrough.passthrough(videoTitle));
          holder.videoTitleView.setVisibility(View.VISIBLE);
        }
      } else {
        clearSubtitle(holder);

      }
    }
  }

  private void clearSubtitle(VideoItemBatchAdapter.ViewHolder holder) {
    if (holder.videoTitleView != null) {
      // The subtitle is hidden. bindTitles makes it visible again when a video title is set for a
      // recycled row.
      holder.videoTitleView.setText("");
      holder.videoTitleView.setVisibility(View.GONE);
    }
  }

  private void setTitle(VideoItemBatchAdapter.ViewHolder holder, String formatTitle) {
    if (holder.formatTitleView != null) {
      holder.formatTitleView.setText(StringPassthrough.passthrough(formatTitle));
    }
  }

  /**
   * @param durationSeconds Duration of the video within seconds.
   * @return Returns the duration of a video in the format "m:ss"
   */
  public static String formatDuration(float durationSeconds) {
    StringBuilder sb = new StringBuilder();

    // The duration is rounded to the nearest whole second first. For example, 125.6 becomes 126,
    // which gives remainder 6 and minute 2, shown as "2:06". Minutes are not capped, so 3700
    // seconds gives "61:40".
    int seconds = (int) Math.round(durationSeconds);

    int remainingSeconds = (seconds % 60);
    int minute;
    minute = (seconds - remainingSeconds) / 60;

    sb.append(minute).append(":").append(padTwoDigits(remainingSeconds));

    return sb.toString();
  }

  private static String padTwoDigits(int number) {
    // Only values from 0 to 9 get a leading zero. A negative remainder, which a negative duration
    // produces, is printed as it is.
    if (number <= 9 && number >= 0) {
      return "0" + Integer.toString(number);
    } else {
      return Integer.toString(number);
    }
  }
}
