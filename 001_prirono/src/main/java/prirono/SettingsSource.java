/*
 * Read access to a port and a host, plus hosts and long values by index.
 */
package prirono;

public abstract interface SettingsSource
{

  public abstract int getPort();

  public abstract String getHost();

  public abstract String getHostAt(int index);

  public abstract long getLongAt(int index);

  public abstract long getLongDefault(int index);
}
