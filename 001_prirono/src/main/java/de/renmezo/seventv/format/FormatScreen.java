/*
 * A fragment that serves as a collapsible teaser header for a format screen. It inflates the
 * header layout, registers with the event bus and with the hosting MegaActivity, and takes scroll
 * steps through setScrollProgress. Each step moves the whole header view up, by at most the teaser
 * height minus the action-bar height, and stores the clamped fraction in headerProgress. Title
 * size and padding, image and button alpha, and on tablets the favorite group layout are all
 * derived from that fraction. A one-shot layout listener shrinks an over-long title after the
 * first layout, and pause events refresh the favorite item in the lower action bar.
 */
package de.renmezo.seventv.format;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.obvovan.myvideo.R;
import de.greenrobot.event.EventBus;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.ActionBarActions;
import de.renmezo.seventv.core.MegaApplication;
import de.renmezo.seventv.events.LifecycleEvents;
import de.renmezo.seventv.gesture.ScrollTarget;
import de.renmezo.seventv.models.FormatItem;
import de.renmezo.seventv.models.Screen;
import de.renmezo.seventv.screens.actionbar.ActionBarHelper;
import de.renmezo.seventv.screens.b.BaseScreenFragment;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.ui.DisplayUtils;
import de.renmezo.seventv.user.FavoritesLoader;

public class FormatScreen extends BaseScreenFragment implements ScrollTarget {

    public static final String TAG = FormatScreen.class.getName();

    private TextView titleView;
    /**
     * Measured width of the second child of the favorite group, captured on the first tablet
     * header update; a negative value means not yet captured. Capturing it once lets the collapse
     * always scale from the full width rather than from an already shrunk one.
     */
    private float favoriteItemWidth = -1f;
    // the progress of the header (how far it is scrolled away). Ranging from 0 .. 1
    private float headerProgress = 0;
    private FavoritesLoader favoriteButtonHelper;
    private View infoButton;
    private FormatHeaderController teaserController;
    private DisplayUtils displayHelper;
    // title text size before it is scaled down while scrolling
    private float baseTextSize = -1f;

    public static BaseScreenFragment newInstance(Screen screen, Screen parent) {
        FormatScreen fragment = new FormatScreen();
        putScreens(fragment, screen, parent);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Ignores the given distance and returns the fraction last computed by setScrollProgress: 0
     * when the header is fully shown, 1 when it is fully collapsed.
     */
    @Override
    public float getScrollProgress(int scrollDistance) {
        return headerProgress;
    }

    @Override
    public String getScreenTitle() {

        return TrackingPaths.getOverviewPath(getActivity(), screen.getTitle());
    }

    /**
     * adjust text size if text takes up more than two lines
     * if it's still too long, phones show the title in a single line and tablets hide the 'Favoriten' label
     */
    public void adjustTitleLines(View view) {

        // Runs from the one-shot global layout listener, so the title has normally been laid out;
        // a null layout is treated as a single line by isMultiLine.
        Layout layout = titleView.getLayout();
        if (isMultiLine(layout)) {
            reduceTitleSize(titleView);
            // Re-measures at the current width with unbounded height, so the layout reflects the
            // smaller text size before the second line-count check.
            titleView.measure(View.MeasureSpec.makeMeasureSpec(titleView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layout = titleView.getLayout();
            //check again, if the title is still multiple lines long
            if (isMultiLine(layout)) {
                if (displayHelper.isPhoneIdent()) {
                    titleView.setSingleLine(true);
                } else {
                    // On tablets the title keeps its lines, and the favorite label is hidden to
                    // leave room.
                    TextView favoritenView = (TextView) view.findViewById(R.id.txt_favorit);
                    if (favoritenView.getVisibility() == View.VISIBLE) {
                        favoritenView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public void setScrollProgress(int tabPos, float scroll) {

        FragmentActivity activity = getActivity();
        // The update needs a MegaActivity host, so a detached fragment or any other host drops the
        // scroll step.
        if (activity == null || !(activity instanceof MegaActivity)) {
            return;
        }

        MegaActivity mainActivity = (MegaActivity) activity;

        if (displayHelper == null) {
            displayHelper = DisplayUtils.getInstance(activity);
        }

        // Negative: for example, a 200 px teaser and a 56 px action bar give -144.
        float scrollRange = getScrollRange();

        View teaserView = getView();
        if (teaserView != null) {
            // Accumulates onto the current translation, so scroll is treated as an incremental
            // delta, not an absolute position.
            float translationY = teaserView.getTranslationY() - scroll;
            // Both values are negative while collapsing, so progress comes out positive: a
            // translation of -72 over a range of -144 gives 0.5, and then v = 5.
            headerProgress = translationY / scrollRange;

            // v is the number of pixels taken off the title text size, reaching 10 at full
            // collapse.
            float v = headerProgress * 10;
            // Scrolling past the range pins the header fully collapsed; scrolling back past the
            // top (the next check) pins it fully expanded.
            if (translationY <= scrollRange) { // UP
                translationY = scrollRange;
                headerProgress = 1;
                v = 10;
            }

            if (translationY >= 0) { // DOWN
                translationY = 0;
                headerProgress = 0;
                v = 0;
            }

            // The unscaled size is captured on the first scroll only, so each step subtracts v
            // from the same base instead of compounding reductions.
            if (baseTextSize < 0) {
                baseTextSize = titleView.getTextSize();
            }

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize - v);
            // The end padding grows to 45 dp as the header collapses; on tablets
            // updateHeaderLayout sets the padding again straight after.
            titleView.setPadding(20, 5, (int) (headerProgress * displayHelper.dpToPxFloat(45f)), titleView.getPaddingBottom());

            teaserView.setTranslationY(translationY);

            View view = teaserView.findViewById(R.id.img_header);
            view.setAlpha(1f - headerProgress);

            View searchButton = teaserView.findViewById(R.id.btn_search);
            if (searchButton != null) {
                // Moves opposite to the teaser by the same amount. At progress 0.5 the teaser
                // moves by -72 and the button by +72, so the button holds its place on screen.
                searchButton.setTranslationY(scrollRange * headerProgress * -1f);
            }

            //Handle Tablet/Phone-specific UI adjustments
            if (displayHelper.isPhoneIdent()) {
                infoButton.setAlpha(1f - headerProgress);
            } else {
                updateHeaderLayout(teaserView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so that onViewCreated and adjustTitleLines, which read it without a null check,
        // find it ready; setScrollProgress also fills it lazily.
        if (displayHelper == null) {
            displayHelper = DisplayUtils.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Paired with the unregister in onDestroyView; while registered, posted PauseEvents reach
        // onEvent.
        EventBus.getDefault().register(this);
        // Created before inflation, then restored and bound in onViewCreated. onSaveInstanceState
        // checks it for null because it exists only once a view has been created.
        teaserController = new FormatHeaderController(this);

        View view = inflater.inflate(R.layout.frg_format_detail_teaser_header, container, false);

        titleView = (TextView) view.findViewById(R.id.txt_format_teaser_title);

        infoButton = view.findViewById(R.id.btn_info);

        // The listener fires after the first layout pass and then removes itself.
        addLayoutListener(view);

        //if we're on tablet, check the current orientation and update the info-/favoritentext, accordingly
        if (DisplayUtils.getInstance(getActivity()).isTablet()) {
            // Portrait hides the info and favorite texts and landscape shows them; any other
            // orientation value leaves them as inflated.
            updateInfoVisibility(view);
        }

        ActionBarHelper.bindSearchButton(getActivity(), view.findViewById(R.id.btn_search));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations, made in onCreateView and in bindFavoriteButton.
        EventBus.getDefault().unregister(this);
        ((MegaActivity) getActivity()).unregisterFragment(this);
    }

    public void onEvent(LifecycleEvents.PauseEvent e) {
        // Relies on favoriteButtonHelper from onViewCreated. If the lower action bar has no
        // favorite item, nothing is updated.
        View actionBarFavItem = ((MegaActivity) getActivity()).getNavigationController().getLowerActionBar()
                .findViewById(R.id.lower_action_favorite);
        if (actionBarFavItem != null) {
            ImageView icon = (ImageView) actionBarFavItem.findViewById(R.id.img_icon);
            TextView text = (TextView) actionBarFavItem.findViewById(R.id.txt_title);

            // Built from the parent screen, the same item that bindFavoriteButton passes when it
            // adds the favorite action.
            FormatItem formatItem = FormatItem.createFormatItemForScreen(getParentScreen());
            favoriteButtonHelper.updateFavoriteState(actionBarFavItem, icon, text, R.string.add_to_favorites,
                    R.string.favorites_is_added, formatItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (teaserController != null) {
            teaserController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        favoriteButtonHelper = new FavoritesLoader(getActivity());
        // Restored before binding, using the same bundle that onSaveInstanceState hands to the
        // controller.
        teaserController.restoreState(savedInstanceState);
        teaserController.bind(view);

        if (displayHelper.isTablet()) {
            ViewGroup parent = (ViewGroup) view.getParent();
            View root = parent.findViewById(R.id.scrollview_frg_root);
            // On tablets a missing scroll root returns early, which skips bindFavoriteButton, so
            // the fragment is neither registered with the activity nor given the favorite action.
            if (root == null) {
                return;
            }
            // Pushes the scroll root down by the teaser height minus the action-bar height, the
            // positive counterpart of getScrollRange.
            root.setTranslationY(getTeaserOffset());
        }
        bindFavoriteButton();
    }

    public void trackScreen() {
        ScreenTracking.trackScreenEnter(getActivity(), getParentScreen());
    }

    protected float getScrollRange() {
        // Negative because the header moves upward; its size is the part of the teaser that can
        // scroll away while the action-bar height stays visible.
        return -1 * (getActivity().getResources().getDimension(R.dimen.format_teaser_height)
                - getActivity().getResources().getDimension(R.dimen.action_bar_height));
    }

    private void addLayoutListener(final View view) {
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustTitleLines(view);
                // Removing the listener inside the callback runs the adjustment once; otherwise
                // every later layout pass would shrink the title again.
                removeLayoutListener(titleView, this);
            }
        });
    }

    private void updateInfoVisibility(View view) {
        TextView infoText = (TextView) view.findViewById(R.id.txt_info);
        TextView favText = (TextView) view.findViewById(R.id.txt_favorit);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            infoText.setVisibility(View.GONE);
            favText.setVisibility(View.GONE);
        } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            infoText.setVisibility(View.VISIBLE);
            favText.setVisibility(View.VISIBLE);
        }
    }

    private float getTeaserOffset() {
        float offset = 0;
        // Gives 0 when the fragment has no activity instead of reading resources.
        if (getActivity() != null) {
            offset = getActivity().getResources().getDimension(R.dimen.format_teaser_height)
                    - getActivity().getResources().getDimension(R.dimen.action_bar_height);
        }
        return offset;
    }

    private void bindFavoriteButton() {
        MegaActivity activity = (MegaActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.registerFragment(this);
        // The favorite action is added only when the app is personalised, while registration with
        // the activity happens either way.
        if (((MegaApplication) activity.getApplication()).isPersonalised()) {
            ActionBarActions.addToFavorites(activity.getNavigationController(), favoriteButtonHelper,
                    FormatItem.createFormatItemForScreen(getParentScreen()));
        }
    }

    private void updateFavoriteGroup(View view) {
        ViewGroup favoriteGroup = (ViewGroup) view.findViewById(R.id.group_favorite);
        // check if app is not personalised, then hide the FavoriteButton
        if (!((MegaApplication) view.getContext().getApplicationContext()).isPersonalised()) {
            // Without personalisation the group is hidden, and every later call takes this branch
            // again, so nothing is animated.
            favoriteGroup.setVisibility(View.GONE);
        } else if (favoriteGroup != null && favoriteGroup.getVisibility() == View.VISIBLE && favoriteGroup.getChildCount() > 1) {
            View favoriteItem = favoriteGroup.getChildAt(1);
            if (favoriteItemWidth < 0) {
                favoriteItemWidth = favoriteItem.getMeasuredWidth();
            }

            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) favoriteGroup.getLayoutParams();
            // The right margin shrinks from 24 dp to 0 as the header collapses; at density 2 and
            // progress 0.5 it is 24 px.
            layoutParam.rightMargin = (int) (24f * displayHelper.getDensity() * (1f - headerProgress));
            favoriteGroup.setLayoutParams(layoutParam);

            // animate width to zero and only show "favoriten" text
            setFavoriteWidth(favoriteItem, favoriteItemWidth);

            // Slides the group left by up to 30 dp and fades it out as progress goes to 1.
            favoriteGroup.setTranslationX(displayHelper.dpToPx(-30) * headerProgress);
            favoriteGroup.setAlpha(1 * (1f - headerProgress));
        }
    }

    /**
     * helper for updating header layout
     */
    private void updateHeaderLayout(View view) {
        View seperator = view.findViewById(R.id.seperator);
        if (seperator != null) {
            seperator.setAlpha(headerProgress);
        }

        int start = (int) displayHelper.dpToPxFloat(20);
        // At density 2 and progress 0.5: start stays 40 px, top is 5 px and end is 45 px.
        int top = (int) (displayHelper.dpToPxFloat(5) * headerProgress);
        int end = (int) (displayHelper.dpToPxFloat(45) * headerProgress);

        // One line only at full collapse; any partial progress keeps two lines.
        if (headerProgress >= 1) { //single line
            titleView.setLines(1);
        } else { //multiline
            titleView.setLines(2);
        }
        titleView.setPadding(start, top, end, 0);

        updateFavoriteGroup(view);
    }

    private void reduceTitleSize(TextView titleView) {
        // Takes a fixed pixel dimension off the current size; adjustTitleLines calls this at most
        // once.
        int reduceTextSize = getResources().getDimensionPixelSize(R.dimen.reduce_text_size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() - reduceTextSize);

    }

    private boolean isMultiLine(Layout layout) {
        // A null layout means no layout yet and counts as a single line.
        return layout != null && layout.getLineCount() >= 2;
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    private void removeLayoutListener(TextView textView, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 only the deprecated method name exists; both calls remove the same
        // listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            textView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    private void setFavoriteWidth(View favoriteItem, float favoriteItemWidth) {
        DebugingUtils.d(this, "Header Progress is: " + headerProgress);

        ViewGroup.LayoutParams layoutParam = favoriteItem.getLayoutParams();
        // Width scales linearly from the captured full width down to 0: 120 px at progress 0.25
        // gives 90 px.
        layoutParam.width = (int) ((1f - headerProgress) * favoriteItemWidth);

        favoriteItem.setLayoutParams(layoutParam);

        favoriteItem.setAlpha(1f - headerProgress);
    }
}
