/*
 * Shows one screen object's entries in a vertical list inside a pager page. createInstance stores
 * the page's pager index in the fragment arguments. onCreateView fills the list with a
 * VideoItemBatchAdapter over the screen's objects. onViewCreated then copies the stored index onto
 * the list as its tag, reading it back from the arguments.
 */
package de.renmezo.seventv.format;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.format.batch.VideoItemBatchAdapter;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.ui.ViewIdGenerator;
import de.renmezo.seventv.views.AnimateOnScrollListView;

public class RecommendationListFragment extends BaseScreenFragment {
    private static final String TAG = RecommendationListFragment.class.getName();

    /**
     * Assumes putScreenArguments has already set arguments; otherwise getArguments would return null
     * here.
     */
    public static BaseScreenModelFragment createInstance(ScreenObject dataObject, int indexInPager) {
        RecommendationListFragment fragment = new RecommendationListFragment();
        putScreenArguments(fragment, dataObject);
        // The key must match the one read in setListTag, or every list is tagged with -1.
        fragment.getArguments().putInt( "INDEX_IN_PAGER", indexInPager );
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.recommendation_item_list, container, false);
        root.setId(ViewIdGenerator.generateViewId());

        ListView list = (ListView) root.findViewById(R.id.scrollstate_list);
        // The adapter receives both the object list and the screen itself.
        list.setAdapter(new VideoItemBatchAdapter(getActivity(), getScreen().getScreenObjects(), "", null, 2, getScreen()));

        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        setListTag(root);
    }

    // stores the pager index on the list unless it is already tagged
    private void setListTag(View root) {
        // The same view was cast to ListView in onCreateView, so the layout must give it the
        // AnimateOnScrollListView type.
        AnimateOnScrollListView list = (AnimateOnScrollListView) root.findViewById(R.id.scrollstate_list);
        if( list != null && list.getTag() == null ){
            // Falls back to -1 when the arguments hold no index, for example when the fragment was
            // not built through createInstance.
            list.setTag( getArguments().getInt( "INDEX_IN_PAGER", -1 ) );
        }
    }
}
