/*
 * Builds ripple colors and ripple drawables for touch feedback. createColorStateList maps a
 * caller's ripple colors onto a fixed, ordered list of view states. It reads each color through
 * getColorForState, which doubles the alpha via getRippleColor when USE_FRAMEWORK_RIPPLE is true.
 * createRippleDrawable delegates to RippleDrawableFactory, which makes an inset oval ripple
 * colored from the theme's colorControlHighlight. sanitizeRippleDrawableColor and
 * isEnabledAndInteractive are standalone checks on a color list and on a state array.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;

public abstract class RippleUtils {
	/**
	 * Each array is a state set; a ColorStateList entry matches only when the view has every
	 * listed state.
	 */
	public static final int[] PRESSED_STATE = new int[] {android.R.attr.state_pressed};
	public static final int[] HOVERED_FOCUSED_STATE =
			new int[] {android.R.attr.state_hovered, android.R.attr.state_focused};
	public static final int[] FOCUSED_STATE = new int[] {android.R.attr.state_focused};
	public static final int[] HOVERED_STATE = new int[] {android.R.attr.state_hovered};
	public static final int[] SELECTED_PRESSED_STATE =
			new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};
	public static final int[] SELECTED_HOVERED_FOCUSED_STATE =
			new int[] {
					android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused
			};
	public static final int[] SELECTED_FOCUSED_STATE =
			new int[] {android.R.attr.state_selected, android.R.attr.state_focused};
	public static final int[] SELECTED_HOVERED_STATE =
			new int[] {android.R.attr.state_selected, android.R.attr.state_hovered};
	public static final int[] SELECTED_STATE = new int[] {android.R.attr.state_selected};
	public static final int[] ENABLED_PRESSED_STATE =
			new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

	public static final String LOG_TAG = RippleUtils.class.getSimpleName();

	/**
	 * Fixed at class load: true on API 21 and above, where RippleDrawable exists.
	 */
	public static final boolean USE_FRAMEWORK_RIPPLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	public static ColorStateList createColorStateList(ColorStateList rippleColor) {
		// ColorStateList uses the first entry whose states all match, so specific entries must
		// precede broad ones. Here, selected views take the selected-and-pressed color, focused
		// views take the focus color, and every other state takes the pressed color.
		if (USE_FRAMEWORK_RIPPLE) {
			int[][] stateList = new int[3][];
			int[] colorList = new int[3];

			int i = 0;
			stateList[i] = SELECTED_STATE;
			colorList[i] = getColorForState(rippleColor, SELECTED_PRESSED_STATE);
			i++;

			stateList[i] = FOCUSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			// StateSet.NOTHING matches any state, so this last entry is the fallback.
			stateList[i] = StateSet.NOTHING;
			colorList[i] = getColorForState(rippleColor, PRESSED_STATE);

			return new ColorStateList(stateList, colorList);
		} else {
			// Ten entries ordered from most to least specific: a selected view that is also
			// pressed matches index 0 before it reaches the plain SELECTED entry at index 4.
			int[][] stateList = new int[10][];
			int[] colorList = new int[10];

			int i = 0;
			stateList[i] = SELECTED_PRESSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = SELECTED_HOVERED_FOCUSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = SELECTED_FOCUSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = SELECTED_HOVERED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = SELECTED_STATE;
			// A view that is selected but not pressed, hovered or focused gets no overlay.
			colorList[i] = Color.TRANSPARENT;
			i++;

			stateList[i] = PRESSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = HOVERED_FOCUSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = FOCUSED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = HOVERED_STATE;
			colorList[i] = getColorForState(rippleColor, stateList[i]);
			i++;

			stateList[i] = StateSet.NOTHING;
			// Unmatched states, such as an idle view, get no overlay.
			colorList[i] = Color.TRANSPARENT;

			return new ColorStateList(stateList, colorList);
		}
	}

	
	public static Drawable createRippleDrawable(Context context, int cornerSize) {
		return RippleDrawableFactory.create(context, cornerSize);
	}

	public abstract static class RippleDrawableFactory {

		public static Drawable create(Context context, int cornerSize) {
			return createRipple(context, cornerSize);
		}

		private static Drawable createRipple(Context context, int cornerSize) {
			// The mask bounds where the ripple draws; a solid white fill makes the whole oval
			// count.
			GradientDrawable radiusMask = new GradientDrawable();
			radiusMask.setColor(Color.WHITE);
			radiusMask.setShape(GradientDrawable.OVAL);

			// Each side is inset by cornerSize pixels: 48-pixel bounds with cornerSize 4 leave a
			// 40-pixel oval.
			InsetDrawable finalMask =
					new InsetDrawable(radiusMask, cornerSize, cornerSize, cornerSize, cornerSize);

			// Falls back to transparent when the theme gives no colorControlHighlight; the null
			// content means only the ripple is drawn.
			return new RippleDrawable(
					MaterialColors.getColorStateList(context, ThemeAttrs.colorControlHighlight, ColorStateList.valueOf(Color.TRANSPARENT)),
					null,
					finalMask);
		}
	}

	// Doubles the alpha, capped at 255
	public static int getRippleColor(int rippleColor) {
		// Example: alpha 64 becomes 128, and alpha 200 becomes 255; the RGB channels stay
		// unchanged.
		return ColorUtils.setAlphaComponent(
				rippleColor, Math.min(Color.alpha(rippleColor) * 2, 255));
	}

	/**
	 * A null list yields 0, fully transparent, which stays 0 after doubling. Otherwise, an
	 * unmatched state falls back to the list's default color.
	 */
	public static int getColorForState(ColorStateList colorStateList, int[] state) {
		int defaultColor =
				colorStateList != null ? colorStateList.getColorForState(state, colorStateList.getDefaultColor()) : 0;

		return USE_FRAMEWORK_RIPPLE ? getRippleColor(defaultColor) : defaultColor;
	}

	/**
	 * Returns the given ripple color, or a transparent one if it is null. On API levels 22-27 a
	 * warning is logged when the default color is transparent but the pressed color is not.
	 */
	public static ColorStateList sanitizeRippleDrawableColor(ColorStateList rippleColor) {
		if (rippleColor != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
					&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
				// Only alpha channels are compared, so a default color with zero alpha triggers
				// the warning whatever its RGB values.
				if (Color.alpha(rippleColor.getDefaultColor()) == Color.TRANSPARENT
						&& Color.alpha(rippleColor.getColorForState(ENABLED_PRESSED_STATE, Color.TRANSPARENT))
						!= Color.TRANSPARENT) {
					Log.w(
							LOG_TAG,
							"Use a non-transparent color for the default color as it will be used to finish"
									+ " ripple animations.");
				}
			}
		} else {
			rippleColor = ColorStateList.valueOf(Color.TRANSPARENT);
		}
		return rippleColor;
	}

	/** Checks if the given states include the enabled state and a focused, pressed or hovered state. */
	public static boolean isEnabledAndInteractive(int[] states) {
		// The order of states does not matter, and an empty array returns false.
		boolean enabledStateFound = false;
		boolean interactiveStateFound = false;

		for (int state : states) {
			if (state == android.R.attr.state_enabled) {
				enabledStateFound = true;
			} else if (state == android.R.attr.state_focused
					|| state == android.R.attr.state_pressed
					|| state == android.R.attr.state_hovered) {
				interactiveStateFound = true;
			}
		}

		return enabledStateFound && interactiveStateFound;
	}
}
