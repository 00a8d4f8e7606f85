/*
 * Declares an empty marker interface with no methods; TaskContext implements it.
 */
package prirono;

public interface IdentityMarker{}
