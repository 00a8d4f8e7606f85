/*
 * Sends a character buffer through a transform, with a reason source and a timestamp.
 */
package prirono;

import prirono.io.CharBuilder;

public abstract interface PacketWriter
{

  public abstract void send(CharTransform transform, CharBuilder buffer, ReasonSource source, long timestamp);
}
