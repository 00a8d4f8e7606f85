package prirono.io;

/**
 * An encoded frame.
 */
public interface Frame {


}
