/*
 * Methods a paged list adapter exposes so that a loader can request, append and show progress for
 * further batches of items.
 */
package de.renmezo.seventv.format.batch;

import de.renmezo.seventv.models.ScreenObject;

import java.util.List;

public interface BatchAdapterContract {
	void loadMore(int tilPosition);
	String getFetchUrl();
	void addItems(List<ScreenObject> newItems);
	void showLoading();
	void hideLoading();
}
