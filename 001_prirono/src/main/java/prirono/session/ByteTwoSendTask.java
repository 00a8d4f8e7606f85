/*
 * Runnable that, when run, sets status byte 2 on the octolink of the held StreamPlayer.
 */
package prirono.session;

public class ByteTwoSendTask implements Runnable {
   
  final StreamPlayer player;
  
  @Override
  public void run() {
    StreamPlayer.getOctolink(player).setStatus((byte) 2);
  }

  ByteTwoSendTask(StreamPlayer streamPlayer) {
    player = streamPlayer;
  }
}
