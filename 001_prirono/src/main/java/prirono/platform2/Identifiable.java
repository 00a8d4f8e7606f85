/*
 * Marker interface with no methods, which Platform extends.
 */
package prirono.platform2;

public interface Identifiable {
}
