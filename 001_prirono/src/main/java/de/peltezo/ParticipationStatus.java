package de.peltezo;

/**
 * This enum is used to determine the state of an invitation.
 */
public enum ParticipationStatus {
  /**
   * SurveyRequest writes the values as type codes 1 to 4.
   */
  SHOW,
  DOES_NOT_PARTICIPATE,
  PARTICIPATE,
  OPT_OUT;
}
