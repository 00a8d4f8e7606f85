/*
 * Orders Long objects numerically through Comparisons.compareLongs. Null sorts first and identical
 * references are equal.
 */
package prirono.collections;

public class LongComparator implements Ordering {
	@Override
	public int compare(Object o1, Object o2) {
		if(o1==o2) return 0;
		if(o1==null) return -1;
		if(o2==null) return 1;
		
		// Any non-null argument that is not a Long fails this cast.
		long l1 = ((Long) o1).longValue();
		long l2 = ((Long) o2).longValue();
		
		return Comparisons.compareLongs(l1, l2);
	}

	LongComparator() {
	}
}
