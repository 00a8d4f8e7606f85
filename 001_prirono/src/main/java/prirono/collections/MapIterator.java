/*
 * Walks a ListMap entry by entry through its parallel key and value lists, and can remove the
 * current entry from both. The fresh flag means index already points at the next entry to hand
 * out, as at the start and right after takeCurrent.
 */
package prirono.collections;

import java.util.NoSuchElementException;

public final class MapIterator implements EntryIterable {
  
final ListMap map;
    private int index;
    private boolean fresh;
    private Object lastKey;
    private Object lastValue;
    public MapIterator(final ListMap map_) {
	    map=map_;
	    index=0;
	    fresh=true;
	   
	}

    
    private void advance() {
        if (!hasNext()){
            throw new NoSuchElementException();
        }
       if (fresh) {
           fresh=false;
           lastValue=null;
           lastKey=null;
       }
       else {
           index++;
       } 
    }
    
    @Override
    public Object currentValue() {
        
        return  fresh?lastValue:ListMap.valuesOf(map).getAt(index);
       
    }

    @Override
    public boolean hasNext() {
       
        if (fresh) {
            return index>=ListMap.keysOf(map).size()?false:true;
        }
        return index+1 >=ListMap.keysOf(map).size()?false:true;
    }

    public Object key() {
        return  fresh?lastKey:ListMap.keysOf(map).getAt(index);
    }

    @Override
    public Object nextKey() {
        advance();
        return key();
    }

    
    @Override
    public Object nextValue()  {
    	advance();
        return currentValue();
    }

    @Override
    public Object takeCurrent() {
      // While fresh, the last removed value is returned again. After a removal the entry that slid
      // into index is handed out next without incrementing: for a,b,c, nextKey gives a,
      // takeCurrent removes it, and nextKey then gives b at index 0.
      if (fresh) {
          return lastValue;
      }
      fresh = true;
      lastKey=ListMap.keysOf(map).removeAt(index);
      lastValue= ListMap.valuesOf(map).removeAt(index);
      return lastValue;
    }
    
    @Override
    public int total() {
        return ListMap.keysOf(map).size();
    }

}
