/*
 * Runnable that calls removeListener with null on the connection it was given.
 */
package prirono;

public class ClearReadHandlerTask implements Runnable {

    final OperationReadHttpHeaders connection;

    @Override
    public void run() {
        connection.removeListener((SourceListener) null);
    }

    ClearReadHandlerTask(OperationReadHttpHeaders connection) {
        super();
        this.connection = connection;
    }
}
