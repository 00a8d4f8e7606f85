/*
 * Groups a title, a timestamp and a Sample built via create(). Only the sample can be read back
 * here. Title defaults to "".
 */
package de.b.a.model;

public class SurveyPayload {
  private String title = "";
  private long timestamp;
  /**
   * Null until setSample is called.
   */
  private Sample sample;

  private SurveyPayload() {

  }

  public static SurveyPayload create() {
    return new SurveyPayload();
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public void setTimestamp(final long timestamp) {
    this.timestamp = timestamp;
  }

  public Sample getSample() {
    return sample;
  }

  public void setSample(final Sample sample) {
    this.sample = sample;
  }
}
