package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;

import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.LinearProgressIndicatorSpec;

/**
 * Indeterminate progress indicator drawable which extends {@link BaseProgressDrawable}, drawn
 * with the provided {@link DrawingDelegate} and animated by the provided {@link AnimatorDelegate}.
 */
public final class IndeterminateProgressDrawable extends BaseProgressDrawable {
  public DrawingDelegate drawingDelegate;
  public AnimatorDelegate animatorDelegate;
    public static IndeterminateProgressDrawable createCircularDrawable(
        Context context, CircularProgressIndicatorSpec spec) {
        return new IndeterminateProgressDrawable(
            context, spec, new CircularDrawingDelegate(spec), new CircularAnimatorDelegate(spec));
    }
  public static IndeterminateProgressDrawable createLinearDrawable(
      Context context, LinearProgressIndicatorSpec spec) {
    // A spec whose g is 0 gets the plain linear animator. Any other value gets the alternate
    // animator, which also needs the context.
    return new IndeterminateProgressDrawable(
        context,
        spec,
        new LinearDrawingDelegate(spec),
        spec.g == 0
            ? new LinearAnimatorDelegate(spec)
            : new LinearAlternateAnimatorDelegate(context, spec));
  }

  public IndeterminateProgressDrawable(
      Context context,
      IndicatorSpec spec,
      DrawingDelegate drawingDelegate,
      AnimatorDelegate animatorDelegate) {
    super(context, spec);
    // Each setter registers this drawable with its delegate, so both are bound before the first
    // draw or visibility change.
    setDrawingDelegate(drawingDelegate);
    setAnimatorDelegate(animatorDelegate);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect tempRect = new Rect();
    if (getBounds().isEmpty() || !isVisible() || !canvas.getClipBounds(tempRect)) {
      // Escape if bounds are empty, clip bounds are empty, or currently not visible.
      return;
    }

    // Save and restore bracket adjustCanvas so its transform does not leak into the caller's
    // canvas.
    canvas.save();
    drawingDelegate.adjustCanvas(canvas, getBounds(), getGrowFraction());

    // Draw the track first.
    drawingDelegate.fillTrack(canvas, paint);
    // Then draw the animating segments on the top.
    for (int i = 0; i < animatorDelegate.segmentColors.length; i++) {
        // segmentFractions holds a start and end pair for each color. Segment 1, for example, uses
        // entries 2 and 3, so the array must be at least twice as long as segmentColors.
        drawingDelegate.fillIndicator(
            canvas,
            paint,
            animatorDelegate.segmentFractions[i * 2],
            animatorDelegate.segmentFractions[i * 2 + 1],
            animatorDelegate.segmentColors[i]);
    }

    canvas.restore();
  }

  @Override
  public int getIntrinsicWidth() {
    return drawingDelegate.getPreferredWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return drawingDelegate.getPreferredHeight();
  }

  @Override
  public boolean setVisibleInternal(boolean visible, boolean restart, boolean animate) {
    boolean changed = super.setVisibleInternal(visible, restart, animate);

    // Cancel the animator right away while the drawable is not running.
    if (!isRunning()) {
      animatorDelegate.cancelAnimatorImmediately();
    }

    float animationScale =
        AnimatorDurationScale.get(context.getContentResolver());

    // Start the animation when the drawable becomes visible if asked to, or on API 22 and below
    // whenever the system wide animation scale is not 0.
    if (visible && (animate || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && animationScale > 0)) {
      animatorDelegate.startAnimator();
    }

    return changed;
  }

  /** Gets the animator delegate of this drawable. */
  public AnimatorDelegate getAnimatorDelegate() {
    return animatorDelegate;
  }

  /** Gets the drawing delegate of this drawable. */
  public DrawingDelegate getDrawingDelegate() {
    return drawingDelegate;
  }

  /** Sets the animator delegate for this drawable. */
  public void setAnimatorDelegate(AnimatorDelegate animatorDelegate) {
    this.animatorDelegate = animatorDelegate;
    // Registration runs on every set, so a delegate swapped in later is bound to this drawable
    // too.
    animatorDelegate.registerDrawable(this);
  }

  /** Sets the drawing delegate for this drawable. */
  public void setDrawingDelegate(DrawingDelegate drawingDelegate) {
    this.drawingDelegate = drawingDelegate;
    drawingDelegate.registerDrawable(this);
  }

}
