/*
 * Creates a session on a new TaskContext derived from the default context. It starts that context
 * with the session before returning the session to the caller.
 */
package prirono.platform.android.dalvik;

import prirono.TaskContext;
import prirono.ContextFactory;
import prirono.platform.android.Logger;

public final class DalvikSessionFactory {
	public final static DalvikSession create(String path, Runnable onReady, NetworkMonitor listener, Logger logger){
		final TaskContext context=TaskContext.create(ContextFactory.getDefaultContext(),"dser",128);
		DalvikSessionImpl res = new DalvikSessionImpl(context, path, onReady, listener, logger);
		
		context.startWith(res);
		
		return res;
	}
}
