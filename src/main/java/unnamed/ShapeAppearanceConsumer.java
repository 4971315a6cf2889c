package unnamed;

/**
 * Interface for objects to which a new shape appearance can be applied.
 */
public interface ShapeAppearanceConsumer {

  /**
   * Called to apply a new shape appearance to an object.
   *
   * @param shapeAppearanceModel the new shape appearance
   */
  void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
