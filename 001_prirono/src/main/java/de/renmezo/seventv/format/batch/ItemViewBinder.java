/*
 * Defines how one row is bound: its item view, and its format and video titles on a holder.
 */
package de.renmezo.seventv.format.batch;

import android.view.View;

import de.renmezo.seventv.models.ScreenObject;

public interface ItemViewBinder {
  void bindItemView(ScreenObject item, View view);

  void bindTitles(String format, String video, VideoItemBatchAdapter.ViewHolder mNormalHolder);
}
