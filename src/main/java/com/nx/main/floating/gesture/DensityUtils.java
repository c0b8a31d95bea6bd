/*
 * Converts dp to pixels using the display density snapped up to 1, 1.5, 2 or 3, with densities
 * above 3 used unchanged, and rounds the result to nearest.
 */
package com.nx.main.floating.gesture;

import android.content.Context;

public class DensityUtils {

	public static int dipToPx(Context context, float dp) {
		return (int) (dp * getScaledDensity(context) + 0.5f);
	}

	private static float getScaledDensity(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		density = snapDensity(density);
		return density;
	}

	/**
	 * Example: a density of 2.75 snaps to 3, so 3 dp gives 3 * 3 + 0.5 = 9.5, which truncates to
	 * 9.
	 */
	private static float snapDensity(float density) {
		if (density <= 1f) {
			density = 1f;
		} else if (density <= 1.5) {
			density = 1.5f;
		} else if (density <= 2) {
			density = 2f;
		} else if (density <= 3) {
			density = 3f;
		}
		return density;
	}

}
