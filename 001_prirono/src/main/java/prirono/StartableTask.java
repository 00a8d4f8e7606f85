/*
 * Combines TaskQueue and Startable, redeclaring start() with no arguments.
 */
package prirono;

public interface StartableTask extends TaskQueue, Startable {
    @Override
    void start();
}
