/*
 * Base row type; its viewType is passed to PopQuizAdapter's click listener.
 */
package unnamed;

public class PopQuizItem {
    public int viewType;
}
