/*
 * Two hooks that apply a main or an alternate background to a view.
 */
package de.renmezo.seventv.videodetail;

import android.view.View;

public interface ViewStyler {
    void styleBackground(View v);
    void styleBackgroundAlt(View v);
}
