/*
 * Declares a Source that can also return its keys as a raw Set.
 */
package unnamed;

import java.util.Set;

public interface KeySetSource extends Source {

  Set keys();
}
