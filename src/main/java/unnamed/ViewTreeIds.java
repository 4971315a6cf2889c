/*
 * Holds a single int constant, for code to reference by name.
 */
package unnamed;

public abstract class ViewTreeIds {

  public static final int view_tree_on_back_pressed_dispatcher_owner = 2131231538;
}
