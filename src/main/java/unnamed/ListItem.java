/*
 * Base of list entries. viewType is passed with a tapped item to the adapters' click listeners.
 */
package unnamed;

public class ListItem {
    public int viewType;
}
