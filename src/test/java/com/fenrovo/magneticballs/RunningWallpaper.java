package com.fenrovo.magneticballs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenrovo.glwallpaper.GLWallpaperService;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

import gldevice.GLStandIn;

/**
 * FinalService's wallpaper, started as the system starts it, on a surface of the given size. GL
 * has no device here, so frames are drawn by calling the renderer with the GL stand-in.
 */
public class RunningWallpaper {
	public final GLStandIn device = new GLStandIn();
	public final GLWallpaperService.GLEngine engine;
	public final FinalEngine scene;

	public RunningWallpaper(int width, int height) {
		FinalService service = Robolectric.setupService(FinalService.class);
		engine = (GLWallpaperService.GLEngine)service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.onSurfaceCreated(device.gl, null);
		engine.onSurfaceChanged(device.gl, width, height);
		scene = (FinalEngine)engine.engine;
		frames(1);
	}

	/** Draws n frames, 17 ms apart. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(17, TimeUnit.MILLISECONDS);
			engine.onDrawFrame(device.gl);
		}
	}

	/** A touch event at x, y given as fractions of the surface from its top left. */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x * scene.width, y * scene.height, 0));
	}

	public int pointsDrawn() {
		return (Integer)device.last.get("glDrawArrays")[2];
	}
}
