/*
 * Holds the wallpaper's own settings on top of those of GLWallpaperSettings and moves them to and
 * from SharedPreferences. loadCustom reads each field under a string key, with a default for when
 * the key is absent. saveCustom writes the same fields under the same keys, so a key renamed in
 * one method must be renamed in the other, or the stored value falls back to its default on the
 * next load. Both methods call the superclass first, so its settings are handled in the same pass.
 */
package com.fenrovo.magneticballs;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.glwallpaper.GLWallpaperSettings;

public class FinalSettings extends GLWallpaperSettings {
	public FinalSettings(Context context) {
		super(context);
	}
	public int particle;
	public int gridDistance;
	public int pointDistance;
	public int pointSize;
	public int liftSpeed;
	public int gravity;
	public int bounce;
	public int floatTime;
	public int liftNeighbors;
	public int ballColor;
	public int bgColor;
	public int colorScheme;
	public boolean changeColors;
	public boolean colorBleed;
	public String bgPath;
	public boolean reverseLift;

	@Override
	public void loadCustom(SharedPreferences prefs) {
		super.loadCustom(prefs);
		particle = prefs.getInt("particle", 0);
		gridDistance = prefs.getInt("grid_distance", 41);
		pointDistance = prefs.getInt("point_distance", 15);
		pointSize = prefs.getInt("point_size", 100);
		liftSpeed = prefs.getInt("lift_speed", 24);
		gravity = prefs.getInt("gravity", 6);
		bounce = prefs.getInt("bounce", 0);
		floatTime = prefs.getInt("float_time", 100);
		liftNeighbors = prefs.getInt("lift_neighbors", 5);
		// Colors are packed ARGB ints. Both defaults have alpha 0xff, so they are opaque, and the
		// background default is black.
		ballColor = prefs.getInt("ball_color_new", 0xff6644FF);
		bgColor = prefs.getInt("bg_color", 0xff000000);
		colorScheme = prefs.getInt("color_scheme", 4);
		changeColors = prefs.getBoolean("change_colors", true);
		colorBleed = prefs.getBoolean("color_bleed", true);
		reverseLift = prefs.getBoolean("reverse_lift", false);
		// An empty string is the default. GLActivity also resets the path to empty whenever a ball
		// color is picked.
		bgPath = prefs.getString("bg_path", "");
	}

	@Override
	public void saveCustom(SharedPreferences.Editor editor) {
		super.saveCustom(editor);
		editor.putInt("particle", particle);
		editor.putInt("grid_distance", gridDistance);
		editor.putInt("point_distance", pointDistance);
		editor.putInt("point_size", pointSize);
		editor.putInt("lift_speed", liftSpeed);
		editor.putInt("gravity", gravity);
		editor.putInt("bounce", bounce);
		editor.putInt("float_time", floatTime);
		editor.putInt("lift_neighbors", liftNeighbors);
		editor.putInt("ball_color_new", ballColor);
		editor.putInt("bg_color", bgColor);
		editor.putInt("color_scheme", colorScheme);
		editor.putBoolean("change_colors", changeColors);
		editor.putBoolean("color_bleed", colorBleed);
		editor.putBoolean("reverse_lift", reverseLift);
		editor.putString("bg_path", bgPath);
	}
}
