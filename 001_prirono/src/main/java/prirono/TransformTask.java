package prirono;

import prirono.io.FrameEncoder;

/**
 * Encodes the payload with the client's key and stores the result as the
 * session state of the owner.
 */
public class TransformTask implements Task
{
	final AndroidSdkApp owner;
	private final byte[] payload;
	TransformTask(AndroidSdkApp owner, byte[] payload)
	{
		this.owner = owner;
		this.payload = payload;
	}
	@Override
	public void run()
	{
		// The payload is encoded with the client's key at the time the task runs, not when it was
		// created.
		AndroidSdkApp.setSessionState(owner, FrameEncoder.encodeFrame(payload, AndroidSdkApp.clientOf(owner).getTime()));
	}
}
