/*
 * Listener with a start hook and an event hook that receives a ReasonSource.
 */
package prirono;

public interface EventListener2 {
    public abstract void onStart();

    public abstract void onEvent(ReasonSource reasonsource);
}
