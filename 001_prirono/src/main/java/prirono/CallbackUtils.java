/*
 * Static helpers that send a ChildShutdown result, or a finish call, to each callback in a
 * collection, casting each element to StreamCallback.
 */
package prirono;

import prirono.collections.KeyIterator;
import prirono.collections.RunnableIterable;

final public class CallbackUtils {


  public static void stopAll(RunnableIterable callbacks) {
    notifyEach(callbacks, ChildShutdown.STOP);
  }

  static public void notifyEach(RunnableIterable callbacks, ChildShutdown arg) {
    final KeyIterator iterator= callbacks.iterator();
    
    while (iterator.hasNext()) {
      ((StreamCallback) iterator.nextKey()).onResult(arg);
    }
  }

  /**
   * Each element receives onFinish with no argument. An element that is not a StreamCallback makes
   * the cast throw ClassCastException.
   */
  static public void finishEach(Object [] sink, ChildShutdown arg) {
    for( int i=0; i<sink.length; i++ )
      ((StreamCallback) sink[i]).onFinish();
  }

  static public void stopEach(Object [] sink) {
    finishEach(sink, ChildShutdown.STOP);
  }
}
