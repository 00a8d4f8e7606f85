/*
 * Renders a grid page's format items, or the user's favorites, as a grid on larger displays or as
 * a list on phones, and keeps them current through event bus callbacks. bindContent is the entry
 * point. Ordinary pages go straight to setupContentView. Favorites pages first set up the login
 * landing placeholder and, when favorites exist, fetch their format items in loadRemoteFormatItems
 * before building the view. The fetched result is cached in formatItems, which is shared with
 * subclasses and reused until a context event clears it. Pause and context events rebind favorites
 * pages and only refresh the adapter for other pages; position events rebind favorites pages only.
 */
package de.renmezo.seventv.format;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.SubActivity;
import de.renmezo.seventv.core.ChannelManager;
import de.renmezo.seventv.core.IconManager;
import de.renmezo.seventv.events.ContextEvents;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.GridPage;
import de.renmezo.seventv.models.GridPageFavs;
import de.renmezo.seventv.models.ScreenObject;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.models.landings.UserContentLanding;
import de.renmezo.seventv.models.profile.ProfileFavoritesItem;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.user.FavoritesDelegate;
import de.renmezo.seventv.user.FavoritesLoader;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.user.landing.LandingSectionView;
import de.renmezo.seventv.user.landing.NotLoggedInLandingView;
import de.renmezo.seventv.user.landing.PendingLandingView;
import de.renmezo.seventv.user.oauth.OAuthHelper;
import de.renmezo.seventv.views.AnimatedStickyListView;
import de.renmezo.seventv.views.MegaTextView;

import java.util.ArrayList;
import java.util.List;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class FormatPageFragment extends BaseScreenFragment {
    public static final String TAG = FormatPageFragment.class.getName();

    /**
     * Favorites result from the last usable fetch; null means not loaded, which makes
     * loadRemoteFormatItems fetch again. Subclasses read it when building adapters.
     */
    protected FormatItem.FormatItems formatItems;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, longer than the view, so each event
        // handler checks getView for null before touching views.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.frg_grid_page, container, false);

        // bindContent works on the passed view here, because getView is not yet set while
        // onCreateView runs.
        bindContent(fragmentView);

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Favorites pages rebind fully, reusing cached formatItems if present; other pages only redraw
     * their existing rows.
     */
    public void onEvent(LifecycleEvents.PauseEvent event) {
        if (getView() != null) {
            if (screen instanceof GridPageFavs) {
                bindContent(getView());
            } else {
                refreshAdapter();
            }
        }
    }

    public void onEvent(PositionEvents.PositionChangeEvent event) {
        final View showView = getView();
        if (showView != null && screen instanceof GridPageFavs) {
            bindContent(showView);
        }
    }

    /**
     * Clearing formatItems forces bindContent to fetch the favorites again instead of reusing the
     * cached result.
     */
    public void onEvent(ContextEvents.ContextEvent event) {
        if (getView() != null) {
            if (screen instanceof GridPageFavs) {
                formatItems = null;
                bindContent(getView());
            } else {
                refreshAdapter();
            }
        }
    }

    /**
     * Keeps only the FormatItem instances among the screen's objects, in their order; screen must
     * be a GridPage or the cast fails. For example, [FormatItem A, other object, FormatItem B]
     * gives [A, B], and no matches give an empty list, never null.
     */
    protected List<FormatItem> collectFormatItems() {
        final List<ScreenObject> list = ((GridPage) screen).getScreenObjects();

        final List<FormatItem> items = new ArrayList<FormatItem>();

        for (ScreenObject object : list) {
            if (object instanceof FormatItem) {
                items.add((FormatItem) object);
            }
        }

        return items;
    }

    /**
     * Non-format objects are ignored, so taps on them do nothing.
     */
    protected void openScreenObject(ScreenObject object) {
        if (object instanceof FormatItem) {
            openFormatItem((FormatItem) object);
        }
    }

    /**
     * Fills the favorites placeholder from landing data: item 1 of the favorites landing supplies
     * the title and message, the landing's icon name goes to IconManager, and the login button is
     * hidden.
     */
    protected void fillLoginPlaceholder(View rootView, Landingpages landingpages) {
        MegaTextView txtTitle = (MegaTextView) rootView.findViewById(R.id.txt_title);
        MegaTextView txtExplanation = (MegaTextView) rootView.findViewById(R.id.txt_explanation);
        ImageView icon = (ImageView) rootView.findViewById(R.id.img_icon);
        UserContentLanding.UserStatusItem data = landingpages.favorites.getItem(1);
        String iconName = landingpages.favorites.icon;

        txtTitle.setText(data.title);
        txtExplanation.setText(data.message);
        IconManager.getInstance(rootView.getContext()).setIcon(icon, iconName);
        rootView.findViewById(R.id.btn_login).setVisibility(View.GONE);
    }

    /**
     * Grid counterpart of setupScrollStateList, used when the display is not a phone. Unlike the
     * list versions, the favorites adapter receives the list returned by getFormatItems directly
     * rather than a copy.
     */
    protected void setupGridView(final View view) {
        if (view != null && getActivity() != null) {
            final GridView gridView = (GridView) view.findViewById(R.id.grid_page_view);
            gridView.setTag(getArguments().getInt("INDEX_IN_PAGER", -1));
            FormatItemAdapter adapter;
            if (screen instanceof GridPageFavs) {
                if (formatItems == null || formatItems.getFormatItems() == null || formatItems.getFormatItems().isEmpty()) {
                    showFavsPlaceholder(getView());
                    return;
                } else {
                    adapter = new FormatItemAdapter(getActivity(), formatItems.getFormatItems(), 1, getScreen());
                }
            } else {
                final List<FormatItem> list = collectFormatItems();
                if (list.isEmpty()) {
                    showNoFormatsPlaceholder(view);
                }
                adapter = new FormatItemAdapter(getActivity(), list, 0, getScreen());
            }

            final int columnCount = FormatColumnUtils.getColumnCount(getActivity());

            gridView.setNumColumns(columnCount);
            // The same column count drives both the grid and the adapter's header offset; for
            // example, 3 columns set both values to 3.
            adapter.setHeaderOffset(columnCount);
            gridView.setAdapter(adapter);
            
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    View firstChild = gridView.getChildAt(1);
                    if(firstChild == null){
                    }
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked item is cast to ScreenObject, so the adapter must only hold
                    // ScreenObjects.
                    final ScreenObject object = (ScreenObject) parent.getItemAtPosition(position);

                    openScreenObject(object);
                }
            });
        }
    }

    /**
     * Binds the content of the screen, sub-views can override this to do other configurations.
     *
     * @param view the view of the screen
     */
    protected void bindContent(final View view) {
        // Detached fragments are skipped, because the setup steps need the activity for display
        // checks, adapters and landing views.
        if (getActivity() == null) {
            return;
        }

        // The loading indicator is hidden first; the favorites fetch shows it again while it runs.
        setLoadingVisibility(view, View.GONE);

        if (!(screen instanceof GridPageFavs)) {
            // setup Formats
            setupContentView(view);
        } else {
            // setup Favorites
            setupFavsLogin(view);
            // This condition reduces to: the user manager is disabled, or it is enabled with no
            // favorites. In either case the placeholder replaces the content group.
            if ((UserManager.getInstance().isEnabled() && !hasFavorites())
                    || !UserManager.getInstance().isEnabled()) {
                // no favorites -> show placeholder
                showFavsPlaceholder(view);
            } else {
                // we have favs -> load Formats
                setFavsPlaceholderVisibility(view, View.GONE);

                loadRemoteFormatItems(view);
            }
        }
    }

    /**
     * Sets up the list or grid.
     *
     * @param rootView the root view of the screen
     */
    protected void setupContentView(final View rootView) {
        // Makes the content group visible again after an earlier placeholder may have hidden it,
        // then picks the list on phones and the grid otherwise.
        setLoadingVisibility(rootView, View.GONE);
        setGroupVisibility(rootView, View.VISIBLE);
        if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
            setupScrollStateList(rootView);
        } else {
            setupGridView(rootView);
        }
    }

    /**
     * Notifies whichever adapter is attached, the list's on phones and the grid's elsewhere.
     * Nothing happens when no adapter is set, for example after a placeholder path returned early.
     * getView must not be null.
     */
    protected void refreshAdapter() {
        FormatItemAdapter adapter = null;

        if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
            final ListView listView = (ListView) getView().findViewById(R.id.scrollstate_list);

            if (listView != null)
                adapter = (FormatItemAdapter) listView.getAdapter();

        } else {
            final GridView grid = (GridView) getView().findViewById(R.id.grid_page_view);
            if (grid == null) {
                return;
            }
            adapter = (FormatItemAdapter) grid.getAdapter();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the content container for the current device type and falls back to the other
     * layout's id when the preferred one is not in the inflated layout.
     */
    protected void setGroupVisibility(final View rootView, int visibility) {
        if (rootView != null) {
            View group;
            if (DisplayUtils.getInstance(getActivity()).isPhoneIdent()) {
                group = rootView.findViewById(R.id.scrollstate_list);
                if (group == null) {
                    group = rootView.findViewById(R.id.group_grid_page);
                }
            } else {
                group = rootView.findViewById(R.id.group_grid_page);
                if (group == null) {
                    group = rootView.findViewById(R.id.scrollstate_list);
                }
            }

            group.setVisibility(visibility);
        }
    }

    protected void setFavsPlaceholderVisibility(final View rootView, int visibility) {
        if (rootView != null) {
            rootView.findViewById(R.id.placeholder_favs).setVisibility(visibility);
        }
    }

    /**
     * Shows the loading indicator and starts the detail fetch only when the profile holds at least
     * one favorite; the listener then receives the loaded format items.
     */
    private void loadFavorites(final View view, FetchListener listener) {
        setLoadingVisibility(view, View.VISIBLE);
        setFavsPlaceholderVisibility(view, View.GONE);

        final ProfileFavoritesItem.ProfileFavorites delegate =
                UserManager.getInstance().getFavoritesDelegate().getProfileFavorites();
        if (delegate == null
                || delegate.getFavoriteItems() == null || delegate.getFavoriteItems().isEmpty()) {
            return;
        }

        // create loader and get format items
        new FavoritesLoader(getActivity()).loadFavoriteDetails(listener);
    }

    /**
     * Requires a MegaActivity. On success the placeholder is filled from the landing data; on
     * failure the favorites placeholder is hidden.
     */
    private void loadLandingPage(final View view) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MegaActivity) {
            LandingPageHelper.getInstance().getLandings(((MegaActivity) activity).getMegaApplication(),
                    new LandingPageHelper.OnLoadingFinished() {
                        @Override
                        public void onSuccess(Landingpages landingpages) {
                            fillLoginPlaceholder(view, landingpages);
                        }

                        @Override
                        public void onFailure() {
                            view.findViewById(R.id.placeholder_favs).setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * True only when the profile favorites exist and hold at least one item.
     */
    private boolean hasFavorites() {
        final FavoritesDelegate delegate = UserManager.getInstance().getFavoritesDelegate();
        return delegate.getProfileFavorites() != null
                && delegate.getProfileFavorites().getFavoriteItems() != null
                && !delegate.getProfileFavorites().getFavoriteItems().isEmpty();
    }

    /**
     * Chooses a landing section by user status. Status 0 uses NotLoggedInLandingView. Status -1
     * uses PendingLandingView and binds the OAuth login click on both the placeholder and the text
     * group. Any other status fills the placeholder through loadLandingPage instead. Nothing
     * happens unless the activity is a MegaActivity.
     */
    private void setupFavsLogin(View view) {
        final View placeholderView = view.findViewById(R.id.placeholder_favs);

        final View groupTxt = view.findViewById(R.id.group_txt);

        // Setup the right landing section
        final LandingSectionView landingView;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MegaActivity) {
            final MegaActivity megaActivity = (MegaActivity) activity;

            if (UserManager.getInstance().getStatus() == 0) {
                landingView = new NotLoggedInLandingView(megaActivity);
            } else if (UserManager.getInstance().getStatus() == -1) {
                landingView = new PendingLandingView(megaActivity);
                // The login button is hidden because the login click is bound to the whole
                // placeholder and the text group below.
                placeholderView.findViewById(R.id.btn_login).setVisibility(View.GONE);

                OAuthHelper.bindLoginClick(megaActivity, placeholderView);
                OAuthHelper.bindLoginClick(megaActivity, groupTxt);
            } else {
                landingView = null;
                loadLandingPage(view);
            }

            // Once landings arrive, actions are bound with the button of favorites item 0 when
            // settings and favorites are present, and with no button otherwise.
            if (landingView != null) {
                LandingPageHelper.getInstance().getLandings(megaActivity.getMegaApplication(),
                        new LandingPageHelper.OnLoadingFinished() {
                            @Override
                            public void onFailure() {
                                landingView.bindActions(view, null, null);
                            }

                            @Override
                            public void onSuccess(Landingpages landingpages) {
                                // Checks settings and favorites before reading the favorites
                                // button.
                                if (landingpages.settings != null && landingpages.favorites != null
                                        && landingpages.favorites.getItem(0) != null) {
                                    landingView.bindActions(view, landingpages.favorites.getItem(0).button, null);
                                } else {
                                    landingView.bindActions(view, null, null);
                                }
                            }
                        });
                // This call does not depend on the outcome of the getLandings request above.
                landingView.loadLandings("favs", placeholderView);
            }
        }
    }

    /**
     * Phone setup: tags the sticky list with the pager index, builds its adapter and routes taps
     * to openScreenObject. Subclasses may override it to use another list type.
     */
    protected void setupScrollStateList(final View view) {
        if (view != null && getActivity() != null) {
            final AnimatedStickyListView listView = (AnimatedStickyListView) view.findViewById(R.id.scrollstate_list);
            listView.setTag(getArguments().getInt("INDEX_IN_PAGER", -1));
            setupStickyAdapter(view, listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final ScreenObject object = (ScreenObject) parent.getItemAtPosition(position);

                    openScreenObject(object);
                }
            });
        }
    }

    /**
     * Cached formatItems are reused without a fetch. Otherwise the listener stores a usable result
     * and builds the content. An unusable result still reaches setupContentView, which then shows
     * the favorites placeholder because formatItems stays null.
     */
    private void loadRemoteFormatItems(final View view) {
        if (formatItems != null) {
            setupContentView(view);
            return;
        }

        setLoadingVisibility(view, View.VISIBLE);

        FetchListener listener = new FetchListener() {
            @Override
            public void onFetchDataFinished(final CommunicationEvent event) {
                setLoadingVisibility(view, View.GONE);

                // View setup is skipped when the fragment was detached before the fetch finished.
                if (getActivity() != null) {
                    if (CommunicationEvent.isUsable(event, FormatItem.FormatItems.class)) {
                        formatItems = ((FormatItem.FormatItems) event.getResult());
                    }

                    setupContentView(view);
                }
            }
        };

        loadFavorites(view, listener);
    }

    /**
     * view must not be null, and every layout this fragment binds must contain the favorites
     * loading view.
     */
    private void setLoadingVisibility(final View view, int visibility) {
        view.findViewById(R.id.favs_loading_view).setVisibility(visibility);
    }

    /**
     * Headers stick only on non-favorites pages. Adapter modes match setupGridView, but here the
     * items are copied and both empty cases return before any adapter is set.
     */
    private void setupStickyAdapter(final View view, final StickyListHeadersListView listView) {
        // do not show the header separators for the favs page when there is no header
        final FormatHeaderAdapter adapter;
        if (!(screen instanceof GridPageFavs)) {
            if (!listView.areHeadersSticky())
                listView.setAreHeadersSticky(true);
        } else {
            if (listView.areHeadersSticky()) {
                listView.setAreHeadersSticky(false);
            }
        }

        if (screen instanceof GridPageFavs) {
            if (formatItems == null || formatItems.getFormatItems() == null || formatItems.getFormatItems().isEmpty()) {
                showFavsPlaceholder(getView());
                return;
            }
            final ArrayList<FormatItem> items = new ArrayList<FormatItem>();
            items.addAll(formatItems.getFormatItems());
            adapter = new FormatHeaderAdapter(getActivity(), items, 1, getScreen());
        } else {
            final List<FormatItem> formats = collectFormatItems();
            if (formats.isEmpty()) {
                showNoFormatsPlaceholder(view);
                return;
            }
            final List<FormatItem> items = new ArrayList<FormatItem>();
            items.addAll(formats);
            adapter = new FormatHeaderAdapter(getActivity(), items, 0, getScreen());
        }

        // The transparent cache hint and selector stop the wrapped list from painting its own
        // background or pressed highlight.
        listView.getWrappedList().setCacheColorHint(Color.TRANSPARENT);
        listView.getWrappedList().setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.getWrappedList().setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    /**
     * Shows the empty-state layout with the no-formats text; the string lookup needs an attached
     * activity.
     */
    protected void showNoFormatsPlaceholder(View view) {
        if (view != null) {
            final View hintLayout = view.findViewById(R.id.placeholder_empty);
            hintLayout.setVisibility(View.VISIBLE);
            ((TextView) hintLayout.findViewById(R.id.txt_title)).setText(getActivity().getString(R.string.placeholder_no_formats));
        }
    }

    /**
     * Hides the content group and shows the favorites placeholder; both steps do nothing on a null
     * view.
     */
    protected void showFavsPlaceholder(View view) {
        setGroupVisibility(view, View.GONE);
        setFavsPlaceholderVisibility(view, View.VISIBLE);
    }

    /**
     * Launches the item's link in SubActivity with two channel indexes. Both stay -1 unless the
     * item is a favorite whose first channel reference differs from the saved channel. For
     * example, saved channel A, a favorite referencing B, current id 2 and B's id 5 launch with
     * assumed index 5 and original index 2.
     */
    private void openFormatItem(FormatItem item) {
        if (getActivity() == null)
            return;

        int channelOriginalIndex = -1;
        int channelAssumedIndex = -1;
        if (screen instanceof GridPageFavs) {
            String favChannelName = null;
            if (item.getChannelReference() != null && !item.getChannelReference().isEmpty())
                favChannelName = item.getChannelReference().get(0);

            if (!TextUtils.isEmpty(favChannelName) // only, when the channel reference in the fav item is set
                    && !ChannelManager.getInstance(getActivity()).getSavedChannelName().equals(favChannelName)) { // only when the set channel and the target-fav-channel are different

                // take the current channel id from the channel-manager
                channelOriginalIndex = ChannelManager.getInstance(getActivity()).getCurrentChannelId();

                channelAssumedIndex = ChannelManager.getInstance(getActivity()).findChannelByName(favChannelName).getIdAsInt();
            }
        }
        SubActivity.launch((MegaActivity) getActivity(), item.getLink(),
                channelAssumedIndex, channelOriginalIndex);
    }
}
