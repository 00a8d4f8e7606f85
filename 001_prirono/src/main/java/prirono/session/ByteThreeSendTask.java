/*
 * Runnable that, when run, sets status byte 3 on the octolink of the held StreamPlayer.
 */
package prirono.session;

public class ByteThreeSendTask implements Runnable {
  
  final StreamPlayer player;

  @Override
  public void run() {
    StreamPlayer.getOctolink(player).setStatus((byte) 3);
  }

  ByteThreeSendTask(StreamPlayer streamPlayer) {
    player = streamPlayer;
  }
}
