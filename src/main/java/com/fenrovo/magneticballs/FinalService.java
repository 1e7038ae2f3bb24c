package com.fenrovo.magneticballs;

import com.fenrovo.glwallpaper.GLWallpaperEngine;
import com.fenrovo.glwallpaper.GLWallpaperService;

/**
 * The wallpaper service that the manifest names: each of its engines draws a FinalEngine.
 */
public class FinalService extends GLWallpaperService {
	@Override
	public GLWallpaperEngine newWallpaperEngine() {
		return new FinalEngine();
	}
}
