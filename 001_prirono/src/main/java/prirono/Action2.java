package prirono;

/**
 * Action with no arguments.
 */
public interface Action2 {
    void perform();
}
