/*
 * Feeds the video detail list with the info page first, an optional uppercase recommendations
 * header, then the recommended videos, and one trailing spacer. buildItems assembles the backing
 * list before the superclass is constructed. getView draws the info page and the header itself and
 * hands later rows to a batch adapter built from the same screen object's children, offset by two.
 * The adapter registers with the default EventBus when it is built and repaints on pause events,
 * so onDestroy must be called to unregister it.
 */
package de.renmezo.seventv.videodetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.format.batch.VideoItemBatchAdapter;
import de.renmezo.seventv.models.RecommendationItemList;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.VideoDetailItem;
import de.renmezo.seventv.models.VideoInfoPage;
import de.renmezo.seventv.models.videoitem.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoDetailAdapter extends ArrayAdapter<VideoDetailItem> {

    private ScreenObject screenObject;
    private VideoItemBatchAdapter batchAdapter;
    private Screen screen;

    /**
     * Without a screen object the list holds only the info page. Otherwise the header uses the
     * title uppercased with German locale rules, and only children that are VideoItem instances
     * are kept. For example, the children [VideoItem, other, VideoItem] give four entries.
     */
    public static List<VideoDetailItem> buildItems(VideoInfoPage videoInfoPage, ScreenObject screenObject) {
        List<VideoDetailItem> items = new ArrayList<>();

        items.add(videoInfoPage);

        if (screenObject != null) {
            items.add(new RecommendationItemList.HeaderItem(screenObject.getTitle().toUpperCase(Locale.GERMANY)));

            for (ScreenObject object : screenObject.getScreenObjects()) {
                if (object instanceof VideoItem) {
                    items.add((VideoItem) object);
                }
            }
        }

        return items;
    }

    public VideoDetailAdapter(Context context, VideoInfoPage videoInfoPage, Screen screen, ScreenObject screenObject) {
        // -1 is passed as the layout resource because getView is fully overridden and never lets
        // ArrayAdapter inflate its own rows.
        super(context, -1, buildItems(videoInfoPage, screenObject));

        de.greenrobot.event.EventBus.getDefault().register(this);

        this.screen = screen;
        this.screenObject = screenObject;

        if (screenObject == null) {
            // A batch adapter is created in either branch, so batchAdapter is non-null once the
            // constructor returns.
            batchAdapter = new VideoItemBatchAdapter(context, null, "", null, 2, screen);

        } else {
            batchAdapter = new VideoItemBatchAdapter(context, screenObject.getScreenObjects(), "", null, 2, screen);
        }
    }

    @Override
    public int getCount() {
        // One row beyond the backing list is the bottom spacer. With three items the count is
        // four, and position 3 is the spacer.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        View view;

        // add spacer at the end of the list;
        if (position == getCount() - 1) {
            view = createSpacerView(context);

        } else {
            VideoDetailItem item = getItem(position);

            if (item == null) {
                view = createSpacerView(context);

            } else {
                // first item in the view standard detail view (VideoInfoPage)
                if (position == 0 && VideoInfoPage.class.equals(item.getItemType())) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.frg_video_info_page, parent, false);
                    VideoDetailViewBinder.bind(context, view, screen, (VideoInfoPage) item);

                } else if (position == 1 && screenObject != null && screenObject.getScreenObjects() != null && !screenObject.getScreenObjects().isEmpty() && RecommendationItemList.HeaderItem.class.equals(item.getItemType())) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_header_recommendations, parent, false);

                    TextView header = (TextView) view;
                    header.setText(((RecommendationItemList.HeaderItem) item).getTitle());

                } else {
                    if (batchAdapter != null && position > 1) {
                        // Rows from position 2 onward map to batch index position - 2, because the
                        // info page and the header take the first two rows; for example, position
                        // 4 asks the batch adapter for index 2.
                        view = batchAdapter.getView(position - 2, convertView, parent);

                    } else {
                        view = createSpacerView(context);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // The info page, the header slot and the trailing spacer never take clicks or selection.
        if (position == 0 || position == 1 || position == getCount() - 1) {
            return false;

        } else {
            return super.isEnabled(position);
        }
    }

    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for pause events because the adapter registered itself in the
     * constructor. It makes the list request its rows from getView again.
     */
    public void onEvent(LifecycleEvents.PauseEvent pauseEvent) {
        notifyDataSetChanged();
    }
    /**
     * Creates a spacer for gaps in the list view.
     *
     * @param context Context used for creating the view.
     * @return View
     */
    protected View createSpacerView(Context context) {
        View spacer = new View(context);
        // The spacer spans the full width, and its height is the lower_action_bar_height dimension
        // truncated to whole pixels.
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.lower_action_bar_height)));
        return spacer;
    }
}
