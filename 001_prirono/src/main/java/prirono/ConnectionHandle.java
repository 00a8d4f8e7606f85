/*
 * Connection handle that can be set active and open, reports its address, opens an operation for a
 * positioned request, and connects to an address.
 */
package prirono;

import java.io.IOException;

public abstract interface ConnectionHandle extends Action
{

  public abstract void setActive(boolean active);

  public abstract Address getAddress();

  public abstract AbstractOperation openWith(PositionedSource request);

  @Override
  public abstract void trigger();

  public abstract void setOpen(boolean open);

  public abstract void connectTo(Address address)
    throws IOException;
}
