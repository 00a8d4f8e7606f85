package prirono;

/** Wraps onResult in a final method, onFinish.
 */
public abstract class AbstractShutdownTask implements StreamCallback
{
    /** Called after the async operation has finished. This method always calls
     * onResult with ChildShutdown.STOP.
     */
    @Override
    public final void onFinish()
    {
        // Final, so subclasses cannot change the result passed on.
        onResult(ChildShutdown.STOP);
    }
}
