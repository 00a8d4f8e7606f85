/*
 * Contract a screen fulfils so that the gesture handlers and PullRefreshController can reach its
 * views and data. Handlers call canPull, pullBy and onRelease. The controller uses the views,
 * refresh item, canRefresh, fetchData and hasData.
 */
package de.renmezo.seventv.gesture;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public interface PullRefreshHost {
    void pullBy(float distanceY);
    void onRelease();


    boolean canPull(float distanceY);
    View getContentView();
    ViewGroup getHeaderView();
    List<View> getAlphaViews();
    void setRefreshItem(CommunicationEvent event, PullRefreshController.RefreshItem refreshItem);
    PullRefreshController.RefreshItem getRefreshItem();
    boolean canRefresh();
    void fetchData(String url, FetchListener fetchListener);

    /**
     * Decides whether a finished fetch event carries data worth passing to setRefreshItem.
     */
    boolean hasData(CommunicationEvent event);
}
