package prirono;

/**
 * A marker interface extending {@link TaskQueue}.
 *
 */
public interface ConnectionMarker extends TaskQueue {
}
