package prirono;

import prirono.io.CharBuilder;

public interface CharTransform {
  /**
   * Shared instance, created once when the interface is initialized.
   */
  public static CharTransform IDENTITY= new IdentityTransform();
  /**
   * Computed once at interface initialization from StringProbe.check().
   */
  static boolean SUPPORTED= StringProbe.check();

  /**
   * Transform the given builder.
   * 
   * @param builder
   *            the input.
   * @return the transformed builder.
   */
  public CharBuilder transform(CharBuilder builder);

}
