/*
 * Base for screen fragments that announce their action-bar setup on the default EventBus. They
 * post an ActionBarEvent built from createActionBarConfig on every onStart and whenever they
 * become visible again, and they request a fresh layout of the root view on configuration changes.
 * Subclasses supply the title and the config, and addActionBar inserts an ActionBarFragment child
 * into R.id.root.
 */
package de.renmezo.seventv.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.events.ActionBarEvent;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarFragment;

public abstract class BaseScreenFragment extends BaseFragment {

    public abstract String getScreenTitle();

    public abstract ActionBarConfig createActionBarConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        View rootView = getView();
        if (rootView != null) {
            rootView.requestLayout();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the shown transition posts, because a hidden fragment must not overwrite the
        // visible screen's action bar. The config can be null, for example in ErrorFragment when
        // there is no activity, and the event is posted anyway.
        if (!hidden) {
            de.greenrobot.event.EventBus.getDefault().post(new ActionBarEvent(createActionBarConfig()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        de.greenrobot.event.EventBus.getDefault().post(new ActionBarEvent(createActionBarConfig()));
    }

    public void addActionBar() {
        FragmentHelper.addChildFragment(BaseScreenFragment.this, new ActionBarFragment(), ActionBarFragment.TAG, R.id.root);
    }
}
