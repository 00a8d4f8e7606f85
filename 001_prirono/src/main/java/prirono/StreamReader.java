package prirono;

import prirono.io.InputSource;

/**
 * Reads from a StreamChannel into an InputSource until the channel has nothing
 * more to deliver or the source is full.
 */
public final class StreamReader extends ChannelOperation
{
	private int   fullCode  = 40001;
	private final StreamChannel source;
	private boolean autoStart;
	private final InputSource buffer;
	private final ChangeListener callback = new StateChangeListener(this);
	private long bytesRead;
	public Runnable readyCallback;
	public final void setEnabled(boolean enabled)
	{
		// When disabled, a full source pauses the reader (10006) instead of completing with 40001.
		fullCode = enabled ? 40001 : 10006;
		resume();
	}
	@Override
    protected final void proceed()
	{
		// A shutdown code ends the reader; any other code becomes the state, and 10000 waits for
		// the channel to be ready again.
		int err = drain();
		if (StatusMessages.isShutdownCode(err))
		{
			handleCode(err);
		}
		else
		{
			setState(err);
			if (state == 10000)
				awaitReady(source, callback);
		}
	}
	/**
	 * Returns 10000 when the channel has nothing more to read, otherwise the
	 * code configured for a full source.
	 */
	public int drain()
	{
		// A read of zero or less means the channel has nothing more; bytesRead counts only
		// positive reads.
		while (!buffer.isFull())
		{
			int readCount = source.write(buffer);
			if (readCount <= 0)
				return 10000;
			bytesRead += readCount;
		}
		return fullCode;
	}
	public StreamReader(StreamChannel source, InputSource buffer)
	{
		this(source, buffer, false);
	}
	public StreamReader(StreamChannel source, InputSource buffer, boolean autoStart)
	{
		super(source.getContext());
		this.source = source;
		this.buffer = buffer;
		watch(source);
		this.autoStart = autoStart;
		if (autoStart)
			attach(source);
	}
	private void handleCode(int code)
	{
		// a clean finish of an auto-started reader also closes its source
		if (code == 40001 && autoStart)
		{
			source.flush();
			unwatch(source);
			detach(source);
			CarefulSocketCloser.closeQuietly(source);
		}
		complete(code);
	}
	public final void resume()
	{
		// Only a paused reader proceeds; calls in other states are ignored.
		if (state == 10006) // paused
			proceed();
	}
	static int setStateOf(StreamReader r, int code)
	{
		return r.setState(code);
	}
	static StreamChannel sourceOf(StreamReader r)
	{
		return r.source;
	}
	static void handleCodeOf(StreamReader r, int code)
	{
		r.handleCode(code);
	}
	static int stateOf(StreamReader r)
	{
		return r.state;
	}
	public final long getBytesRead()
	{
		return bytesRead;
	}
}
