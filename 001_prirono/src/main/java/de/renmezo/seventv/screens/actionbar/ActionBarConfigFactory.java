/*
 * Builds the item lists for the action bar. On a phone layout the list gets a hamburger item that
 * toggles the left navigation menu, and every layout gets a close item whose click does nothing.
 * One shared instance is created on the first request and keeps the Activity it was first given.
 */
package de.renmezo.seventv.screens.actionbar;

import android.app.Activity;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.views.MegaActionBar;

import java.util.ArrayList;
import java.util.List;

public class ActionBarConfigFactory {

    private static ActionBarConfigFactory instance;

    private Activity activity;

    /**
     * Later calls ignore their activity argument: the first caller's Activity stays in the static
     * instance.
     */
    public static synchronized ActionBarConfigFactory getInstance(Activity activity){
        if(instance == null){
            instance = new ActionBarConfigFactory(activity);
        }
        return instance;
    }

    private ActionBarConfigFactory(Activity activity){
        this.activity = activity;
    }

    /**
     * Order matters. On a phone the hamburger comes first and close second; otherwise the list
     * holds only close.
     */
    public List<MegaActionBar.ActionItem> getActionBarItems(){
        List<MegaActionBar.ActionItem> items = new ArrayList<>();
        if(DisplayUtils.getInstance(activity).isPhoneIdent()){
            items.add(createHamburgerItem());
        }
        items.add(createCloseItem());
        return items;
    }

    public List<MegaActionBar.ActionItem> getEmptyActionBarItems(){
        List<MegaActionBar.ActionItem> items = new ArrayList<>();
        return items;
    }

    private MegaActionBar.ActionItem createCloseItem(){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        return new MegaActionBar.SubtitleActionItem(clickListener, -1, null, null, 0);
    }

    private MegaActionBar.ActionItem createHamburgerItem(){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast happens only when the clicked view's context is a MegaActivity, so
                // inside any other activity the tap does nothing.
                if(v.getContext() instanceof MegaActivity){
                    ((MegaActivity) v.getContext()).getLeftMenu().getNavigationBarController().toggle(true);
                }

            }
        };
        return new MegaActionBar.ClickActionItem(clickListener, R.drawable.hamburger, null, -1);
    }
}
