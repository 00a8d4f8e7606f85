/*
 * Public handle for a session: read its state, send a command or post a runnable to it.
 */
package prirono.platform.android.dalvik;

public interface DalvikSession {
	public int getState();

	public void sendCommand(final String arg);
	
	public void post(Runnable r);
}
