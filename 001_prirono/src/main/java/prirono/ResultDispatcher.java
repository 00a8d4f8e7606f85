/*
 * Routes an operation's outcome to a target. A closed result reaches onEvent only when the target
 * is valid and an EventListener; otherwise nothing runs. A result that is not closed runs
 * onSuccess for a valid target and onFailure otherwise.
 */
package prirono;

public class ResultDispatcher implements Runnable
{

  final ManagedOperation result;
  private final StartableTask target;
  private final Runnable onSuccess;
  private final Runnable onFailure;

  ResultDispatcher(ManagedOperation result, StartableTask target, Runnable onSuccess, Runnable onFailure) {
    this.result = result;
    this.target = target;
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;
  }

  @Override
  public void run()
  {
    if (result.isClosed()) {
      if ((target.isValid()) && ((target instanceof EventListener)))
        ((EventListener)target).onEvent(ManagedOperation.resultOf(result));
    }
    else if (target.isValid())
      onSuccess.run();
    else
      onFailure.run();
  }
}
