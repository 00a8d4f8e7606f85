/*
 * Drives the trial and subscription landing for four landing types. "trial" and "subscription"
 * launch the live purchase activity and bind the matching status, "new" offers a trial dialog, and
 * "subscriptionEnd" shows a purchase button with the last known price. Each instance registers on
 * the default EventBus when built, so closing the menu triggers a subscription check and opening
 * it re-enables the purchase button. The stored landingType decides what the purchase button does
 * later. getCurrentState maps the user's subscription state name to a tracking path.
 */
package de.renmezo.seventv.landingscreens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.obvovan.myvideo.R;
import de.renmezo.seventv.activities.MegaActivity;
import de.renmezo.seventv.activities.MegaBaseActivity;
import de.renmezo.seventv.activities.MegaContentActivity;
import de.renmezo.seventv.billing.ProductInfo;
import de.renmezo.seventv.billing.PurchaseDialogFragment;
import de.renmezo.seventv.billing.SubscriptionPurchaseManager;
import de.renmezo.seventv.events.NavigationEvents;
import de.renmezo.seventv.menu.NavigationMenu;
import de.renmezo.seventv.models.landings.PreLiveLanding;
import de.renmezo.seventv.tracking.LegacyTrackingUtils;
import de.renmezo.seventv.tracking.ScreenTracking;
import de.renmezo.seventv.tracking.TrackingPaths;
import de.renmezo.seventv.user.BaseDelegate;
import de.renmezo.seventv.user.PurchaseHelper;
import de.renmezo.seventv.user.UserManager;
import de.renmezo.seventv.ui.FragmentHelper;
import de.renmezo.seventv.ui.ToastHelper;

import net.selsavik.android.lib.datadownloading.FetchListener;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

public class TrialLandingFragment extends LandingRenderer {

    /**
     * Set by every showLanding call, including those that return early, and read later by
     * handleAction to choose the purchase action.
     */
    private String landingType;
    private boolean handled = false;

    public TrialLandingFragment(LandingScreenFragment fragment) {
        super(fragment);
        // Registration here is what makes EventBus deliver menu open and close events to the
        // onEvent methods below.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    public void showLanding(View view, String landingType) {
        this.landingType = landingType;

        // With a null view only the type is recorded, and nothing is shown.
        if (view != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof MegaActivity) {
                NavigationMenu menu = ((MegaActivity) activity).getLeftMenu();
                // While the left menu's navigation bar is expanded nothing is rendered; the later
                // menu close event runs fetchTrialStatus, which may call showLanding again.
                if (menu != null && menu.getNavigationBarController().isExpanded()) {
                    return;
                }
            }

            handled = true;

            // Types other than these four leave the view unchanged, although handled has already
            // been set.
            if ("trial".equals(landingType) || "subscription".equals(landingType)) {
                // Opening this landing with either type therefore launches the purchase screen at
                // once, and the status content is bound afterwards.
                startPurchaseActivity();
                bindStatus(view, landingType);
            } else if ("new".equals(landingType)) {
                showNewLanding(view);
            } else if ("subscriptionEnd".equals(landingType)) {
                showSubscriptionEnded(view);
            }
        }
    }

    @Override
    public void loadContent(View root) {
        showChannels(root);
        setChannelsVisibility(root, View.VISIBLE);
    }

    /**
     * Re-enables the purchase button that handleAction disables for an ended subscription.
     */
    public void onResume() {
        setPurchaseEnabled(true);
    }

    @Override
    public void refresh() {
        ScreenTracking.trackLanding(getHostActivity(), fragment);
    }

    /**
     * Only "subscriptionEnd" and "new" have an action. For an ended subscription the button is
     * disabled first, so further taps do nothing until onResume or a menu open re-enables it.
     */
    protected void handleAction(View view) {
        if ("subscriptionEnd".equals(landingType)) {
            setPurchaseEnabled(false);
            openPurchase();
        } else if ("new".equals(landingType)) {
            startTrial();
        }
    }

    /**
     * Opens the purchase dialog. When the host is resumed, any added dialog under the same tag is
     * removed and pending transactions run before the new one is added; otherwise the dialog is
     * handed to the host as a pending fragment.
     */
    private void startTrial() {
        ToastHelper.showDebugToast(fragment.getActivity(), "start trial");
        // This local shadows the renderer's fragment field for the rest of the method; the toast
        // above still uses the field.
        PurchaseDialogFragment fragment = PurchaseDialogFragment.newInstance(14, null);
        String tag = PurchaseDialogFragment.TAG;
        Fragment listFragment = getHostActivity().getSupportFragmentManager().findFragmentByTag(tag);

        if (getHostActivity().isActivityResumed()) {
            if (listFragment != null && listFragment.isAdded()) {
                FragmentHelper.removeFragmentByTag(getHostActivity(), tag);
                FragmentHelper.executePendingActivityTransactions(getHostActivity());
            }

            FragmentHelper.addFragment(getHostActivity(), fragment, tag, -1);
        } else {
            // the fragment is added later by the activity
            MegaBaseActivity.PendingFragment pending = new MegaBaseActivity.PendingFragment();
            pending.fragment = fragment;
            pending.tag = tag;
            pending.containerId = -1;
            getHostActivity().setPendingFragment(pending);
        }
    }


    public void onEvent(NavigationEvents.MenuCloseEvent event) {
        fetchTrialStatus();
    }

    /**
     * Asks PurchaseHelper to verify the content subscription. The callback checks for a host again
     * because the activity may be gone by the time the request finishes.
     */
    protected void fetchTrialStatus() {
        PurchaseHelper.verifyContentSubscription(getHostActivity(), new FetchListener() {
            @Override
            public void onFetchDataFinished(CommunicationEvent communicationEvent) {
                MegaActivity activity = getHostActivity();

                if (activity != null) {
                    // A null event counts as failure. On success the landing is redrawn as
                    // "trial", which also starts the purchase activity through showLanding; if
                    // getView() is null only the type is recorded. On failure the host is asked to
                    // show fragment 12 with no arguments.
                    if (communicationEvent != null &&
                            BaseDelegate.isSuccessful(communicationEvent.getStatus())) {
                        ToastHelper.showToast(activity, activity.getString(R.string.live_landing_trial_enabled_success));
                        showLanding(getView(), "trial");
                        trackTrialStarted();
                    } else {
                        activity.showFragment(12, null);
                    }
                }
            }
        });
    }

    /**
     * One listener serves both buttons and dispatches on the view id; clicks from any other view
     * are ignored.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                switch (id) {
                    case R.id.btn_purchase:
                        handleAction(v);
                        break;
                    case R.id.btn_trial:
                        startTrial();
                        break;
                }
            }
        };
    }

    /**
     * Returns early for a null root, an empty status or missing prelive data. "trial" picks the
     * trial item and every other status picks the active-subscription item, the reverse of
     * PreLiveLandingFragment's default.
     */
    private void bindStatus(final View root, final String status) {
        if (root == null || status.isEmpty() || preLiveLanding == null) {
            return;
        }

        PreLiveLanding.UserStatusItem statusItem;

        if ("trial".equals(status)) {
            statusItem = preLiveLanding.statusTrial;
        } else {
            statusItem = preLiveLanding.statusSubActive;
        }

        bindTitle(root, statusItem);
        bindSubtitle(root, statusItem);
        setExtraText(root, statusItem);
        bindFeatures(root, statusItem);
        // The bound button restarts the purchase activity directly instead of going through
        // handleAction.
        bindButton(root, statusItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchaseActivity();
            }
        });

        root.findViewById(R.id.btn_purchase).setVisibility(View.GONE);
        root.findViewById(R.id.btn_login).setVisibility(View.GONE);

        setVoucherVisibility(root, View.VISIBLE);
        hideSponsorBadge(root, "LiveTV_Landing_PreLive");
        fragment.getProfileSwitchHelper().setAboInfosVisibility(root, View.GONE);
    }

    /**
     * Used for "subscriptionEnd": binds the expired-subscription item, shows the priced purchase
     * button, and shows abo infos built by the profile switch helper.
     */
    private void showSubscriptionEnded(final View root) {

        PreLiveLanding.UserStatusItem statusItem = preLiveLanding.statusSubExpired;
        bindTitle(root, statusItem);
        bindSubtitle(root, statusItem);
        setExtraText(root, statusItem);
        bindFeatures(root, statusItem);
        setupPurchaseButton(root);

        root.findViewById(R.id.btn_trial).setVisibility(View.GONE);
        root.findViewById(R.id.btn_login).setVisibility(View.GONE);

        setVoucherVisibility(root, View.VISIBLE);
        hideSponsorLogo(root);
        trackSchedulePage();
        fragment.getProfileSwitchHelper().setAboInfosVisibility(root, View.VISIBLE);
        fragment.getProfileSwitchHelper().buildAboInfos(root);
    }

    private void showNewLanding(View view) {
        if (view != null && preLiveLanding != null) {
            PreLiveLanding.UserStatusItem statusItem = preLiveLanding.statusNew;
            bindTitle(view, statusItem);
            bindSubtitle(view, statusItem);
            setExtraText(view, statusItem);
            bindFeatures(view, statusItem);
            // The trial button gets the shared listener, so a tap reaches startTrial through its
            // btn_trial case.
            bindTrialButton(view, statusItem, createClickListener());

            View loginButton = view.findViewById(R.id.btn_login);
            loginButton.setVisibility(View.GONE);

            View purchaseButton = view.findViewById(R.id.btn_purchase);
            purchaseButton.setVisibility(View.GONE);

            setVoucherVisibility(view, View.VISIBLE);
            hideSponsorBadge(view, "LiveTV_Landing_New");
            fragment.getProfileSwitchHelper().setAboInfosVisibility(view, View.VISIBLE);
            fragment.getProfileSwitchHelper().buildAboInfos(view);
        }
    }

    private void setupPurchaseButton(View view) {
        View.OnClickListener listener = createClickListener();
        View button = view.findViewById(R.id.btn_purchase);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);

        View buy_default = view.findViewById(R.id.btn_buy_default_txt);
        TextView buy_txt = (TextView) view.findViewById(R.id.btn_buy_txt);
        TextView buy_price = (TextView) view.findViewById(R.id.btn_buy_price);

        // The default label appears only when both pricing and title are empty; if just one is
        // known, the priced labels show with the missing value formatted as empty.
        if (TextUtils.isEmpty(ProductInfo.lastPricing) && TextUtils.isEmpty(ProductInfo.lastTitle)) {
            buy_default.setVisibility(View.VISIBLE);
            buy_price.setVisibility(View.GONE);
            buy_txt.setVisibility(View.GONE);
        } else {
            buy_default.setVisibility(View.GONE);
            buy_price.setVisibility(View.VISIBLE);
            buy_txt.setVisibility(View.VISIBLE);

            // Every dot in the formatted text becomes a comma, including any dot in the resource
            // text itself; for example a pricing of "9.99" appears as "9,99".
            buy_price.setText(
                    String.format(fragment.getResources().getString(R.string.btn_buy_price), ProductInfo.lastPricing).replace(".", ",")
            );
            buy_txt.setText(
                    String.format(fragment.getResources().getString(R.string.btn_buy_txt), ProductInfo.lastTitle)
            );
        }
    }

    /**
     * Does nothing unless the host is a MegaContentActivity; the last pricing and title are passed
     * to the billing client in a Bundle under fixed keys.
     */
    private void openPurchase() {
        if (getHostActivity() instanceof MegaContentActivity) {
            SubscriptionPurchaseManager manager = getHostActivity().getBillingClient();
            Bundle params = new Bundle();
            params.putString("key_last_product_pricing", ProductInfo.lastPricing);
            params.putString("key_last_product_title", ProductInfo.lastTitle);
            manager.handleLogin(getHostActivity(), params);
        }
    }

    @SuppressWarnings("unused") // called from event bus
    public void onEvent(NavigationEvents.MenuOpenEvent event) {
        setPurchaseEnabled(true);
    }

    /**
     * Silently skips when the view or the purchase button is absent.
     */
    protected void setPurchaseEnabled(boolean enabled) {
        if (getView() != null) {
            View btnPurchase = getView().findViewById(R.id.btn_purchase);
            if (btnPurchase != null) {
                btnPurchase.setEnabled(enabled);
            }
        }
    }

    private void startPurchaseActivity() {
        MegaActivity activity = getHostActivity();

        if (activity != null) {
            // Request code 999 lets the host tell this launch apart from PreLiveLandingFragment's,
            // which uses 0.
            activity.startActivityForResult(createLiveIntent(activity), 999);
        }
    }

    private void trackTrialStarted() {
        LegacyTrackingUtils.trackFragmentPair(getHostActivity(), fragment);
    }

    @Override
    public String getCurrentState() {
        // Maps the state name to a tracking path: "new" goes to the notifications path, the three
        // subscription states go to the favourites path, and empty or unrecognised names give
        // "unknown".
        String state = UserManager.getInstance().getSubscriptionStateName();

        String trackingState = "unknown";
        if (TextUtils.isEmpty(state)) {
            trackingState = "unknown";
        } else if ("new".equals(state)) {
            trackingState = TrackingPaths.getNotificationsPath(getHostActivity());
        } else if ("subscriptionEnd".equals(state) ||
                "trial".equals(state) ||
                "subscription".equals(state)) {
            trackingState = TrackingPaths.getFavoritesPath(getHostActivity());
        }

        return trackingState;
    }
}
