package prirono;

/**
 * The default {@link PolicyHolder}.
 */
public class DefaultPolicy implements PolicyHolder {
	DefaultPolicy() {}
}
