/*
 * Resolves the destination of each route in one DnsLookup child and keeps success and fail
 * counters, which package code reaches through the static accessors. onStart builds the query
 * array in route order, then launchSimple starts the lookup and runs onDone when it completes.
 */
package prirono;

import prirono.io.IntCounter;

/**
 * Looks up the destinations of a set of routes with a single DnsLookup and
 * keeps success and failure counts.
 */
public final class BatchOperation extends ManagedOperation
{
	private DnsLookup lookup;
	private final IntCounter successCount = new IntCounter(0);
	private final IntCounter failCount    = new IntCounter(0);
	private final Runnable onDone = new ListenPortOpener(this);
	private Route[] tasks;
	public int getSuccessCount()
	{
		return successCount.get();
	}
	@Override
	protected void onStart()
	{
		Object[] queries = new Object[tasks.length];
		for (int i = 0; i < tasks.length; ++i)
			queries[i] = tasks[i].getTo();
		// Kept in a field before launching so that lookupOf can hand the running lookup to other
		// code.
		lookup = new DnsLookup(getContext(), queries);
		launchSimple(lookup, onDone);
	}
	public BatchOperation(TaskContext scheduler, Route[] tasks)
	{
		super(scheduler);
		this.tasks = tasks;
	}
	public void reset()
	{
		// Only the counters restart from zero; tasks and the lookup stay as they are.
		failCount.getAndSet(0);
		successCount.getAndSet(0);
	}
	public int getFailCount()
	{
		return failCount.get();
	}
	static IntCounter successCountOf(BatchOperation m)
	{
		return m.successCount;
	}
	static Route[] tasksOf(BatchOperation m)
	{
		return m.tasks;
	}
	static boolean addChild(BatchOperation m, TaskQueue child)
	{
		return m.addChild(child);
	}
	static DnsLookup lookupOf(BatchOperation m)
	{
		return m.lookup;
	}
	static IntCounter failCountOf(BatchOperation m)
	{
		return m.failCount;
	}
}
