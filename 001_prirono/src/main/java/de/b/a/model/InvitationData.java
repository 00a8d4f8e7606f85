/*
 * Holds the details of one survey invitation as a serializable bean. Instances come from create()
 * and are filled through setters. Every string field except description starts as an empty string,
 * so those getters return "" rather than null until they are set.
 */
package de.b.a.model;

import java.io.Serializable;

public class InvitationData implements Serializable {

  private long expiry;
  /**
   * Unlike the other strings, this has no default, so getDescription returns null until
   * setDescription runs.
   */
  private String description;
  private String surveyUrl = "";
  private String surveyTitle = "";
  private String language = "";
  private String country = "";
  private String screenName = "";
  private String logoUrl = "";

  /**
   * Private, so create() is the only way to get an instance.
   */
  private InvitationData() {

  }

  public static InvitationData create() {
    return new InvitationData();
  }

  public String getSurveyTitle() {
    return surveyTitle;
  }

  public void setSurveyTitle(final String surveyTitle) {
    this.surveyTitle = surveyTitle;
  }

  public void setExpiry(final long expiry) {
    this.expiry = expiry;
  }

  public String getSurveyUrl() {
    return surveyUrl;
  }

  public void setSurveyUrl(final String surveyUrl) {
    this.surveyUrl = surveyUrl;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(final String language) {
    this.language = language;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(final String country) {
    this.country = country;
  }

  public String getScreenName() {
    return screenName;
  }

  public void setScreenName(final String screenName) {
    this.screenName = screenName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public void setLogoUrl(final String logoUrl) {
    this.logoUrl = logoUrl;
  }
}
