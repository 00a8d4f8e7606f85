/*
 * Holds an int in which -1 means unset, and reports whether a call changed it. updateValue(5) from
 * the starting 0 stores 5 and returns true; a repeat returns false.
 */
package prirono.session;

public final class IntChangeTracker
{
   boolean updateValue(int paramInt)
   {
      if ((paramInt != -1) && (paramInt != this.value))
      {
         this.value = paramInt;
         return true;
      }
      return false;
   }

   boolean clearValue()
   {
      if (this.value != -1)
      {
         this.value = -1;
         return true;
      }
      return false;
   }

   public IntChangeTracker(PlaySession paramPlaySession)
   {
      this.owner = paramPlaySession;
   }

   int value;

   final PlaySession owner;
}
