package prirono;

/**
 * Simple buffer pool.
 * The number of buffers never decreases.
 */
public final class BufferPool
{
	private final int bufferSize;

	private final AbstractFlag lock = AbstractFlag.lockFor(this);
	private byte[][] buffers = new byte[1][];
	private boolean[] inUse = new boolean[1];

	public BufferPool()
	{
		this(65536);
	}
	public BufferPool(int bufferSize)
	{
		this.bufferSize = bufferSize;
		buffers[0] = new byte[bufferSize];
	}

	public byte[] acquire()
	{
		synchronized (lock)
		{
			// Buffer 0 is preallocated and handed out first; others are created only when needed.
			if (inUse[0])
			{
				/*
				 * the first buffer is taken, look for a free one among the others
				 */
				for (int i = 1; i < buffers.length; i++)
				{
					if (!inUse[i])
					{
						inUse[i] = true;
						if (buffers[i] == null)
						{
							buffers[i] = new byte[bufferSize];
						}
						return buffers[i];
					}
				}
				/*
				 * nothing available, so double the size of the buffer arrays
				 */
				final int i = buffers.length;
				EngineLog.logInfo("Expands buffer pool size from " + buffers.length + " to " + buffers.length*2, 15, "BufPool");
				final byte[][] b = new byte[buffers.length * 2][];
				// After doubling, every old slot is marked in use, which holds since all were
				// busy; the new half starts free.
				inUse = new boolean[inUse.length * 2];
				for (int j = 0; j < buffers.length; j++)
				{
					b[j] = buffers[j];
					inUse[j] = true;
				}
				buffers = b;
				// The first new slot is the one handed out: with 4 busy buffers the pool grows to
				// 8 and gives out slot 4.
				inUse[i] = true;
				return buffers[i] = new byte[bufferSize];
			}
			/*
			 * just give out the first buffer
			 */
			inUse[0] = true;
			return buffers[0];
		}
	}

	public void release(byte[] b)
	{
		synchronized (lock)
		{
			// Buffers are matched by identity; a buffer not from this pool fails the assertion.
			if (buffers[0] != b)
			{
				for (int i = 1; i < buffers.length; i++)
				{
					if (buffers[i] == b)
					{
						inUse[i] = false;
						return;
					}
				}
				Assert.check(false, "prirono.socket2.BufferPool.java(BufferPool.java:80)");
				return;
			}
			inUse[0] = false;
		}
	}
}
