package com.fenrovo.opengl;

import com.fenrovo.glwallpaper.GLWallpaperEngine;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something the engine ticks each frame: a position, the plane it draws with and its engine.
 */
public abstract class Sprite {
	public float x;
	public float y;
	public float z;
	public Plane plane;
	public GLWallpaperEngine engine;

	public void registerEngine(GLWallpaperEngine engine) {
		this.engine = engine;
	}

	public abstract void tick();

	public abstract void draw(GL10 gl);
}
