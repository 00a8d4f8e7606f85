package prirono.io;

import prirono.EngineLog;
import prirono.OctoTask;
import prirono.Task;

/**
 * Thread body that waits for the given process to end and then runs the callback.
 */

public class ProcessClosure extends OctoTask
{
    private final Process process; private final Task onExit;

    @Override
    public void runCallback()
    {
        // An interrupted wait is logged and the callback still runs.
        try { process.waitFor(); }
        catch (InterruptedException ie) { EngineLog.log(ie, "Unexpected interrupted exception", 5, "Closure"); }
        onExit.run();
    }
        
    ProcessClosure(String name, Process process, Task onExit) { super(name); this.process = process; this.onExit = onExit; }
}
