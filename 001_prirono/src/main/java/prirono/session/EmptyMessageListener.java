/*
 * StringSink whose accept ignores each message, so anything sent to it is dropped.
 */
package prirono.session;

import prirono.StringSink;

public class EmptyMessageListener implements StringSink {

  final StreamPlayer player;
 
  @Override
  public void accept(String message) {
  }

  EmptyMessageListener(StreamPlayer streamPlayer) {
    player = streamPlayer;
  }
}
