/*
 * Timeout action that logs giving up on a FIN and completes the socket with the FIN error result.
 */
package prirono;

public class SocketCloser implements Runnable
{
	private final ListeningSocket socket;
	@Override
	public void run()
	{
		EngineLog.logInfo("CarefulSocketCloser gives up waiting for FIN on " + socket, 12, "socksys");
		socket.onResult(CarefulSocketCloser.getFinError());
	}
	SocketCloser(ListeningSocket socket)
	{
		this.socket = socket;
	}
}
