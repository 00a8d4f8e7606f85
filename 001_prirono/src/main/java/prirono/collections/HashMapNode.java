/*
 * A chain node in ObjectHashMap's bucket table: key and hash never change, while value and next
 * are volatile so replacing a value or relinking the chain is visible to other threads. toString
 * prints key->value.
 */
package prirono.collections;

import prirono.io.CharBuilder;

public final class HashMapNode
{
    final Object key;
    final int hash;
    volatile Object value;
    volatile HashMapNode next;

    HashMapNode(Object key, int hash, Object value, HashMapNode next)
    {
        this.key = key;
        this.hash = hash;
        this.value = value;
        this.next = next;
    }

    @Override
    public String toString()
    {
        CharBuilder sb = new CharBuilder(60);
        sb.appendObject(this.key).appendString("->").appendObject(this.value);
        return sb.toString();
    }
}
