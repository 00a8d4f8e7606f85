package prirono;

/**
 * An abstract factory for UDP sockets.
 *
 */
public interface DatagramSocketFactory {

}
