/*
 * Implements Connector for a ConnectionHandler. The connect call is not carried out directly but
 * scheduled through the handler component's scheduleMT as a ConnectRunnable, which reads and sets
 * the connected flag through the static accessors.
 */
package prirono.session;

import prirono.osa2.listeners.Connector;

public class ConnectorImpl implements Connector 
{
  final ConnectionHandler hub;
  /**
   * Starts false and is set to true by the first ConnectRunnable that runs.
   */
  private boolean connected;
  
  ConnectorImpl(ConnectionHandler handler) {
    hub = handler;
    connected = false;
  }
  
  @Override
  public void connect(String host, int port) {
    hub.component.scheduleMT(new ConnectRunnable(this, host, port));
  }
  
  static ConnectionHandler getHub(ConnectorImpl o) {
    return o.hub;
  }
  
  static void setConnected(ConnectorImpl o, boolean v) {
    o.connected = v;
  }

  static boolean isConnected(ConnectorImpl o) {
    return o.connected;
  }
}
