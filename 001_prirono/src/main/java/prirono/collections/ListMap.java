/*
 * Maps keys to values with two parallel ring lists, so the key at position i belongs to the value
 * at position i in the other list. Lookups scan the keys linearly and use the matching position to
 * read or remove from both lists together. Iteration goes through MapIterator, which reaches both
 * lists through the package accessors keysOf and valuesOf.
 */
package prirono.collections;

import prirono.io.AbstractTextAppender;
import prirono.io.CharBuilder;
import prirono.io.TextAppendable;

public final class ListMap implements MutableIndex,TextAppendable  {
	private final RingList keys;
   private final RingList values;



	public ListMap() {
		this(4);
	}
	
	public ListMap(final int capacity) {
        keys=new  RingList(capacity);
        values=new RingList(capacity);
     
	}
	
	@Override
    public void addAll(final ObjectMap other) {
		if ((other == null) || other.isEmpty()) {
			return;
		}
		putAllFrom(other.entryIterator());

	}
	
	@Override
	public boolean containsKey(final Object key) {
		return this.keys.containsKey(key);
	}
	

    @Override
    public int fillArray(final Object[] dest) {
        return this.keys.fillArray(dest);
    }


	@Override
	public Object first() {
		return this.keys.peekFirst();
	}

	
	@Override
    public Object get(final Object object) {
	    final int keyIndex=keys.indexOf(object);
	    // A missing key gives null, the same result as a key stored with a null value.
	    return  keyIndex<0? null:values.getAt(keyIndex);
		
	}
   @Override
	public AbstractTextAppender appendTo(final AbstractTextAppender builder) {
		builder.appendChar('{');
		for (int x=0;x<keys.size();x++) {
			if (x!=0) {
				builder.appendChar(',');
			}
			// Each entry prints as key=value with commas between entries, so keys a,b with values
			// 1,2 give {a=1,b=2}.
			builder.appendObject(keys.getAt(x)).appendChar('=').appendObject(values.getAt(x));
		}
		builder.appendChar('}');
		return builder;
		
	}

	@Override
	public KeyIterator iterator() {
		return getLastEntry();
	}

	@Override
    public Object[] toArray() {
        return this.keys.toArray();
    }
	
	@Override
    public EntryIterable getFirstEntry() {
		return new MapIterator(this);
	}

	/**
	 * Builds the same iterator as getFirstEntry, starting at position 0.
	 */
	@Override
    public EntryIterable getLastEntry() {
		return new MapIterator(this);
	}

    public void putAllFrom(final EntryIterator cursor) {
		while (cursor.hasNext()) {
		    final Object key = cursor.nextKey();
			// Key and value are appended in the same step, and currentValue reads the position
			// nextKey just moved to, so both lists stay aligned.
			this.keys.accepts(key);
			this.values.accepts(cursor.currentValue());
		}

	}

	@Override
    public Object put(final Object key, final Object value) {
        // Appends without looking for an existing key, so a key put twice is stored twice and get
        // or remove find its earliest copy; the result is always null.
        keys.accepts(key);
        values.accepts(value);
        return null;

    }
	   
	@Override
	public Object remove(final Object key) {
	    final int keyIndex=keys.indexOf(key);
	   final Object result=  keyIndex<0? null:values.removeAt(keyIndex);
	   if (keyIndex>=0) {
	       keys.removeAt(keyIndex);
	   }
	    return result;
	  
	}

	
	@Override
	public int size() {
		return this.keys.size();
	}
    @Override
	public String toString() {
       return appendTo(new CharBuilder(keys.size()*32)).toString();
    }

   

	@Override
    public EntryIterator entryIterator() {
		return getFirstEntry();
	}

    @Override
    public boolean isEmpty() {
        return keys.isEmpty();
    }


    @Override
    public EntryIterator entryIterable() {
       return getLastEntry();

    }

    static RingList keysOf(final ListMap map) {
        return map.keys;

    }

    static RingList valuesOf(final ListMap map) {
        return map.values;

    }


}
