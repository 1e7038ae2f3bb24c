package com.kaleghis.game;

import android.graphics.Color;

public class Util {
	/**
	 * Moves each ARGB channel of from toward to by fraction, rounded. For example, red 100 toward
	 * 200 by .5 gives 150.
	 */
	public static int colorTransition(int from, int to, float fraction) {
		return Color.argb(channel(Color.alpha(from), Color.alpha(to), fraction), channel(Color.red(from), Color.red(to), fraction),
				channel(Color.green(from), Color.green(to), fraction), channel(Color.blue(from), Color.blue(to), fraction));
	}

	private static int channel(int from, int to, float fraction) {
		return from + Math.round((to - from) * fraction);
	}
}
