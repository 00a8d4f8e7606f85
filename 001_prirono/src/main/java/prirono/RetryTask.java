/*
 * Retries a connection: does nothing if the task is closed, reports code 40001 while its current
 * handler is still open, else runs the connect again.
 */
package prirono;

public class RetryTask implements Runnable
{
    final ConnectionTask handler;

    RetryTask(ConnectionTask handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        if (handler.isClosed())
        {
        }
        else if (!ConnectionTask.getCurrentHandler(handler)
                .isClosed()) ConnectionTask.handleCode(handler, 40001);
        else
        {
            ConnectionTask.runConnect(handler);
        }
    }
}
