package com.fenrovo.glwallpaper;

import android.content.Context;

/**
 * Base of a wallpaper's option tables, shared by its settings screen and its engine.
 */
public class GLWallpaperHelper {
	public GLWallpaperHelper(Context context) {
	}
}
