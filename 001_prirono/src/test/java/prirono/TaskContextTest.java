/*
 * Starts a TaskContext on its own thread and checks three things: tasks queued with scheduleNow
 * run in order on that thread, a 100 ms delayed task runs after them, and once a parent
 * ManagedOperation fails with 40001 its child is closed. All scheduling happens inside the context
 * through scheduleMT. The test thread waits on a latch that a runnable offered to the parent
 * counts down, and only then reads the shared list.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The single-thread executor and the operation/shutdown framework. */
public class TaskContextTest {
    /**
     * A concrete subclass that only exists so ManagedOperation can be instantiated.
     */
    static final class Op extends ManagedOperation {
        Op(TaskContext context) {
            super(context);
        }
    }

    /**
     * Written on the context thread and read by the test thread only after the latch is released.
     */
    private final List<Object> seen = new ArrayList<Object>();
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * Each task adds its label and then the thread that ran it, so the list alternates label and
     * thread.
     */
    private Runnable record(final Object what) {
        return new Runnable() {
            @Override
            public void run() {
                seen.add(what);
                seen.add(Thread.currentThread());
            }
        };
    }

    @Test
    public void tasksRunInOrderOnItsThreadTimersFireAndShutdownStopsTheChildren() throws Exception {
        final TaskContext context = TaskContext.create(ContextFactory.getDefaultContext(), "test", 0);
        context.startSelf();
        final Op parent = new Op(context);
        final Op child = new Op(context);
        // Queues to the context's thread, and the timer and both immediate tasks are then
        // scheduled from there.
        context.scheduleMT(new Runnable() {
            @Override
            public void run() {
                context.scheduleDelayed(100, new Runnable() {
                    @Override
                    public void run() {
                        seen.add("timer");
                        parent.start();
                        child.start();
                        parent.addChild(child);
                        parent.offer(done::countDown);
                        parent.fail(40001);
                    }
                });
                // Scheduled after the 100 ms timer, yet expected to run before it.
                context.scheduleNow(record("first"));
                context.scheduleNow(record("second"));
            }
        });
        // The latch is counted down by the runnable offered to the parent, and the 10 s limit
        // keeps the test from hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Index 1 holds the recording thread, so the expected list takes it from the list itself.
        assertEquals(Arrays.asList("first", seen.get(1), "second", seen.get(1), "timer"), seen);
        assertNotSame(Thread.currentThread(), seen.get(1));
        // The same thread ran both immediate tasks.
        assertSame(seen.get(1), seen.get(3));
        assertTrue(parent.isValid());
        assertEquals(40001, parent.getId());
        assertTrue(child.isClosed());
    }
}
