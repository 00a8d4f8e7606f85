package de.peltezo;

/**
 * This enum is used to determine the state of the log functionality.
 */
public enum ActivationState {
  /**
   * ON enables debug logging; initSession sets it from its debug flag.
   */
  ON,
  OFF;
}
