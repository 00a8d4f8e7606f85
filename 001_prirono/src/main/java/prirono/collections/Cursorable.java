package prirono.collections;

/**
 * KeyIterator with removal. EMPTY is the shared cursor used for empty collections.
 */
public interface Cursorable  extends  KeyIterator{

    public static final Cursor EMPTY = EmptyIterator.INSTANCE;
    
   

    /**
     * Takes out the current iterator element, note that this corresponds of
     * calling a next before (except for the fresh iterator). The iterable can
     * return null without being finished.
     */
    Object takeCurrent();

}
