/*
 * A callback with a single no-argument perform action.
 */
package prirono;

public interface SourceListener {
    void perform();
}
