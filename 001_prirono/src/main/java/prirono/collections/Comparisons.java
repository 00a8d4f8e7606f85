/*
 * Provides shared Ordering instances and static case-insensitive string and long comparisons. The
 * long comparator delegates to compareLongs.
 */
package prirono.collections;

public final class Comparisons {
	public final static Ordering longComparator = new LongComparator();
	public final static Ordering stringComparator = new StringComparator();
	public static final Ordering nullSafeComparator = new IgnoreCaseStringComparator();
	
	public final static int compareIgnoreCase(String s1, String s2) {
		// Identical references compare equal, including two nulls. A lone null sorts before any
		// string.
		if(s1==s2)
			return 0;
		if(s1==null)
			return -1;
		if(s2==null)
			return 1;
		
		// Characters are compared up to the shorter length, and then the shorter string sorts
		// first. For example, "ab" against "ABC" matches on two characters and returns 2-3 = -1.
		int sLen = Math.min(s1.length(), s2.length());
		char c1, c2;
		for(int i=0; i<sLen; i++) {
			c1 = s1.charAt(i);
			c2 = s2.charAt(i); 
			if(c1==c2 || Character.toLowerCase(c1) == Character.toLowerCase(c2))
				continue;
			
			c1 = Character.toUpperCase(c1);
			c2 = Character.toUpperCase(c2);
			if(c1!=c2)
				return c1-c2;
		}
		
		return s1.length()-s2.length();
	}
	
	public static int compareLongs(long l1, long l2) {
		if(l1<l2)
			return -1;
		if(l1>l2)
			return 1;
		return 0;
	}

}
