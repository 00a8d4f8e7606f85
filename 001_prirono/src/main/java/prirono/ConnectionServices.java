package prirono;

/**
 * The clock of an engine instance.
 */
public interface ConnectionServices {
    long getTimeMillis();
}
