package prirono;

import prirono.io.CharBuilder;

/**
 * Returns the same builder it gets, without copying it.
 */
public final class IdentityTransform implements CharTransform {
  @Override
  public CharBuilder transform(CharBuilder in) {
    return in;
  }
}
