package prirono;

/**
 * Provides a {@link TaskContext}.
 */
public interface TaskContextProvider {

  /**
   * Single accessor for the context that tasks run in.
   */
  public abstract TaskContext context();

}
