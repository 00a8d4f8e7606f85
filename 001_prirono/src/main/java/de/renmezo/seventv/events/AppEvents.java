/*
 * Empty holder class with no members; it declares no event types and carries no data.
 */
package de.renmezo.seventv.events;

public class AppEvents {
}
