/*
 * Wraps one SelectionKey and attaches itself to it at construction. advance sets the key's
 * interest set from internal flags, getPendingCount reports the key's ready set as internal flags,
 * and trigger cancels the key. Once the key is cancelled, advance does nothing and getPendingCount
 * reports zero.
 */
package prirono;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

/**
 * Operation backed by an NIO {@link java.nio.channels.SelectionKey}; translates between the internal operation flags
 * and the NIO operation bits.
 */
final public class SelectionKeyOperation extends AbstractOperation {
  private final SelectionKey key;

  /**
   * Internal bit 1 maps to accept, 2 to connect, 4 to read and 8 to write. For example, 12 becomes
   * OP_READ|OP_WRITE.
   */
  final static int toNioOps(int value) {
    int op= (value&1)!=0 ? SelectionKey.OP_ACCEPT : 0;
    if ((value&4)!=0) op|= SelectionKey.OP_READ;
    if ((value&8)!=0) op|= SelectionKey.OP_WRITE;
    if ((value&2)!=0) op|= SelectionKey.OP_CONNECT;
    return op;
  }

  @Override
  final public void advance(int interestOps) {
    try {
      key.interestOps(toNioOps(interestOps));
    } catch (NullPointerException nullPointerException) {
      EngineLog.logInfo("Caught NullPointerException!!! "+nullPointerException, 15, "NIOSelKey");
    } catch (CancelledKeyException failed) {
    }
  }

  @Override
  final public int getPendingCount() {
    int ops= 0;
    try {
      ops= toFlags(key.readyOps());
    } catch (CancelledKeyException failed) {
    }
    return ops;
  }

  /**
   * Inverse of toNioOps, so toFlags(toNioOps(x)) returns x for any x from 0 to 15.
   */
  static int toFlags(int value) {
    int op= (value&SelectionKey.OP_ACCEPT)!=0 ? 1 : 0;
    if ((value&SelectionKey.OP_READ)!=0) op|= 4;
    if ((value&SelectionKey.OP_WRITE)!=0) op|= 8;
    if ((value&SelectionKey.OP_CONNECT)!=0) op|= 2;
    return op;
  }

  @Override
  final public void trigger() {
    key.cancel();
  }

  public SelectionKeyOperation(ConnectionHandle handle, PositionedSource blocked, SelectionKey key) {
    super(handle, blocked);
    this.key= key;
    // Attaching makes the operation retrievable from the key through attachment(), and replaces
    // any previous attachment.
    key.attach(this);
  }
}
