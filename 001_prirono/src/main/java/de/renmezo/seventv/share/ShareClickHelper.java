/*
 * Wires a share button for a detail item: bindShareButton hides it for live videos, otherwise
 * takes the title and id of a VideoItem or FormatItem and installs a click listener. The listener
 * throttles clicks through one static timestamp shared by every share button, disables the clicked
 * view and hands off to ShareHelper, whose fetch callback enables it again when the share URL
 * request finishes.
 */
package de.renmezo.seventv.share;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.videoitem.VideoItem;
import de.renmezo.seventv.models.videoitem.VideoItemLive;

/**
 * Helper class for video detail share button
 */
public class ShareClickHelper {

    /**
     * Elapsed realtime of the last accepted click, shared by all listeners; starts at 0.
     */
    static long mLastClickTime;

    /**
     * Uses {@link ShareHelper}
     */
    private static void shareFromView(Context context, String title, String id, boolean showTeaserOnError, View btnShare) {
        ShareHelper.share(context, title, id, showTeaserOnError, btnShare);
    }

    /**
     * binds the share button
     */
    public static void bindShareButton(ScreenObject screenObjectDetail, View mBtnShare, final Context activity, String parentFragment)
    {
        if (screenObjectDetail instanceof VideoItemLive) {
            mBtnShare.setVisibility(View.INVISIBLE);
        } else {
            mBtnShare.setVisibility(View.VISIBLE);
            // Item types other than VideoItem and FormatItem are shared with an empty title and
            // id.
            String itemTitle = "";
            String itemId = "";
            if (screenObjectDetail instanceof VideoItem) {
                itemTitle = screenObjectDetail.getVideoTitle();
                itemId = screenObjectDetail.getId();
            } else if (screenObjectDetail instanceof FormatItem) {
                itemTitle = screenObjectDetail.getTitle();
                itemId = screenObjectDetail.getId();
            }
            final String finalItemTitle = itemTitle;
            final String finalItemId = itemId;
            final boolean isShareButtonPressed = false;
            setShareClickListener(mBtnShare, activity, finalItemTitle, finalItemId, isShareButtonPressed);
        }
    }

    /**
     * Prevents multiple clicks.
     */
    public static void setShareClickListener(View btnShare,  final Context activity, final String finalItemTitle, final String finalItemId, final boolean isShareButtonPressed) {
        if (btnShare != null) {
            btnShare.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Clicks within 1000 ms of the last accepted one are dropped, e.g. a last
						// click at 5000 ms makes a click at 5600 ms return here.
						if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
						// The view stays disabled until ShareHelper's fetch callback enables it,
						// blocking repeated taps while the request is pending.
						v.setEnabled(false);
						v.setClickable(false);
                        ShareClickHelper.shareFromView(activity, finalItemTitle, finalItemId, isShareButtonPressed, v);
					}
				});
        }
    }
}
