package de.peltezo;

import android.app.Activity;
import android.content.Context;

import de.b.a.callback.InvitationFetcher;
import de.b.a.model.image.MeasurePointRetryTask;
import de.b.a.model.image.SurveyFetchTask;
import de.b.a.log.Logger;
import de.b.a.log.OptOutLock;
import de.b.a.log.PreferenceStore;

/**
 * The IrlSession Class is used to trigger a measure point for a session-based
 * app, as soon as necessary.
 * 
 * finally, endSession needs to be invoked to let IrlSession clear stored
 * session data. It should be used wherever an app session ends naturally, for
 * example if the user closes the app or hits the home button.
 * 
 */
public class IrlSession {

  /**
   * This IrlSession's package environment Context.
   */
  protected static Context mContext;

  /**
   * Private so the class is only used through its static methods, which keep all state in static
   * fields.
   */
  private IrlSession() {
  };

  /**
   * The log tag for this class.
   */
  private static final String TAG = IrlSession.class.getCanonicalName();

  /**
   * The entry method for the IrlSession.
   * 
   * @param activity Sets the IrlSession's activity context.
   * @param applicationIdentifier Set the IrlSession's app identifier.
   * @param debugEnabled Enables or disables the IrlSession's debug logging.
   */
  public static void initSession(final Activity activity,
      final String applicationIdentifier, final boolean debugEnabled) {
    // Both arguments are checked outside the try block, so these exceptions reach the caller
    // instead of only being logged.
    if (activity == null) {
      throw new IllegalArgumentException("Activity must not be null.");
    }
    if (applicationIdentifier == null) {
      throw new IllegalArgumentException(
          "ApplicationIdentifier must not be null.");
    }
    try {
      // The level is set first so that the debug lines below already follow the caller's flag.
      Logger.level = debugEnabled ? ActivationState.ON : ActivationState.OFF;
      Logger.debug(TAG, "IRLSession Version Number: 1.3.1");

      Logger.debug(TAG, "run initIRLSession");

      // The activity itself is kept as context and stays referenced until endSession clears it.
      mContext = activity;
      Logger.debug(TAG, "save app identifier: " + applicationIdentifier);
      PreferenceStore.setString(mContext, "appIdentifier",
          applicationIdentifier);
    } catch (final Exception e) {
      Logger.error(TAG, e.getMessage());
    }
  }

  /**
   * This method starts the measure point task and, unless the user has opted
   * out, the task fetching a possible invitation.
   * 
   * @return true if the invitation task was started.
   */
  public static boolean startSession() {
    // Stays false when there is no context, when a step throws, or when the user has opted out,
    // even if the measure point task was already started.
    boolean success = false;
    // initSession must run first; without it nothing is started.
    if (mContext == null) {
      Logger.debug(TAG, "Missing ApplicationContext.");
    } else {
      try {

        Logger.debug(TAG, "start Session");
        // load measure point
        final MeasurePointRetryTask loadMeasurePoint =
            new MeasurePointRetryTask();
        loadMeasurePoint.execute(mContext);

        // start invitation task
        if (!OptOutLock.isUserLocked(mContext)) {
          final InvitationFetcher invitationFetcher = new InvitationFetcher(
              mContext);
          new SurveyFetchTask(mContext, invitationFetcher).execute();
          success = true;
        }
      } catch (final Exception e) {
        Logger.error(TAG, e.getMessage());
      }
    }
    return success;
  }

  /**
   * IRLSession's session termination method which clears all session related
   * data from internal storage.
   * 
   * @return always true.
   */
  public static boolean endSession() {

    Logger.debug(TAG, "terminating Session");

    try {
      clearSessionData();
    } catch (Exception e) {
      Logger.info(TAG, "DataStorage couldn't be cleared");
    }

    Logger.debug(TAG, "Session terminated");
    // A failure while clearing is logged and swallowed, so callers get the same result either way.
    return true;
  }

  /**
   * This IrlSession method is used to delete temporary stored data.
   */
  private static void clearSessionData() {
    if (mContext != null) {
      PreferenceStore.clearSession(mContext);
    }
    // Reset even when no context was set, so startSession starts nothing until initSession runs
    // again.
    mContext = null;
  }

}
