/*
 * Wraps a task so that it runs only while the owning PlaySession has a pull session and that pull
 * session reports isOpen; otherwise run does nothing and the task is dropped.
 */
package prirono.session;

public class ConditionalRunTask implements Runnable
{
   final PlaySession owner;

   public void run()
   {
      // Only run while the owning pull session is still running.
      if (PlaySession.getPullSession(this.owner) == null)
         return;

      if (!PlaySession.getPullSession(this.owner).isOpen())
         return;

      this.task.run();
   }

   ConditionalRunTask(PlaySession paramPlaySession, Runnable paramRunnable)
   {
      this.owner = paramPlaySession;
      this.task = paramRunnable;
   }

   private final Runnable task;
}
