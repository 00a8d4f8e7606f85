/*
 * One queued request: a database id, a kind, JSON post params and a timestamp. fromInvitation
 * serializes an InvitationRequestBuilder into such a request, and SqliteRequestDao stores and
 * restores it.
 */
package de.b.a.model;

import de.b.a.log.Logger;

import org.json.JSONObject;

public class SurveyRequest {
  private long id;
  private RequestType kind;
  private String postParams = "";
  private long timestamp;
  
  /**
   * Every request built here has kind MEASUREPOINT. The identifiers come through the builder's
   * getters, which may fall back to PreferenceStore.
   */
  public static SurveyRequest fromInvitation(final InvitationRequestBuilder invitation) {
    final SurveyRequest request = new SurveyRequest();
    request.setKind(RequestType.MEASUREPOINT);
    
    final JSONObject json = new JSONObject();
    // Type codes 1 to 4 must match those read back in InvitationRequestBuilder.fromRequest.
    int requestKind = 0;

    // A null status throws NullPointerException here, outside the try block.
    switch (invitation.getStatus()) {
      case SHOW:
        requestKind = 1;
        break;
      case DOES_NOT_PARTICIPATE:
        requestKind = 2;
        break;
      case PARTICIPATE:
      	requestKind = 3;
      	break;
      case OPT_OUT:
        requestKind = 4;
        break;
      // Unmatched values keep type code 0.
      default:
    }
    
    try {
      json.put("type", requestKind);
      json.put("sampleIdentifier",invitation.getSampleIdentifier());
      json.put("appIdentifier",invitation.getAppIdentifier());
      json.put("surveyInvitationId",invitation.getSurveyInvitationId());
      
      request.setTimestamp(invitation.getTimestamp());
      request.setPostParams(json.toString());
      
    } catch (Exception e) {
      // On a JSON error the request is still returned. Its postParams may stay "" and its
      // timestamp 0, which insertRequest later replaces with the current time.
      Logger.error("LOCALREQUEST ERROR", e.getMessage());
    }
    

    return request;
  }
  
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public RequestType getKind() {
    return kind;
  }

  public void setKind(RequestType kind) {
    this.kind = kind;
  }

  public String getPostParams() {
    return postParams;
  }

  public void setPostParams(String postParams) {
    this.postParams = postParams;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * SqliteRequestDao stores these as integers: MEASUREPOINT 0, OPTOUT 1, OPTIN 2.
   */
  public static enum RequestType {
    MEASUREPOINT, OPTOUT, OPTIN;
  }

}
