/*
 * Holds back delegate calls while UserManager reports the user as pending, and runs a single
 * AuthGuard task with the stored access and refresh tokens. refreshIfNeeded queues each described
 * call in the static pendingCalls vector and starts the task only when the static loading flag is
 * false; the handleSuccess and onFailure overrides clear that flag. The success callback hands the
 * new status to dispatchPending, which replays the queued calls by reflection or, for status -1,
 * may drop them and post a PositionResetEvent; the failure callback empties the queue and logs
 * out.
 */
package de.renmezo.seventv.user.oauth;

import android.content.Context;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.renmezo.seventv.events.PositionEvents;
import de.renmezo.seventv.user.BaseDelegate;
import de.renmezo.seventv.user.HistoryDelegate;
import de.renmezo.seventv.user.RemindersDelegate;
import de.renmezo.seventv.user.UserManager;
import net.selsavik.android.lib.datadownloading.FetchListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class AuthGuard extends UserInfoTask {
    /**
     * True from execute until this class's handleSuccess or onFailure override runs; while true,
     * further calls are only queued.
     */
    private static boolean loading = false;

    private static Vector<AuthGuardCallback> pendingCalls = new Vector<AuthGuardCallback>();

    /**
     * Describes a call replayed later with getDeclaredMethod on the target's runtime class, so the
     * method must be declared on that class itself and take exactly the recorded argument classes;
     * a boxed Integer argument, for instance, won't match an int parameter.
     */
    public static class AuthGuardCallback {
        private BaseDelegate target;
        private String methodName;
        private Object[] args;
        private Class<?> targetClass;
        private Class<?>[] argTypes;
        private boolean valid = true;

        public AuthGuardCallback(BaseDelegate target, String methodName, Object... args) {
            try {
                this.target = target;
                this.targetClass = target.getClass();
                this.methodName = methodName;
                this.args = args;
                this.argTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    argTypes[i] = args[i].getClass();
                    // anonymous listener classes are looked up by their declared interface
                    if (argTypes[i].getName().contains("$")) {
                        argTypes[i] = FetchListener.class;
                    }
                    DebugingUtils.e(getClass().getSimpleName(), "added declared classes");
                }
            } catch (NullPointerException e) {
                valid = false;
            }
        }
    }

    /**
     * checks if the current user has an uncofirmed status and start up reauthentication if neccessary
     */
    public static boolean refreshIfNeeded(Context context, AuthGuardCallback action) {
        // Returns true whenever the user is pending, even if the action was invalid and dropped;
        // false means nothing was queued.
        boolean inProgress = false;
        if (UserManager.getInstance().isPending()) {
            if (action.valid)
                pendingCalls.add(action);
            inProgress = true;
            if (!loading) {
                AuthGuard userUpdate = new AuthGuard(context, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        dispatchPending(UserManager.getInstance().getStatus());
                    }

                    @Override
                    public void onFailure() {
                        pendingCalls.clear();
                        UserManager.getInstance().logout();
                    }
                });
                userUpdate.execute(new String[]{UserManager.getInstance().getAccessToken(), UserManager.getInstance().getRefreshToken()});
                loading = true;
            }
        }
        return inProgress;
    }

    private static void dispatchPending(int status) {
        // With status -1, a single queued call on a HistoryDelegate or RemindersDelegate returns
        // early, leaving the whole queue uncleared and posting no event.
        if (status == -1) {
            for (AuthGuardCallback call : pendingCalls) {
                if(call.target instanceof HistoryDelegate || HistoryDelegate.class.equals(call.targetClass)
                        || call.target instanceof RemindersDelegate || RemindersDelegate.class.equals(call.targetClass)) {
                    return;
                }
            }

            pendingCalls.clear();
            de.greenrobot.event.EventBus.getDefault().post(new PositionEvents.PositionResetEvent());
        } else {
            for (AuthGuardCallback call : pendingCalls) {
                try {
                    // Each failure is logged and the loop moves on; a private method is found but
                    // invoke throws IllegalAccessException, and exceptions from the method itself
                    // arrive as InvocationTargetException.
                    Method m = call.targetClass.getDeclaredMethod(call.methodName, call.argTypes);
                    m.invoke(call.target, call.args);
                } catch (NoSuchMethodException e) {
                    DebugingUtils.e(AuthGuard.class.getSimpleName(), e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    DebugingUtils.e(AuthGuard.class.getSimpleName(), e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    DebugingUtils.e(AuthGuard.class.getSimpleName(), e.getMessage(), e);
                } catch (InvocationTargetException e) {
                    DebugingUtils.e(AuthGuard.class.getSimpleName(), e.getMessage(), e);
                }
            }
            pendingCalls.clear();
        }
    }

    private AuthGuard(Context context, RequestCallback callback) {
        super(context, callback);
    }

    @Override
    protected void onFailure(int responseCode) {
        loading = false;
        super.onFailure(responseCode);
    }

    @Override
    protected void handleSuccess(org.a.d.g response) {
        loading = false;
        super.handleSuccess(response);
    }
}
