/*
 * Holds three int constants, named for card view dimensions, for code to reference by name.
 */
package unnamed;

public abstract class CardViewDimens {

  public static final int cardview_compat_inset_shadow = 2131099732;
  public static final int cardview_default_radius = 2131099734;
  public static final int cardview_default_elevation = 2131099733;
}
