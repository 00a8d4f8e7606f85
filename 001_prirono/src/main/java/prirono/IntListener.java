/*
 * Callback interface with one method that receives a single int value.
 */
package prirono;

public interface IntListener {
		
		public void accept(int value);
}
