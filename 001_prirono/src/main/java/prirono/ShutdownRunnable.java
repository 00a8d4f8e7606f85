/*
 * Task that, when run, hands its wrapped Runnable to the owner context's scheduleMT instead of
 * running it directly.
 */
package prirono;

public class ShutdownRunnable implements Task {

    final TaskContext owner;

    private final Runnable task;
    
       ShutdownRunnable(final TaskContext owner, final Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
    	owner.scheduleMT(task);
	}

}
