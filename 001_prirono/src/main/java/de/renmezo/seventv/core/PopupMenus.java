/*
 * Shows a popup menu on an anchor view and maps its item ids to share, add to watch later, or
 * delete. The caller supplies the menu resource, so only ids in that resource can fire.
 * ItemDeleteListener leaves the deletion itself to the caller.
 */
package de.renmezo.seventv.core;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.share.ShareHelper;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.user.WatchLaterCallback;
import de.renmezo.seventv.user.WatchLaterHelper;

public class PopupMenus {

    public interface ItemDeleteListener {
        void onDelete();
    }

    public static void showPopupMenu(final Context context, final ItemDeleteListener listener, View v, final String title, int menuRessId, final String urlSuffix, final String link, final ScreenObject screenObject) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(menuRessId, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return handleMenuItemClick(context, listener, title, item, urlSuffix, link, screenObject);
            }
        });

        popupMenu.show();
    }

    /**
     * Returns false for every item, so the click is reported as not consumed. Ids other than the
     * three cases do nothing.
     */
    protected static boolean handleMenuItemClick(final Context context, final ItemDeleteListener listener, final String title, MenuItem item, String urlSuffix, final String link, final ScreenObject screenObject) {
        switch (item.getItemId()) {
            case R.id.share:
                ShareHelper.share(context, title, link, false, null);
                break;
            case R.id.watch_later:
                // The link is passed as the watch-later id, and once it is added the screen object
                // is tracked.
                WatchLaterHelper.addToWatchLater(context, link, new WatchLaterCallback() {
                    @Override
                    public void onAdded() {
                        openScreen(context, screenObject);
                    }
                });
                break;
            case R.id.delete_item:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
        }
        return false;
    }

    private static void openScreen(Context context, ScreenObject screenObject) {
        LegacyTrackingUtils.trackScreenObject(context, screenObject);
    }

}
