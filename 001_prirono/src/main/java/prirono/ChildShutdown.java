/*
 * A shutdown reason that carries one value, with two shared instances for plain stops.
 * DetailedFailure instances nest one reason inside another, and getRootValue walks that chain down
 * to the innermost plain value. The factories add detail to a reason: the class of a component, or
 * the text "(null)" when there is none, and optionally a label.
 */
package prirono;

public class ChildShutdown implements ShutdownReason {
    public static final ChildShutdown STOP = new ChildShutdown("Stop called");
    public static final ChildShutdown SHUTDOWN_STOP = new ChildShutdown("SHUTDOWN_STOP_CALLED");
    final Object value;

    /**
     * Returns the unwrapped root value, not the raw field, so callers see through any
     * DetailedFailure nesting.
     */
    final Object getValue() {
        return getRootValue();
    }

    ChildShutdown withValue(Object context) {
        return new ChildShutdown(context);
    }

    public final ChildShutdown withContext(StreamCallback component) {
        return create(component, this);
    }

    public final ChildShutdown withLabel(String label, StreamCallback action) {
        return new DetailedFailure(label, describe(action), this);
    }

    /**
     * Uses the component's class rather than the instance, so the detail names the kind of
     * callback only.
     */
    private static Object describe(StreamCallback c) {
        return c == null ? "(null)" : c.getClass();
    }

    public ChildShutdown(String o) {
        this((Object) o);
    }

    ChildShutdown(Object o) {
        this.value = o;
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    @Override
    public final int getCode() {
        // Final, so every instance, DetailedFailure ones included, reports this same code.
        return 40004;
    }

    final Object getRootValue() {
        Object v = this.value;
        // Follows value links for as long as the value is itself a DetailedFailure, so the first
        // value of another type is returned.
        while (v instanceof DetailedFailure) {
            v = ((DetailedFailure) v).value;
        }
        return v;
    }

    public static ChildShutdown create(StreamCallback c, Object obj) {
        return new DetailedFailure(null, describe(c), obj);
    }

    /**
     * The same object is passed both as the detail and as the wrapped value.
     */
    public static final ChildShutdown wrap(Object obj) {
        return new DetailedFailure(null, obj, obj);
    }

    @Override
    public final Object getPayload() {
        // The reason is its own payload, so whoever reads a finished source's payload gets this
        // object back.
        return this;
    }
}
