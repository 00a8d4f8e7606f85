/*
 * A stream connection handle that can read into an OctoBuffer, attach an InputSource, bind, close
 * and report whether it is connected; each of those operations declares IOException.
 */
package prirono;

import java.io.IOException;

import prirono.io.InputSource;
import prirono.io.OctoBuffer;

public interface StreamSocket extends ConnectionHandle {

    public Address getAddress2();

    public int read(OctoBuffer buffer, int mode) throws IOException;

    public int attach(InputSource source) throws IOException;

    public void close() throws IOException;

    public boolean bind(Address address) throws IOException;

    public boolean isConnected() throws IOException;
}
