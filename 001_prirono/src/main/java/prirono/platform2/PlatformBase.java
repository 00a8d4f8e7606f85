package prirono.platform2;

import prirono.SocketFactory;

/**
 * Base class for platform specific socket factories.
 */
public abstract class PlatformBase extends SocketFactory {

}
