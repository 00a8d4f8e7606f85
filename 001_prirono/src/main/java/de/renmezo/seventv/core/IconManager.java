/*
 * Resolves drawables by name at runtime with Resources.getIdentifier in the app package and puts
 * them on ImageViews for menu items and channels. Channel icons use the name plus a '_large'
 * suffix. Channels other than the current one get a pressed/normal state list. A process-wide
 * singleton holds the application context.
 */
package de.renmezo.seventv.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.models.MenuChannel;
import de.renmezo.seventv.models.MenuItem;

public class IconManager {

    private static IconManager instance;
    private Context context;

    public static int getDrawableId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        // getIdentifier returns 0 for an unknown name, and that is mapped to -1.
        if (id == 0) {
            return -1;
        } else {
            return id;
        }
    }

    public static synchronized IconManager getInstance(Context context) {
        if (instance == null) {
            instance = new IconManager(context);
        }

        return instance;
    }

    private IconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Set iconname to ImageView
     *
     * @return if icon was set successfully
     */
    public boolean setIcon(ImageView imgView, String iconName) {

        if (TextUtils.isEmpty(iconName)) {
            return false;
        }

        boolean iconSet = false;

        // resId is 0 for an unknown name, which sends the code to the branch that clears the
        // image.
        int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

        // A null view only logs, and the method returns false.
        if (imgView == null) {
            DebugingUtils.e(this, "No Imageview for icon " + iconName);
        } else if (resId > 0) {
            imgView.setImageResource(resId);
            iconSet = true;
        } else {
            imgView.setImageResource(0);
        }

        return iconSet;
    }

    /**
     * Update image view for normal menu items
     */
    public void setMenuItemIcon(ImageView imgView, MenuItem item) {
        imgView.setVisibility(View.VISIBLE);

        // Both names must be set even though only the selected icon is shown; otherwise the view
        // is hidden.
        if (TextUtils.isEmpty(item.getIcon()) || TextUtils.isEmpty(item.getIconSelected())) {
            DebugingUtils.e(this, "No icon name defined for item " + item.getTitle());

            imgView.setVisibility(View.GONE);
            return;
        }

        boolean iconSet = setSelectedMenuItemIcon(imgView, item);

        // A name with no matching drawable hides the view as well.
        if (!iconSet) {
            imgView.setVisibility(View.GONE);
        }
    }

    /**
     * Update image view for special channel menu items
     */
    @SuppressWarnings("deprecation")
    public void setChannelIcon(ImageView imgView, MenuChannel item, int currentChannel) {
        imgView.setVisibility(View.VISIBLE);

        // The current channel shows its selected icon alone, so an icon name 'x' resolves to
        // 'x_large'. setIcon clears the view if that drawable is missing.
        if (item.getIdAsInt() == currentChannel) {
            setIcon(imgView, item.getIconSelected() + "_large");
        } else {
            Drawable iconOnDrawable = null;
            Drawable iconOffDrawable = null;

            Resources resources = context.getResources();

            int iconOnResId = resources.getIdentifier(item.getIconSelected() + "_large", "drawable", context.getPackageName());
            int iconOffResId = resources.getIdentifier(item.getIcon() + "_large", "drawable", context.getPackageName());

            try {
                // An id of 0 from an unknown name makes getDrawable throw NotFoundException. The
                // drawable then stays null and its state is left out.
                iconOnDrawable = resources.getDrawable(iconOnResId);
            } catch (Resources.NotFoundException e) {
                DebugingUtils.e(this.getClass().getSimpleName(), "Error while getting iconOn drawable for id=" + iconOnResId);
            }

            try {
                iconOffDrawable = resources.getDrawable(iconOffResId);
            } catch (Resources.NotFoundException e) {
                DebugingUtils.e(this.getClass().getSimpleName(), "Error while getting iconOff drawable for id=" + iconOffResId);
            }

            // Clears any previous image before the state list is set.
            imgView.setImageResource(0);

            StateListDrawable states = new StateListDrawable();

            if (iconOnDrawable != null) {
                // Pressed must be added before the empty default, because a StateListDrawable uses
                // the first matching entry and the empty set matches every state.
                states.addState(new int[]{android.R.attr.state_pressed}, iconOnDrawable);
            }

            if (iconOffDrawable != null) {
                states.addState(new int[]{}, iconOffDrawable);
            }

            imgView.setImageDrawable(states);
        }
    }

    private boolean setSelectedMenuItemIcon(ImageView imgView, MenuItem item) {
        return setIcon(imgView, item.getIconSelected());
    }

}
