package com.fenrovo.glwallpaper;

import android.content.Context;
import android.opengl.GLU;
import android.os.SystemClock;

import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Sprite;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scene of a GL wallpaper: its sprites, the perspective view they are seen in and the time
 * factor they move by. GLWallpaperService drives it: init, setSize, then each frame
 * checkChangedSettings, tick and draw; touches come in as fractions 0..1 of the surface from its
 * top left.
 */
public class GLWallpaperEngine {
	/** Vertical field of view in degrees. */
	public static final float FOVY = 45;
	/** Touches and frames come from different threads, so iteration works on a snapshot. */
	public List<Sprite> sprites = new CopyOnWriteArrayList<Sprite>();
	public Random rand = new Random();
	public Context context;
	public OpenGLSettings settings;
	public GLWallpaperHelper helper;
	/** Time factor: 1 when a frame took 1/60 s. */
	public float tf = 1;
	public long lastTick;
	public float farZ = 100;
	public boolean initialized;
	public boolean benchmark;
	public float realOffsetX;
	public float realOffsetY;
	public int width;
	public int height;
	public float aspect;
	public boolean orientationChanged;

	public void start(Context context) {
		this.context = context;
		settings.load();
	}

	public void registerSettings(OpenGLSettings settings) {
		this.settings = settings;
	}

	public void registerHelper(GLWallpaperHelper helper) {
		this.helper = helper;
	}

	public void init(GL10 gl) {
	}

	public void setSize(GL10 gl, int width, int height) {
		float newAspect = (float)width / height;
		orientationChanged = newAspect != aspect;
		this.width = width;
		this.height = height;
		aspect = newAspect;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, FOVY, aspect, .1f, farZ);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void tick() {
		long now = SystemClock.uptimeMillis();
		tf = lastTick == 0 ? 1 : (now - lastTick) / (1000f / 60);
		lastTick = now;
		for (Sprite sprite : sprites)
			sprite.tick();
	}

	public void draw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void checkChangedSettings(GL10 gl) {
	}

	public void touch(float x, float y) {
	}

	public void swipe(float x, float y) {
	}

	public void down(float x, float y) {
	}

	public void setOffset(float x, float y) {
	}

	public void doubleTap(float x, float y) {
	}

	public boolean isVisible(Sprite sprite) {
		return isVisible(sprite.x, sprite.y, sprite.z, 0, 0);
	}

	/**
	 * Whether a w by h rectangle centred on x, y at depth z overlaps the view. At depth d the view
	 * reaches d*tan(FOVY/2) up and down and aspect times that left and right.
	 */
	public boolean isVisible(float x, float y, float z, float w, float h) {
		float halfHeight = -z * (float)Math.tan(Math.toRadians(FOVY / 2));
		return z < 0 && -z < farZ && Math.abs(x) - w / 2 <= halfHeight * aspect && Math.abs(y) - h / 2 <= halfHeight;
	}

	public void removeSprites(Class<?> type) {
		for (Sprite sprite : sprites)
			if (type.isInstance(sprite))
				sprites.remove(sprite);
	}
}
