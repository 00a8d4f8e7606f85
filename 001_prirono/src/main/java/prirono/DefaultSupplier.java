/*
 * Marker type with no state that only package code can construct.
 */
package prirono;

public class DefaultSupplier implements Marker {
	DefaultSupplier() {}
}
