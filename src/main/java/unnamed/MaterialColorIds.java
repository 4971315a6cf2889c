/*
 * Holds one public static int constant; the class is abstract, so it cannot itself be
 * instantiated.
 */
package unnamed;

public abstract class MaterialColorIds {
  public static final int material_blue_500 = 2131034568;
}
