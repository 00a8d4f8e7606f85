/*
 * A CombinedStream under another name; it adds no methods.
 */
package prirono;

public abstract interface Channel extends CombinedStream {

}
