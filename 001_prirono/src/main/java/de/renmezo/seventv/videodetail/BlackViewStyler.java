/*
 * Applies the same black colour resource for both the main and the alternate background, and
 * exposes BatchItemList's simple class name as a static string.
 */
package de.renmezo.seventv.videodetail;

import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.BatchItemList;

public class BlackViewStyler implements ViewStyler {
    @Override
    public void styleBackground(View v) {
        v.setBackgroundResource(R.color.black);
    }

    @Override
    public void styleBackgroundAlt(View v) {
        v.setBackgroundResource(R.color.black);
    }

    public static String getBatchItemListName() {
        return BatchItemList.class.getSimpleName();
    }
}
