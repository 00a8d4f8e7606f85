/*
 * Shows one horizontal strip of a screen: a title plus an HListView whose adapter depends on the
 * screen's type and content. onCreateView builds the list from the screen's objects. For empty
 * favourites strips it instead hides the view and fetches favourites asynchronously through
 * UserManager and FavoritesLoader, and the strip is revealed once items arrive. ContextEvents from
 * the EventBus, received between onCreateView and onDestroyView, reload or rebind the strip. When
 * live items are present, a RefreshHandler re-notifies the adapter every 20 seconds while the
 * fragment is resumed.
 */
package de.renmezo.seventv.format.batch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.citylights.CitylightsAdapter;
import de.renmezo.seventv.events.ContextEvents.ContextEvent;
import de.renmezo.seventv.homeheader.FormatAdapter;
import de.renmezo.seventv.format.FormatNavigator;
import de.renmezo.seventv.ui.AnimatorEndListener;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.ui.StringPassthrough;
import de.renmezo.seventv.ui.ViewIdGenerator;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.profile.ProfileFavoritesItem;
import de.renmezo.seventv.models.sushibar.SushiBar;
import de.renmezo.seventv.models.sushibar.SushiBarCitylights;
import de.renmezo.seventv.models.sushibar.SushiBarFavorites;
import de.renmezo.seventv.models.sushibar.SushiBarFavoritesVideos;
import de.renmezo.seventv.models.videoitem.VideoItemDate;
import de.renmezo.seventv.models.videoitem.VideoItemLive;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.composers.AdapterFactory;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserManager;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class SushiBarFragment extends BaseScreenFragment {

  public static final String TAG = SushiBarFragment.class.getName();
  public static int count = 0;
  /**
   * Created in onCreateView and handed to the adapter factory; setupScreenList attaches lazy
   * loading only when this is set.
   */
  private ItemListener itemListener;
  /**
   * Set by setupScreenList or onVideosLoaded. It stays null when the list got its FormatAdapter
   * from onFormatsLoaded, so onResume then reads the adapter back from the list view.
   */
  private BaseAdapter listAdapter;
  /**
   * Non-null only if the screen had live items when the view was created.
   */
  private RefreshHandler refreshHandler;

  public static BaseScreenModelFragment newInstance(Screen parentScreen, Screen screen) {
    SushiBarFragment fragment = new SushiBarFragment();
    BaseScreenFragment.putScreens(fragment, parentScreen, screen);
    return fragment;
  }

  /**
   * The strip's own screen, under which its favourite changes are tracked.
   */
  public Screen getTrackingSource() {
    return screen;
  }

  @Override
  public String getFragmentTag() {
    // Appends id and title only for a screen with a title, giving "TAG:id:title", so strips with
    // different ids or titles get different tags; otherwise the plain TAG is returned.
    String tag = TAG;
    Screen screen = getScreen();
    if (screen != null && !TextUtils.isEmpty(screen.getTitle())) {
      tag += ":" + screen.getId() + ":" + screen.getTitle();
    }
    return tag;
  }

  @Override
  public Screen getScreen() {
    if (screen == null) {
      // Restores the screen lazily from the arguments; this throws if the fragment has no
      // arguments bundle.
      screen = (Screen) getArguments().get("Screen-Key");
    }
    return screen;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The listener must exist before setupList, because createAdapter passes it to the factory and
    // setupScreenList attaches the scroll listener only with it.
    itemListener = new ItemListener(getActivity());

    // Inflated without attaching, since the framework adds the returned root to the container
    // itself.
    View root = inflater.inflate(R.layout.frg_sushibar, container, false);
    setupList(root);

    // Gives the root a freshly generated id instead of the id from the layout.
    root.setId(ViewIdGenerator.generateViewId());

    // Registered here and unregistered in onDestroyView, so onEvent only runs while the view
    // exists.
    EventBus.getDefault().register(this);

    return root;
  }

  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stops the 20-second refresh cycle while paused; onResume restarts it.
    if (refreshHandler != null && refreshHandler.hasMessages(RefreshHandler.REFRESH_VIDEOS)) {
      refreshHandler.removeMessages(RefreshHandler.REFRESH_VIDEOS);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Restarts refreshing only if the handler exists, that is, live items were found at view
    // creation, and no refresh is already queued, so two cycles never run side by side.
    if (hasLiveItems()) {
      if (refreshHandler != null && !refreshHandler.hasMessages(RefreshHandler.REFRESH_VIDEOS)) {
        Message msg = refreshHandler.obtainMessage(RefreshHandler.REFRESH_VIDEOS);
        refreshHandler.sendMessage(msg);
      }
    }

    // Rebinds the rows on every resume. When no listAdapter was kept, the FormatAdapter set by
    // onFormatsLoaded is fetched from the list instead.
    if (listAdapter != null) {
      listAdapter.notifyDataSetChanged();
    } else {
      View root = getView();
      if (root != null) {
        HListView listView = (HListView) root.findViewById(R.id.sushibar_list);
        FormatAdapter adapter = (FormatAdapter) listView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Fades the fragment view's first child over one second. Only when the animation ends is the
   * item removed from the adapter and that child set to GONE. Does nothing without a view.
   */
  public void removeItemAnimated(final FormatAdapter adapter, final FormatItem item) {
    View view = getView();
    if (view != null) {
      final View childView = ((ViewGroup) view).getChildAt(0);
      ObjectAnimator animator = createFadeAnimator(childView);

      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.addListener(new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          adapter.remove(item);
          adapter.notifyDataSetChanged();
          childView.setVisibility(View.GONE);
        }
      });
      animatorSet.play(animator);
      animatorSet.start();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The first refresh runs right away, and the handler then repeats it every 20 seconds.
    if (hasLiveItems()) {
      refreshHandler = new RefreshHandler(this);
      Message msg = refreshHandler.obtainMessage(RefreshHandler.REFRESH_VIDEOS);
      refreshHandler.sendMessage(msg);
    }
  }

  /**
   * Periodically refreshes the video items while live items are shown.
   */
  protected static class RefreshHandler extends Handler {

    public static final int REFRESH_VIDEOS = 342152;
    private SushiBarFragment fragment;

    public RefreshHandler(SushiBarFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
      if (fragment != null) {
        switch (msg.what) {
          case REFRESH_VIDEOS:
            fragment.refreshVideoItems();
            // Each handled message queues the next one 20000 ms later, so the cycle continues
            // until onPause removes the pending message.
            sendMessageDelayed(obtainMessage(REFRESH_VIDEOS), 20000);
            break;
        }
      }
    }
  }

  public void refreshVideoItems() {
    // Only a VideoItemBatchAdapter is re-notified; other adapter types are left alone.
    if (getView() != null && listAdapter != null && listAdapter instanceof VideoItemBatchAdapter) {
      ((VideoItemBatchAdapter) listAdapter).notifyDataSetChanged();
    }
  }

  protected void hideWithAnimation(final View view) {
    // Fades the view out over one second, then removes it from layout with GONE.
    ObjectAnimator animator = createFadeAnimator(view);
    animator.addListener(new AnimatorEndListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
      }
    });
    animator.start();
  }

  protected ObjectAnimator createFadeAnimator(View view) {
    // Animates alpha from 1 to 0 over 1000 ms. Callers that show the view again reset alpha to 1,
    // as onVideosLoaded and onFormatsLoaded do.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
    animator.setDuration(1000);
    return animator;
  }

  protected void loadFormatSection(final View view, final HListView listView, FetchListener listener, Screen formatScreen) {
    UserManager userManager = UserManager.getInstance();
    // When the UserManager reports itself disabled, the whole strip is hidden and no favourites
    // are requested.
    if (!userManager.isEnabled()) {
      view.setVisibility(View.GONE);
    } else {
      listView.setVisibility(View.VISIBLE);

      bindTitle(view);
      // The listener comes from fetchFavorites or fetchFavoriteVideos, which go on to load formats
      // or videos once this fetch succeeds.
      userManager.getFavoritesDelegate().get(listener);
      FormatNavigator.setHListClickListener((MegaActivity) getActivity(), listView, ((SushiBar) formatScreen), getParentScreen());
    }
  }

  /**
   * Returns true as soon as any screen object is a VideoItemLive, and false for a null screen or a
   * null list.
   */
  private boolean hasLiveItems() {
    if (screen != null && screen.getScreenObjects() != null) {
      for (ScreenObject o : screen.getScreenObjects()) {
        if (o instanceof VideoItemLive) {
          return true;
        }
      }
    }
    return false;
  }

  protected void onVideosLoaded(View view, HListView listView, CommunicationEvent event) {
    // Unusable events and null results are ignored without logging, and the strip is left as it
    // is.
    if (CommunicationEvent.isUsable(event) && event.getResult() != null) {
      VideoItemDate.VideoDateItems favoritesList = (VideoItemDate.VideoDateItems) event.getResult();
      List videoList = favoritesList.getVideoItemsList();
      // An empty list fades out a visible strip and returns without touching the screen objects.
      if (videoList == null || videoList.size() == 0) {
        if (view.getVisibility() == View.VISIBLE) {
          hideWithAnimation(view);
        }
        DebugingUtils.e(getClass().getSimpleName(), "no video items loaded");
        return;
      }
      // The screen's own list is refilled in place, so the adapter built below works on that same
      // list object.
      screen.getScreenObjects().clear();
      screen.getScreenObjects().addAll(videoList);

      view.setVisibility(View.VISIBLE);
      view.setAlpha(1);
      // Uses an empty fetch URL and requests the thumbnail-selector layout; createAdapter already
      // sets the adapter on the list.
      listAdapter = createAdapter(listView, screen.getScreenObjects(), "", true);
      if (listAdapter != null) {
        listView.setAdapter(listAdapter);
      }
    }
  }

  protected void onFavoritesError() {
    // Only logs; the strip stays hidden as setupList left it.
    DebugingUtils.e(getClass().getSimpleName(), "Error while fetching Favorites list from Profile Service");
  }

  protected boolean isFavoritesList() {
    // True for both favourites strip types, or for any strip whose parent screen has type
    // "search_result_list". setupScreenList uses this to choose the thumbnail-selector layout.
    return screen instanceof SushiBarFavoritesVideos ||
        screen instanceof SushiBarFavorites ||
        (getParentScreen() != null && getParentScreen().isType("search_result_list"));
  }

  protected void attachScrollListener(final HListView listView, BaseAdapter listAdapter) {
    // The tracker checks the first visible position on every scroll callback, and once right after
    // attaching, before any scrolling happens.
    final LazyLoadScrollListener scrollTracker = new LazyLoadScrollListener((SushiBar) screen, listAdapter);
    listView.setOnScrollListener(new AbsHListView.OnScrollListener() {
      @Override
      public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        scrollTracker.checkLoadMore(firstVisibleItem);
      }

      @Override
      public void onScrollStateChanged(AbsHListView view, int scrollState) {
        scrollTracker.onScrolled(view.getFirstVisiblePosition(), scrollState);
      }
    });
    scrollTracker.checkLoadMore(listView.getFirstVisiblePosition());
  }

  protected void loadFavoriteVideos(final View view, final HListView listView) {
    FavoritesLoader loader = new FavoritesLoader(getActivity());

    // Without cached profile favourites nothing is fetched, and the strip keeps its current state.
    ProfileFavoritesItem.ProfileFavorites favorites = UserManager.getInstance().getFavoritesDelegate().getProfileFavorites();
    if (favorites == null || favorites.getFavoriteItems() == null) {
      return;
    }
    // Results arrive in onVideosLoaded together with the captured views.
    loader.fetchVideoItems(favorites.getFavoriteItems(), new FetchListener() {
      @Override
      public void onFetchDataFinished(CommunicationEvent event) {
        onVideosLoaded(view, listView, event);
      }
    });
  }

  protected void loadFavoriteFormats(final View view, final HListView listView) {
    FavoritesLoader loader = new FavoritesLoader(getActivity());
    loader.loadFavoriteDetails(new FetchListener() {
      @Override
      public void onFetchDataFinished(CommunicationEvent event) {
        onFormatsLoaded(view, listView, event);
      }
    });
  }

  /**
   * Create a component-specific adapter
   */
  protected BaseAdapter createAdapter(final HListView listView, List<ScreenObject> screenObjects, String fetchUrl, boolean showThumbnailSelector) {
    // A true flag maps to layout type 3, and false maps to 0.
    int showLayoutType = showThumbnailSelector ? 3 : 0;
    AdapterFactory factory = AdapterFactory.getInstance(getActivity());
    BaseAdapter adapter = null;
    adapter = factory.createBatchAdapter(screenObjects, fetchUrl, itemListener, showLayoutType, getParentScreen());
    // Returns null when the factory makes no adapter, which leaves the list's previous adapter in
    // place.
    if (adapter == null) {
      return null;
    }
    // The adapter is set on the list here, so callers get it back already attached.
    listView.setAdapter(adapter);

    return adapter;
  }

  protected void bindTitle(View view) {
    ((TextView) view.findViewById(R.id.txt_sushibar_title)).setText(StringPassthrough.passthrough(screen.getTitle()));
  }

  protected void setupScreenList(View view, HListView listView, List<ScreenObject> listItems) {
    DisplayUtils.getInstance(getActivity());

    bindTitle(view);

    boolean showThumbnailSelector = isFavoritesList();

    // Citylights strips get their own adapter and a taller list container sized from the
    // sushibar_citylights_height dimension. Every other screen is cast to SushiBar and goes
    // through the adapter factory.
    if(screen instanceof SushiBarCitylights) {
      listAdapter = new CitylightsAdapter(getActivity(), listItems);
      listView.setAdapter(listAdapter);
      ViewGroup groupList = (ViewGroup) view.findViewById(R.id.group_list);
      ViewGroup.LayoutParams params = groupList.getLayoutParams();
      params.height = (int) getResources().getDimension(R.dimen.sushibar_citylights_height);
      groupList.setLayoutParams(params);
    } else {
      listAdapter = createAdapter(listView, listItems, ((SushiBar) screen).getFetchUrl() , showThumbnailSelector);
    }

    // Click and scroll handling are wired only when an adapter exists, and lazy loading also needs
    // itemListener.
    if (listAdapter != null) {
      FormatNavigator.setHListClickListener((MegaActivity) getActivity(), listView, (SushiBar) screen, getParentScreen());
      if (itemListener != null) {
        attachScrollListener(listView, listAdapter);
      }
    }
  }

  private void onFormatsLoaded(View view, HListView listView, CommunicationEvent event) {
    // The fetch is asynchronous, so the fragment may already be detached; without an activity the
    // FormatAdapter cannot be built.
    if (getActivity() == null) {
      return;
    }
    if (!CommunicationEvent.isUsable(event)) {
      DebugingUtils.e(getClass().getSimpleName(), "Error while fetching favorites details from ContentAPI");
      // A failed fetch or an empty list hides the strip at once, without animation.
      view.setVisibility(View.GONE);
      return;
    }
    FormatItem.FormatItems formatItems = (FormatItem.FormatItems) event.getResult();
    List<FormatItem> list = formatItems.getFormatItems();
    if (list == null || list.size() == 0) {
      view.setVisibility(View.GONE);
      DebugingUtils.e(getClass().getSimpleName(), "no items loaded");
      return;
    }

    view.setVisibility(View.VISIBLE);
    view.setAlpha(1);
    // This adapter is not stored in listAdapter; onResume finds it through the list view instead.
    listView.setAdapter(new FormatAdapter(getActivity(), this, list));
  }

  private void setupList(View view) {
    if (view == null) {
      return;
    }

    HListView listView = (HListView) view.findViewById(R.id.sushibar_list);
    List<ScreenObject> listItems = screen.getScreenObjects();
    // A non-empty list is shown directly. Otherwise favourites strips start hidden and fetch their
    // content, and any other empty strip just stays hidden.
    if (!listItems.isEmpty() && listItems.size() >= 1) {
      setupScreenList(view, listView, listItems);
    } else if (screen instanceof SushiBarFavorites) {
      view.setVisibility(View.GONE);
      fetchFavorites(view, screen);
    } else if (screen instanceof SushiBarFavoritesVideos) {
      view.setVisibility(View.GONE);
      fetchFavoriteVideos(view, screen);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  private boolean hasFormatItems() {
    // True when the first screen object is a FormatItem; only the first element is checked.
    return screen != null && screen.getScreenObjects() != null
        && screen.getScreenObjects().size() >= 1 && screen.getScreenObjects().get(0) instanceof FormatItem;
  }

  /**
   * Called by EventBus for each ContextEvent while registered. A favourite-videos strip reloads
   * its videos while favourites remain, or fades out when none remain. A strip already showing
   * formats just rebinds, and a favourites-format strip without format items reloads its formats.
   */
  public void onEvent(ContextEvent event) {
    View view = getView();
    if (view != null) {
      // The list is looked up under the first child of the fragment view, and that same child is
      // what gets hidden or passed on as the strip view.
      View rootView = ((ViewGroup) view).getChildAt(0);
      HListView sushibarList = (HListView) rootView.findViewById(R.id.sushibar_list);
      if (screen instanceof SushiBarFavoritesVideos) {
        ProfileFavoritesItem.ProfileFavorites favorites = UserManager.getInstance().getFavoritesDelegate().getProfileFavorites();
        if (favorites != null && favorites.getFavoriteItems() != null && !favorites.getFavoriteItems().isEmpty()) {
          loadFavoriteVideos(rootView, sushibarList);
        } else {
          hideWithAnimation(rootView);
        }
      } else if (hasFormatItems()) {
        ((BaseAdapter) sushibarList.getAdapter()).notifyDataSetChanged();
      } else if (screen instanceof SushiBarFavorites) {
        loadFavoriteFormats(rootView, sushibarList);
      }
    }
  }

  /**
   * Fetches the favourites first, and only on success loads the video details for them; on failure
   * it only logs.
   */
  private void fetchFavoriteVideos(final View view, Screen formatScreen) {
    if (view != null) {
      final HListView listView = (HListView) view.findViewById(R.id.sushibar_list);
      loadFormatSection(view, listView, new FetchListener() {
        @Override
        public void onFetchDataFinished(CommunicationEvent event) {
          if (!CommunicationEvent.isUsable(event)) {
            onFavoritesError();
            return;
          }
          loadFavoriteVideos(view, listView);
        }
      }, formatScreen);
    }
  }

  /**
   * Same sequence as fetchFavoriteVideos, except that a successful fetch loads favourite formats
   * instead of videos.
   */
  private void fetchFavorites(final View view, Screen formatScreen) {
    if (view != null) {
      final HListView listView = (HListView) view.findViewById(R.id.sushibar_list);
      loadFormatSection(view, listView, new FetchListener() {
        @Override
        public void onFetchDataFinished(CommunicationEvent event) {
          if (!CommunicationEvent.isUsable(event)) {
            onFavoritesError();
            return;
          }
          loadFavoriteFormats(view, listView);
        }
      }, formatScreen);
    }
  }
}
