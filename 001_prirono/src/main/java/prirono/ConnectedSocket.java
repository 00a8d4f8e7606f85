/*
 * Declares no members and joins StreamCallback and ShutdownStatus into one type.
 */
package prirono;

public interface ConnectedSocket extends StreamCallback, ShutdownStatus {

}
