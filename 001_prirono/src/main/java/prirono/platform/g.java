/*
 * Same behavior as f; the loader chooses it for 1.6 and 1.7.
 */
package prirono.platform;

public final class g extends f {
}
