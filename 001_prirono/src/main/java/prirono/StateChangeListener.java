/*
 * Reacts to a StreamReader's state changes. A shutdown code is handed to the reader's code
 * handler. A new state other than 10000 re-attaches this listener to the reader's source and fires
 * readyCallback.
 */
package prirono;

public class StateChangeListener implements ChangeListener
{
    final StreamReader owner;

    @Override
    public void onStateChanged() {
        final int drain = this.owner.drain();
        if (StatusMessages.isShutdownCode(drain)) {
            StreamReader.handleCodeOf(this.owner, drain);
        }
        else if (drain != StreamReader.stateOf(this.owner)) {
            StreamReader.setStateOf(this.owner, drain);
            if (drain != 10000) {
                this.owner.attach(StreamReader.sourceOf(this.owner), this);
                if (this.owner.readyCallback != null) {
                    this.owner.readyCallback.run();
                }
            }
        }
    }

    StateChangeListener(final StreamReader owner) {
        super();
        this.owner = owner;
    }
}
