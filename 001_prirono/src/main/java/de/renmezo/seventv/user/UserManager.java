/*
 * Holds the process-wide user session: one lazily created instance keeps the ProfileDataFetcher,
 * the user status, the subscription state and the user id. init must run first, because each
 * delegate getter builds its delegate once with the current session and caches it by class name,
 * so a delegate created earlier keeps a null session. Status and subscription state arrive as
 * strings and are read from SharedPreferences on start. logout resets them, clears cookies and
 * favorites, and posts a PositionChangeEvent that makes ReceiptDelegate drop its cache.
 */
package de.renmezo.seventv.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import de.renmezo.seventv.core.ProfileDataFetcher;
import de.renmezo.seventv.core.ProfileDataFetcherFactory;
import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.ui.ToastHelper;
import de.renmezo.seventv.user.oauth.UserInfoTask;

import java.util.HashMap;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

public class UserManager {
    private static UserManager singleton;

    /**
     * Each getter checks this map first, so one instance per delegate type is shared by all
     * callers.
     */
    private HashMap<String, BaseDelegate> delegates = new HashMap();
    private ProfileDataFetcher session;
    /**
     * 1 enabled, -1 pending, 0 inactive, as set by setUserStatus.
     */
    private int status = 0;
    /**
     * -1 undefined, 0 new, 1 subscription, 2 subscriptionEnd, 3 trial; setSubscriptionState and
     * getSubscriptionStateName convert between these and their names.
     */
    private int subscriptionState = -1;
    private String userId;

    /**
     * synchronized keeps two threads from each creating an instance on first access.
     */
    public static synchronized UserManager getInstance() {
        if (singleton == null) {
            singleton = new UserManager();
        }

        return singleton;
    }

    public ActivityDelegate getActivityDelegate() {
        ActivityDelegate activityDelegate = (ActivityDelegate) this.delegates.get(ActivityDelegate.class.getName());
        if (activityDelegate != null) {
            return activityDelegate;
        }

        activityDelegate = new ActivityDelegate(this.session);
        this.delegates.put(ActivityDelegate.class.getName(), activityDelegate);

        return activityDelegate;

    }

    public void init(final Context context) {

        final ProfileDataFetcherFactory factory = createSession(context);
        session = factory.createProfileFetcher();
        // Without an access token the user is set inactive, which also saves 0; with one, the
        // saved status is loaded and a UserInfoTask starts with both tokens.
        if (!session.hasAccessToken()) {
            setUserStatus("");
        } else {
            loadUserState();
            new UserInfoTask(context.getApplicationContext(), null).execute(new String[]{session.getAccessToken(), session.getRefreshToken()});
        }
    }

    public FavoritesDelegate getFavoritesDelegate() {
        FavoritesDelegate favoritesDelegate = (FavoritesDelegate) this.delegates.get(FavoritesDelegate.class.getName());
        if (favoritesDelegate != null) {
            return favoritesDelegate;
        }
        favoritesDelegate = new FavoritesDelegate(this.session);
        this.delegates.put(FavoritesDelegate.class.getName(), favoritesDelegate);
        return favoritesDelegate;
    }

    public String getAccessToken() {
        // Unlike getRefreshToken, this does not check session for null, so init must have run.
        return session.getAccessToken();
    }

    public String getRefreshToken() {
        return (this.session == null) ? null : this.session.getRefreshToken();
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Reverse of setSubscriptionState; -1 and any other unmapped value give "unknown".
     */
    public String getSubscriptionStateName() {
        String s;
        switch (this.subscriptionState) {
            case 0:
                s = "new";
                break;
            case 1:
                s = "subscription";
                break;
            case 3:
                s = "trial";
                break;
            case 2:
                s = "subscriptionEnd";
                break;
            default: {
                s = "unknown";
            }
        }
        return s;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public HistoryDelegate getHistoryDelegate() {
        HistoryDelegate historyDelegate = (HistoryDelegate) this.delegates.get(HistoryDelegate.class.getName());
        if (historyDelegate != null) {
            return historyDelegate;
        }
        historyDelegate = new HistoryDelegate(this.session);
        this.delegates.put(HistoryDelegate.class.getName(), historyDelegate);
        return historyDelegate;
    }

    public boolean isEnabled() {
        return isStatus(1);
    }

    public boolean isInactive() {
        return isStatus(0);
    }

    public boolean isPending() {
        return isStatus(-1);
    }

    /**
     * True only for state 0; PurchaseHelper uses it to allow posting a trial receipt.
     */
    public boolean isNewSubscriber() {
        return isSubscriptionState(0);
    }

    public void logout() {
        // setUserStatus("") sets status 0 and saves it, so the event below carries 0 and the next
        // start loads an inactive user.
        setUserStatus("");
        setSubscriptionState("");
        setUserId(null);
        session.logout();
        clearCookies();
        de.greenrobot.event.EventBus.getDefault().post(new PositionEvents.PositionChangeEvent(getStatus()));
    }

    public ReceiptDelegate getReceiptDelegate() {
        ReceiptDelegate receiptDelegate = (ReceiptDelegate) this.delegates.get(ReceiptDelegate.class.getName());
        if (receiptDelegate != null) {
            return receiptDelegate;
        }

        receiptDelegate = new ReceiptDelegate(this.session);
        this.delegates.put(ReceiptDelegate.class.getName(), receiptDelegate);

        return receiptDelegate;
    }

    public RemindersDelegate getRemindersDelegate() {
        RemindersDelegate remindersDelegate = (RemindersDelegate) this.delegates.get(RemindersDelegate.class.getName());
        if (remindersDelegate != null) {
            return remindersDelegate;
        }

        remindersDelegate = new RemindersDelegate(this.session);
        this.delegates.put(RemindersDelegate.class.getName(), remindersDelegate);

        return remindersDelegate;
    }

    public void fetchData(final DownloadParameters downloadParameters) {
        this.session.fetchWithUserToken(downloadParameters);
    }

    /**
     * Any string other than the four names, including "" and null, gives -1; ReceiptDelegate
     * passes "" on each failure. Every call shows a debug toast through the session's context, so
     * the session must exist.
     */
    public void setSubscriptionState(final String s) {
        if ("new".equals(s)) {
            subscriptionState = 0;
            ToastHelper.showDebugToast(this.session.getContext(), "status of subscription: NEW");
        } else if ("subscription".equals(s)) {
            subscriptionState = 1;
            ToastHelper.showDebugToast(this.session.getContext(), "status of subscription: ACTIVE");
        } else if ("subscriptionEnd".equals(s)) {
            subscriptionState = 2;
            ToastHelper.showDebugToast(this.session.getContext(), "status of subscription: EXPIRED");
        } else if ("trial".equals(s)) {
            subscriptionState = 3;
            ToastHelper.showDebugToast(this.session.getContext(), "status of subscription: TRIAL");
        } else {
            subscriptionState = -1;
            ToastHelper.showDebugToast(this.session.getContext(), "status of subscription: NOT DEFINED");
        }
    }

    public void setPreference(final String s, final String s2) {
        // Goes through session.saveTokens, so init must have created the session.
        session.saveTokens(s, s2);
    }

    public void setUserStatus(final String s) {
        // Only the inactive case is written to preferences; enabled and pending change the
        // in-memory status alone, so loadUserState reads back the last saved value.
        if ("enabled".equals(s)) {
            status = 1;
        } else if ("pending".equals(s)) {
            status = -1;
        } else {
            status = 0;
            saveUserState(status);
        }
    }

    public void setAppConfig(final String appId, final String apiIdentifier) {
        // Does nothing before init, since there is no session to configure yet.
        if (this.session != null) {
            this.session.setApiIdentifier(apiIdentifier);
            this.session.setAppId(appId);
        }
    }

    public WatchlistRepository getWatchLaterDelegate() {
        WatchlistRepository watchlistRepository = (WatchlistRepository) this.delegates.get(WatchlistRepository.class.getName());
        if (watchlistRepository != null) {
            return watchlistRepository;
        }

        watchlistRepository = new WatchlistRepository(this.session);
        this.delegates.put(WatchlistRepository.class.getName(), watchlistRepository);

        return watchlistRepository;
    }

    public VoucherDelegate getVoucherDelegate() {
        VoucherDelegate voucherDelegate = (VoucherDelegate) this.delegates.get(VoucherDelegate.class.getName());
        if (voucherDelegate != null) {
            return voucherDelegate;
        }

        voucherDelegate = new VoucherDelegate(this.session);
        this.delegates.put(VoucherDelegate.class.getName(), voucherDelegate);
        return voucherDelegate;
    }

    private void clearCookies() {
        // The cookie sync manager is created before CookieManager is used, and favorites data is
        // cleared together with the cookies.
        CookieSyncManager.createInstance(this.session.getContext());
        final CookieManager instance2 = CookieManager.getInstance();
        instance2.removeAllCookie();
        getFavoritesDelegate().clearData();
    }

    private void loadSubscriptionState() {
        // -1 (undefined) when nothing has been saved.
        this.subscriptionState = this.session.getPreferences().getInt("SUB_STATE", -1);
    }

    private void loadUserState() {
        // Defaults to 0 (inactive); the subscription state is loaded only for an enabled user and
        // otherwise keeps its current value.
        this.status = this.session.getPreferences().getInt("USER_STATE", 0);
        if (!this.isEnabled()) {
            return;
        }
        this.loadSubscriptionState();
    }

    private ProfileDataFetcherFactory createSession(final Context context) {
        return new ProfileDataFetcherFactory(context);
    }

    private boolean isStatus(final int n) {
        return this.status == n;
    }

    private boolean isSubscriptionState(final int n) {
        return this.subscriptionState == n;
    }

    private void saveUserState(final int n) {
        // commit writes synchronously, so the status is stored when this returns.
        final SharedPreferences.Editor edit = this.session.getPreferences().edit();
        edit.putInt("USER_STATE", n);
        edit.commit();
    }
}
