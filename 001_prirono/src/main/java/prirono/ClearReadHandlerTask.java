package prirono;

public class ClearReadHandlerTask implements Runnable {

    final ReadLoop connection;

    @Override
    public void run() {
        // Clears whatever read handler is set.
        connection.setReadHandler((Action2) null);
    }

    ClearReadHandlerTask(ReadLoop connection) {
        super();
        this.connection = connection;
    }
}
