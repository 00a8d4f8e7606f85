package prirono;

import java.io.IOException;

/**
 * Handle able to create its own socket channel; creation may throw IOException.
 */
public abstract interface ConnectableSocket extends ConnectionHandle
{

  public abstract StreamSocket createSocket()
    throws IOException;
}
