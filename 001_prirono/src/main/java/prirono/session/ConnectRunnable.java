/*
 * Scheduled by ConnectorImpl.connect to carry out a connect request. It marks the connector
 * connected, clears the handler's launching flag, then connects the handler to the given host and
 * port.
 */
package prirono.session;

public class ConnectRunnable implements Runnable {
  
  final ConnectorImpl connector;
  private final String host;
  private final int port;
 
  @Override
  public void run() {
    // only the first connect request is acted upon
    if (!ConnectorImpl.isConnected(connector)) {
      ConnectorImpl.setConnected(connector, true);
      ConnectionHandler.setLaunching(ConnectorImpl.getHub(connector), false);
      ConnectionHandler.doConnect(ConnectorImpl.getHub(connector), host, port);
    }
  }

  ConnectRunnable(ConnectorImpl connectorImpl, String host, int port) {
    connector = connectorImpl;
    this.host = host;
    this.port = port;
  }
}
