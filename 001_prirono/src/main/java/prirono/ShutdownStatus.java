package prirono;

/**
 * The status of a component: its status code, the payload that explains it and its text.
 */
public interface ShutdownStatus {
    /**
     * The code that isValid compares with 40001.
     */
    int getId();

    Object getPayload();

    String getStatusText();

    /** True when the code is the OK shutdown code 40001. */
    boolean isValid();

    /** True when the component has stopped or is shutting down. */
    boolean isClosed();

    /** True while the component runs. */
    boolean isOpen();
}
