/*
 * Checks three collection types. OrderedHashMap keeps its keys ordered by value, ObjectHashMap
 * keeps lookups after many puts and a removal, and RingList and NodeList report their front
 * element through first() as peekFirst does.
 */
package prirono.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CollectionsTest {
    @Test
    public void collectionsKeepOrderAndLookups() {
        // Keys ordered by their values, as the task context keeps its timed tasks.
        OrderedHashMap due = new OrderedHashMap(Comparisons.longComparator);
        due.put("c", Long.valueOf(30));
        due.put("a", Long.valueOf(10));
        due.put("b", Long.valueOf(20));
        // Putting c again with 5 moves it ahead of a (10), so removeFirst returns c.
        due.put("c", Long.valueOf(5));
        assertEquals(Long.valueOf(20), due.get("b"));
        assertEquals("c", due.removeFirst());
        assertEquals(Long.valueOf(10), due.remove("a"));
        // A pooled entry is reused for the next key and keeps key and value apart.
        due.put("d", Long.valueOf(1));
        assertEquals("d", due.first());
        assertEquals(Long.valueOf(1), due.get("d"));
        assertEquals(2, due.size());

        ObjectHashMap map = new ObjectHashMap();
        // 100 distinct keys go in; after removing k7, 99 remain and k42 is still found.
        for (int i = 0; i < 100; i++) map.put("k" + i, Integer.valueOf(i));
        map.remove("k7");
        assertEquals(99, map.size());
        assertEquals(Integer.valueOf(42), map.get("k42"));
        assertNull(map.get("k7"));

        // Capacity 2, yet b, c and a go in, a is polled, and d is added, leaving [b, c, d]: c sits
        // at index 1 and d at index 2.
        RingList list = new RingList(2);
        list.add("b");
        list.add("c");
        list.addFirst("a");
        assertEquals("a", list.pollFirst());
        list.add("d");
        assertEquals("c", list.getAt(1));
        assertEquals(2, list.indexOf("d"));
    }

    @Test
    public void ringListFirstIsTheFrontElement() {
        RingList list = new RingList(2);
        list.add("a");
        list.add("b");
        // The third add goes past the initial capacity of 2; the front must still be "a".
        list.add("c");
        assertEquals(list.peekFirst(), list.first());
        assertEquals("a", list.first());
    }

    @Test
    public void nodeListFirstIsTheFrontElement() {
        NodeList list = new NodeList();
        list.add("a");
        list.add("b");
        assertEquals(list.peekFirst(), list.first());
        assertEquals("a", list.first());
    }
}
