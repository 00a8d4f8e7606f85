package prirono;

/**
 * Takes over the status of an event source, under the given name.
 */
final class ShutdownTask2 implements Runnable {
    private final ComponentBase owner;
    private final String name;
    private final ShutdownStatus event;
    private final String tag;

    ShutdownTask2(ComponentBase owner, String name, ShutdownStatus event, String tag) {
        this.owner = owner;
        this.name = name;
        this.event = event;
        this.tag = tag;
    }

    @Override
    public void run() {
        owner.takeOverStatus(event, name == null ? tag : name + tag);
    }
}
