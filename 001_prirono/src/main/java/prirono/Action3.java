package prirono;

public interface Action3
{
    /**
     * Runs the action with no arguments and no result.
     */
    void execute();
}
