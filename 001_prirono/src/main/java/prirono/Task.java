/*
 * Marker interface: a Runnable that adds no methods.
 */
package prirono;

public abstract interface Task extends Runnable {

}
