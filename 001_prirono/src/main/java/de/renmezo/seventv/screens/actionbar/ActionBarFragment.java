/*
 * Hosts the shared action bar and rebuilds its buttons whenever an ActionBarEvent is posted on the
 * default EventBus. The fragment subscribes in onCreate and unsubscribes in onDestroy, so events
 * can arrive while it has no view. onEvent drops those events until onCreateView has inflated the
 * layout.
 */
package de.renmezo.seventv.screens.actionbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.events.ActionBarEvent;
import de.renmezo.seventv.screens.BaseFragment;
import de.renmezo.seventv.views.MegaActionBar;

public class ActionBarFragment extends BaseFragment {
    public static final String TAG = ActionBarFragment.class.getName();

    @Override
    public String getFragmentTag(){
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.frg_action_bar, container, false);

        // A no-op listener makes the root view clickable, so taps on empty parts of the bar are
        // consumed here instead of reaching views behind it.
        consumeClicks(view);

        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ActionBarEvent event){
        // Events with no config, or that arrive while there is no view, are dropped, not queued.
        if (event != null && event.getActionBar() != null && getView() != null) {
            MegaActionBar mBar = (MegaActionBar) getView().findViewById(R.id.actionbar);
            bindActionBarModel(event.getActionBar(), mBar);
        }
    }

    /**
     * set the alpha of the background within the action bar
     */
    public void setBackgroundAlpha(float alpha) {
        if(this.getView() == null) return;
        View bg = this.getView().findViewById(R.id.actionbar_background);
        if (bg != null) {
            bg.setAlpha(alpha);
        }

    }

    protected void bindActionBarModel(ActionBarConfig actionBarModel, MegaActionBar actionbar){
        // A null item list leaves the current buttons and title in place.
        if(actionBarModel.getItems() != null){
            // Both button groups (-1 and 1) and the title are cleared first, so the new items
            // replace the old ones instead of being added to them.
            actionbar.clearButtons(-1);
            actionbar.clearButtons(1);
            actionbar.clearTitle();
            actionbar.addItems(actionBarModel.getItems());
        }
    }

    private void consumeClicks(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

}
