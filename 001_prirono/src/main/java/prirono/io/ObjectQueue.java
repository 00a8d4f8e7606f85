package prirono.io;

/**
   A queue of objects with access at both ends.
 */

public interface ObjectQueue
{
    Object    peekHead();

    Object  peekTail();

    int     size();

    void    setCapacity(int newsize);

    boolean   contains(Object object);

    Object    replaceHead(Object object);

    void      offerHead(Object object);

    void      offer(Object object);
}
