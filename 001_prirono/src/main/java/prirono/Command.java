/*
 * Single-method action run through execute, with no arguments and no result.
 */
package prirono;

public interface Command
{
    void execute();
}
