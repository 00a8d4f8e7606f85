/*
 * Immutable pair of a local Address and a destination HostPort, printed as [from] ==> [to].
 */
package prirono;

public final class Route
{

  private final Address from;
  private final HostPort to;

  public Route(Address from, HostPort to)
  {
    this.from = from;
    this.to = to;
  }

  public Address getFrom()
  {
    return from;
  }

  @Override
  public String toString()
  {
    return "[" + from + "] ==> [" + to + "]";
  }

  public HostPort getTo()
  {
    return to;
  }
}
