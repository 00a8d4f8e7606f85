package prirono.collections;

/**
 * Node of the circular doubly linked {@link NodeList}.
 */
public final class Node {

    Node next;

    Object value;

    Node previous;

    public Node(final Object key) {
        value = key;
    }

}
