/*
 * Collects the data for one invitation request: a ParticipationStatus, app and sample identifiers,
 * an invitation id and a timestamp. A builder is made with ofStatus, or rebuilt by fromRequest
 * from a stored SurveyRequest whose JSON post params were written by SurveyRequest.fromInvitation.
 * The app and sample identifier setters write to PreferenceStore instead of the fields. Their
 * getters read the field and, while it is null, load it from PreferenceStore and cache it.
 */
package de.b.a.model;

import android.content.Context;

import de.peltezo.ParticipationStatus;
import de.b.a.log.Logger;
import de.b.a.log.PreferenceStore;

import org.json.JSONObject;

public final class InvitationRequestBuilder {

  private ParticipationStatus status;
  private String appIdentifier;
  private String sampleIdentifier;
  private Context context;
  private long timestamp;
  private String surveyInvitationId;
  private static final String TAG = InvitationRequestBuilder.class
      .getCanonicalName();

  private InvitationRequestBuilder(final ParticipationStatus status,
      final Context context) {
    this.status = status;
    this.context = context;
  }

  public static InvitationRequestBuilder ofStatus(
      final ParticipationStatus status, final Context context) {
    return new InvitationRequestBuilder(status, context);
  }

  public static InvitationRequestBuilder fromRequest(final Context context,
      final SurveyRequest request) {
    try {
      final JSONObject json = new JSONObject(request.getPostParams());
      ParticipationStatus status = null;

      // Reverses the 1 to 4 codes written by SurveyRequest.fromInvitation. Any other code leaves
      // status null, and the builder is still returned with that null status.
      switch (json.getInt("type")) {

        case 1:
          status = ParticipationStatus.SHOW;
          break;
        case 2:
          status = ParticipationStatus.DOES_NOT_PARTICIPATE;
          break;
        case 3:
          status = ParticipationStatus.PARTICIPATE;
          break;
        case 4:
          status = ParticipationStatus.OPT_OUT;
          break;
      }

      final InvitationRequestBuilder builder = ofStatus(status, context);
      // getString throws if a key is absent, and the catch below turns that into a null result.
      builder.setAppIdentifier(json.getString("appIdentifier"));
      builder.setSampleIdentifier(json.getString("sampleIdentifier"));
      builder.setSurveyInvitationId(json.getString("surveyInvitationId"));
      builder.setTimestamp(request.getTimestamp());

      return builder;

    } catch (final Exception e) {
      // Any failure, such as malformed JSON or a missing "type" key, is logged at debug level
      // only. The method then returns null, so callers must check the result.
      Logger.debug(TAG, e.getMessage());

    }
    return null;
  }

  public ParticipationStatus getStatus() {
    return status;
  }

  public void setSampleIdentifier(final String sampleIdentifier) {
    // Stored under "appIdentifier"/"sampleIdentifier" keys shared with the rest of the library.
    // The field is not touched, so the getter reads this value only while its field is still null.
    PreferenceStore.setString(context, "sampleIdentifier",
        sampleIdentifier);
  }

  public String getSampleIdentifier() {
    if (sampleIdentifier == null) {
      sampleIdentifier = PreferenceStore.getString(context,
          "sampleIdentifier");
    }
    return sampleIdentifier;
  }

  public void setAppIdentifier(final String appIdentifier) {
    PreferenceStore.setString(context, "appIdentifier",
        appIdentifier);
  }

  public String getAppIdentifier() {
    if (appIdentifier == null) {
      appIdentifier = PreferenceStore.getString(context,
          "appIdentifier");
    }
    return appIdentifier;
  }

  public long getTimestamp() {
    // Zero means unset. The first call stamps the current time and caches it, so later calls
    // return the same value, for example 1000 on every call after first returning 1000.
    if (timestamp == 0) {
      timestamp = System.currentTimeMillis();
    }
    return timestamp;
  }

  public void setTimestamp(final long timestamp) {
    this.timestamp = timestamp;
  }

  public void setSurveyInvitationId(final String surveyInvitationId) {
    // Unlike the identifier setters, this fills the field directly, so PreferenceStore is
    // consulted only if it was never set.
    this.surveyInvitationId = surveyInvitationId;
  }

  public String getSurveyInvitationId() {
    if (surveyInvitationId == null) {
      surveyInvitationId = PreferenceStore.getString(context,
          "surveyInvitationId");
    }
    return surveyInvitationId;
  }
}
