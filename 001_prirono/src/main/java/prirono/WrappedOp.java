package prirono;

/** 
 * An operation that also keeps a reference to an outer task context.
 */
public class WrappedOp extends ManagedOperation {
	final TaskContext outerSocket;

	WrappedOp(TaskContext outer, TaskContext context) {
		super(context);
		this.outerSocket = outer;
	}
}
