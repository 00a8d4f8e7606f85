/*
 * A runnable tying a task queue to a ShutdownCoordinator; it equals any other event for the same
 * pair, so duplicates collapse in collections. Its first run while the coordinator has no child
 * task list reports the child shutdown to the task. If the task is then not busy, it also
 * registers itself as a preventor, and a later run removes that preventor. While a child task list
 * exists, the event adds itself to that list instead.
 */
package prirono;

public final class ShutdownEvent implements Runnable {
    boolean shutdownRequested;
    boolean retryLater;
    final ShutdownCoordinator manager;
    final TaskQueue task;
    final int hash;

    @Override
    public int hashCode() {
        return this.hash;
    }

    public ShutdownEvent(ShutdownCoordinator manager, TaskQueue task) {
        this.manager = manager;
        this.task = task;
        // Built from the identity hashes of the same two objects that equals compares, so equal
        // events always share a hash.
        this.hash = System.identityHashCode(task) - System.identityHashCode(manager);
    }

    @Override
    public boolean equals(Object rhs) {
        boolean result = false;
        if (rhs instanceof ShutdownEvent) {
            ShutdownEvent other = (ShutdownEvent) rhs;
            if ((this.task == other.task) &&
                    (getManager() == other.getManager())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void run() {
        if (this.shutdownRequested) {
            if (!this.task.isBusy())
                Assert.checkSoft(false, "prirono.syncexec2.shutdown.EvtShutdown.java(EvtShutdown.java:191)");
            if (this.retryLater) {
                this.manager.removePreventor((Object) this);
            }
        } else if (ShutdownCoordinator.getChildTasks(this.manager) != null) {
            if (!this.task.isBusy())
                Assert.checkSoft(false, "prirono.syncexec2.shutdown.EvtShutdown.java(EvtShutdown.java:197)");
            ShutdownCoordinator.getChildTasks(this.manager).accepts(this);
        } else {
            this.shutdownRequested = true;

            this.task.onResult(this.manager.getChildShutdown());
            if (!this.task.isBusy()) {
                this.retryLater = this.manager.addPreventor((Object) this);
            }
        }
    }

    private ShutdownCoordinator getManager() {
        return this.manager;
    }
}
