/*
 * Pairs three Priority values with the int codes 0, 1 and 2: the static block fills b, then copies
 * each pair inverted into a, and both lookups throw on a missing entry.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

public abstract class PriorityMapping {

  public static SparseArray a = new SparseArray();

  public static HashMap b;

  static {
    b = new HashMap();
    b.put(Priority.DEFAULT, 0);
    b.put(Priority.VERY_LOW, 1);
    b.put(Priority.HIGHEST, 2);
    for (Priority priority : (Set<Priority>) b.keySet()) {
      a.append((Integer) b.get(priority), priority);
    }
  }

  /**
   * A priority that was never put into b, or null, throws instead of getting a default code.
   */
  public static int a(Priority priority) {
    Integer integer = (Integer) b.get(priority);
    if (integer != null) {
      return integer;
    }
    throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
  }

  /**
   * Example: 2 returns HIGHEST, while 3 or -1 finds no entry in a and throws.
   */
  public static Priority b(int i) {
    Priority priority = (Priority) a.get(i);
    if (priority != null) {
      return priority;
    }
    throw new IllegalArgumentException("Unknown Priority for value " + i);
  }
}
