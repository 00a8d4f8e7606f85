/*
 * Shows, hides and vertically centres the EPG error view inside a given root, using the centring
 * helper it inherits.
 */
package de.renmezo.seventv.epg;

import android.view.View;

import de.obvovan.myvideo.R;

public class EmptyStateView extends EpgVerticalCentering {

    public EmptyStateView(EpgOverviewManager controller) {
        super(controller);
    }

    /**
     * A null root is ignored, so callers may pass a view that is already gone.
     */
    public void setErrorVisible(final View rootView, int visibility) {
        if (rootView != null) {
            rootView.findViewById(R.id.epg_error_view).setVisibility(visibility);
        }
    }

    public void setupErrorView(final View root) {
        bindErrorView(root);
    }

    protected void bindErrorView(final View root) {
        centerWhenLaidOut(root, root.findViewById(R.id.epg_error_view));
    }


}
