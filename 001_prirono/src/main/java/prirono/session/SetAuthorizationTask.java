/*
 * Queued task that logs the call and passes the stored username and password to the owner's core,
 * so the credentials are applied when the task runs, not when it is built.
 */
package prirono.session;

public class SetAuthorizationTask implements Runnable
{
   final StreamController owner;

   @Override
   public void run()
   {
      StreamController.getCore(this.owner).logMessage("setAuthorization called", 15, "stmplw");
      StreamController.getCore(this.owner).setAuthorization(this.username, this.password);
   }

   SetAuthorizationTask(StreamController paramStreamController, String paramString1, String paramString2)
   {
      this.owner = paramStreamController;
      this.username = paramString1;
      this.password = paramString2;
   }

   private final String username;
   private final String password;
}
