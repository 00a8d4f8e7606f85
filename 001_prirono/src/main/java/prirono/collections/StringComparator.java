/*
 * Orders any two objects by the natural order of their String.valueOf text, with null sorting
 * first.
 */
package prirono.collections;

public class StringComparator implements Ordering {
	@Override
	public int compare(Object o1, Object o2) {
		if(o1==o2) return 0;
		if(o1==null) return -1;
		if(o2==null) return 1;
		
		String s1 = String.valueOf(o1);
		String s2 = String.valueOf(o2);
		
		return s1.compareTo(s2);
	}

	StringComparator() {
	}
}
