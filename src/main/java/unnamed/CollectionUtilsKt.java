/*
 * Copies a Sequence's items, in iteration order, into a collection. toMutableList copies them into
 * a new ArrayList, and toList wraps that list with ListUtils.readOnly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public abstract class CollectionUtilsKt extends CollectionUtilsBase {
  /**
   * Returns destination itself, with the items appended after anything it already held; duplicates
   * stay unless destination rejects them.
   */
  public static final Collection copyTo(Sequence _this, Collection destination) {
    Intrinsics.checkNotNullParameter(_this, "<this>");
    Intrinsics.checkNotNullParameter(destination, "destination");
    Iterator iterator = _this.iterator();
    while (iterator.hasNext()) {
    	Object item = iterator.next();
      destination.add(item);
    }
    return destination;
  }

  public static List toList(Sequence _this) {
    Intrinsics.checkNotNullParameter(_this, "<this>");
    // The whole sequence is consumed before wrapping, so an endless sequence never returns here.
    return ListUtils.readOnly(toMutableList(_this));
  }

  public static final List toMutableList(Sequence _this) {
    Intrinsics.checkNotNullParameter(_this, "<this>");
    return (List) copyTo(_this, (Collection) (new ArrayList()));
  }
}
