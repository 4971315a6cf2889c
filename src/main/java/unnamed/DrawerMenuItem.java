/*
 * Plain holder for a drawer row's type and title, filled in by the code that builds the menu list.
 */
package unnamed;

/**
 * One row of the drawer menu. Type 1 is an entry that opens a screen.
 */
public class DrawerMenuItem {
    public int type;
    public String title;
}
