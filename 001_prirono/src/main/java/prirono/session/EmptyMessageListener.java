package prirono.session;

import prirono.MessageListener;

public class EmptyMessageListener implements MessageListener {

  final StreamPlayer player;
 
  /**
   * Every message is dropped; the player reference is stored but not read by this method.
   */
  @Override
  public void accept(String message) {
  }

  EmptyMessageListener(StreamPlayer streamPlayer) {
    player = streamPlayer;
  }
}
