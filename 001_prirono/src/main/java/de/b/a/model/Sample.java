/*
 * Pairs a sample identifier, which defaults to "", with an optional InvitationData and a
 * participation flag. Instances come only from create().
 */
package de.b.a.model;

public class Sample {
  private String sampleIdentifier = "";
  /**
   * Has a setter but no getter in this class.
   */
  @SuppressWarnings("unused")
  private boolean participating;
  /**
   * Null until setInvitation is called.
   */
  private InvitationData invitation;

  private Sample() {

  }

  public static Sample create() {
    return new Sample();
  }

  public String getSampleIdentifier() {
    return sampleIdentifier;
  }

  public void setSampleIdentifier(final String sampleIdentifier) {
    this.sampleIdentifier = sampleIdentifier;
  }

  public void setParticipating(final boolean participating) {
    this.participating = participating;
  }

  public InvitationData getInvitation() {
    return invitation;
  }

  public void setInvitation(final InvitationData invitation) {
    this.invitation = invitation;
  }

}
