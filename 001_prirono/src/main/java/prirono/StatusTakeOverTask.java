package prirono;

/**
 * Takes over the status of an event source, under the given name.
 */
final class StatusTakeOverTask implements Runnable {
    private final ComponentBase owner;
    private final String name;
    private final ShutdownStatus event;
    private final String tag;

    StatusTakeOverTask(ComponentBase owner, String name, ShutdownStatus event, String tag) {
        this.owner = owner;
        this.name = name;
        this.event = event;
        this.tag = tag;
    }

    @Override
    public void run() {
        // A null name gives the tag alone; otherwise they are joined, e.g. "a" and ".x" give
        // "a.x".
        owner.takeOverStatus(event, name == null ? tag : name + tag);
    }
}
