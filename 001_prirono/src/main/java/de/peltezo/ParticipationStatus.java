package de.peltezo;

/**
 * This enum is used to determine the state of an invitation.
 */
public enum ParticipationStatus {
  /**
   * SurveyRequest writes the first three values as type codes 1 to 3.
   */
  SHOW,
  DOES_NOT_PARTICIPATE,
  PARTICIPATE,
  OPT_OUT;
}
