/*
 * Re-registers the owning state machine as a listener on its own scheduler when run, so it
 * receives that scheduler's events again.
 */
package prirono;

public class ChannelTask implements Runnable {
    final ConnectionStateMachine owner;

    @Override
    public void run() {
    	ConnectionStateMachine.getScheduler(owner).addListener(owner);
    }

    ChannelTask(ConnectionStateMachine machine) {
        owner = machine;
    }
}
