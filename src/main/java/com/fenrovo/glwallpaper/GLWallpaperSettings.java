package com.fenrovo.glwallpaper;

import android.content.Context;

import com.fenrovo.opengl.OpenGLSettings;

/**
 * Settings of a GL wallpaper. unlockSettings opens the full version's settings; this build has
 * no way to set it.
 */
public class GLWallpaperSettings extends OpenGLSettings {
	public boolean unlockSettings = false;

	public GLWallpaperSettings(Context context) {
		super(context);
	}
}
