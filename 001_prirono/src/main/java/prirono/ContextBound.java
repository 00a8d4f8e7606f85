package prirono;

/**
 * Runs in a task context.
 */
public interface ContextBound {
    TaskContext getContext();
}
