/*
 * Base for settings screens. It inflates frg_settings, creates a subclass-supplied
 * SettingsController in onCreate, and forwards back presses, item selection and state saving to
 * it. Once the view exists, the subclass builds its views, the login button is filled from landing
 * page data, and the list is bound to the inherited scroll helper. Position change events on the
 * EventBus reload the login button while the fragment is attached. SettingsEvent is the history
 * entry for this screen.
 */
package de.renmezo.seventv.settings;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.core.HistoryStack;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.models.landings.LandingPageHelper;
import de.renmezo.seventv.models.landings.Landingpages;
import de.renmezo.seventv.screens.BaseScreenModelFragment;
import de.renmezo.seventv.screens.actionbar.ActionBarConfig;
import de.renmezo.seventv.screens.actionbar.ActionBarConfigFactory;
import de.renmezo.seventv.user.oauth.OAuthHelper;

public abstract class SettingsBaseFragment extends BaseScreenModelFragment implements SettingsController.SettingsCallbacks {

    /**
     * Created in onCreate by createController, so it is null before that, and every forwarding
     * method relies on onCreate having run.
     */
    protected SettingsController controller;

    @Override
    public int getSettingsType() {
        // 0 marks the root settings screen; SettingsController.getTitle uses it to pick the path
        // for subscription pages 9 to 11.
        return 0;
    }

    @Override
    public ActionBarConfig createActionBarConfig() {
        return getActivity() == null ? null : new ActionBarConfig(ActionBarConfigFactory.getInstance(getActivity()).getActionBarItems(), -1);
    }

    @Override
    public String getFragmentTag() {
        return "mega://settings";
    }

    @Override
    public void handleBack() {
        controller.handleBack();
    }

    @Override
    public void onItemSelected(int itemPosition) {
        controller.handleItemClick(itemPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createController();
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(PositionEvents.PositionChangeEvent positionChanged) {
        // Events can arrive while detached or before the view exists, and the view is needed to
        // find the login button.
        if (getActivity() == null || getView() == null) {
            return;
        }
        loadLoginButton();
    }

    private void loadLoginButton() {
        final TextView loginButton = (TextView) getView().findViewById(R.id.btn_login);
        // A layout without btn_login, or a host that is not a MegaActivity, gets no login button
        // setup.
        if (loginButton == null || !(getActivity() instanceof MegaActivity)) {
            return;
        }

        MegaActivity activity = (MegaActivity) getActivity();
        // The landings load asynchronously, and both outcomes configure the button; it gets no
        // button data when loading fails or the settings landing has no first item.
        LandingPageHelper.getInstance().getLandings(activity.getMegaApplication(), new LandingPageHelper.OnLoadingFinished() {
            @Override
            public void onFailure() {
                OAuthHelper.setupLoginView((MegaActivity) SettingsBaseFragment.this.getActivity(), loginButton, null, null);
            }

            @Override
            public void onSuccess(Landingpages landingpages) {
                if (landingpages.settings == null || landingpages.settings.getItem(0) == null) {
                    OAuthHelper.setupLoginView((MegaActivity) SettingsBaseFragment.this.getActivity(), loginButton, null, null);
                } else {
                    OAuthHelper.setupLoginView((MegaActivity) SettingsBaseFragment.this.getActivity(), loginButton, landingpages.settings.getItem(0).button, null);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
        // The title is saved next to the controller's lastActiveSubFragment entry in the same
        // bundle.
        outState.putString("key of screen title", title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returns early for a null view or a finishing activity, so setupViews never receives
        // either.
        if (view == null) {
            return;
        }
        MegaActivity activity = (MegaActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Subclass views come first, so the list and its adapter exist before the login button and
        // scroll helper are bound.
        setupViews(view, activity, savedInstanceState);
        loadLoginButton();

        // consume clicks on views
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The separator and list ids come from overridable getters, so a subclass with a different
        // layout can point the helper at its own views.
        listScrollHelper.bindViews(view, getSeparatorId(), getListId());

        ListView list = (ListView) view.findViewById(R.id.list);
        listScrollHelper.attachListView(list);
    }

    public int getListId() {
        return R.id.list;
    }

    public int getSeparatorId() {
        return R.id.separator_top;
    }

    abstract protected void setupViews(View view, MegaActivity activity, Bundle savedInstanceState);

    @Override
    public boolean hasActiveSubFragment() {
        return controller.hasActiveSubFragment();
    }

    abstract public void createController();

    @Override
    public void navigateToScreen() {
        ScreenTracking.trackScreen(getActivity(), getScreen());
    }

    @Override
    protected void setupContent() {
        // unused for this ScreenFragment
    }

    /**
     * restores state.
     * this may need to be called at the end of {@link #setupViews(View, MegaActivity, Bundle)}
     */
    protected void restoreState(Bundle savedInstanceState, MegaActivity activity) {
        controller.restoreState(savedInstanceState, activity);
    }

    @Override
    public int getDefaultIndex() {
        return 0;
    }

    @Override
    public String getScreenTitle() {
        // With no open detail page the root settings path is used; otherwise the controller builds
        // one from the active position and falls back to unknown.
        return controller.getActiveSubFragment() == -1 ? TrackingPaths.getSettingsRootPath(getActivity()) : controller.getTitle();
    }

    /**
     * A history entry with no state: writeToParcel writes nothing and the parcel constructor reads
     * nothing, so a parcel round trip yields an empty entry with the same identifier.
     */
    public static class SettingsEvent implements HistoryStack.Stackable {

        /**
         * Android's Parcelable machinery looks up this public static CREATOR to rebuild the entry.
         */
        public static final SettingsEventCreator CREATOR = new SettingsEventCreator();


        public SettingsEvent(Parcel src) { }

        public SettingsEvent() {
        }

        @Override
        public String getIdentifier() {
            return "mega://settings";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }


        public static class SettingsEventCreator implements Parcelable.Creator<SettingsEvent> {
            @Override
            public SettingsEvent createFromParcel(Parcel source) {
                return parseFromParcel(source);
            }

            public SettingsEvent parseFromParcel(Parcel parcel) {
                return new SettingsEvent(parcel);
            }

            @Override
            public SettingsEvent[] newArray(int size) {
                return newSettingsArray(size);
            }

            public SettingsEvent[] newSettingsArray(int size) {
                return new SettingsEvent[size];
            }
        }
    }

}
