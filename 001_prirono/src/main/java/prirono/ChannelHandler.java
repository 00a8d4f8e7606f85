/*
 * Declares no members of its own and only extends Persistable.
 */
package prirono;

public interface ChannelHandler extends Persistable {

}
