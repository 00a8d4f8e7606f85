package prirono.io;

import prirono.collections.RingList;

/** Runnables queued at priority levels; level 0 is served first. */
public final class PriorityQueues {
    private final RingList[] levels;

    public PriorityQueues(int levelCount) {
        // The level count is fixed here; addAt with a level outside 0..levelCount-1 throws
        // ArrayIndexOutOfBoundsException.
        levels = new RingList[levelCount];
        for (int i = 0; i < levelCount; i++) levels[i] = new RingList(0);
    }

    public void addAt(int level, Runnable task) {
        levels[level].add(task);
    }

    public void addAtLevel(int level, Runnable task) {
        addAt(level, task);
    }

    /** Removes and returns the first runnable of the highest non-empty level, or null. */
    public Runnable first() {
        for (RingList level : levels) {
            // A later level is served only while every earlier level is empty, so a busy level 0
            // holds back the rest.
            if (!level.isEmpty()) return (Runnable) level.pollFirst();
        }
        return null;
    }

    public boolean isEmpty() {
        for (RingList level : levels) {
            if (!level.isEmpty()) return false;
        }
        return true;
    }
}
