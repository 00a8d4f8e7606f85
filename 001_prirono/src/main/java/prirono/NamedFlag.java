package prirono;

/** {@link AbstractFlag} that carries a target and a name for its string form. */
public class NamedFlag extends AbstractFlag {
  private final Object target;
  private final String name;

  NamedFlag(final Object target, final String name){
    this.target= target;
    this.name= name;
  }

  /** Format the target followed by the flag's name. */
  @Override
  public String toString() {
    // The target must be non-null.
    return target.toString()+" "+name;
  }
}
