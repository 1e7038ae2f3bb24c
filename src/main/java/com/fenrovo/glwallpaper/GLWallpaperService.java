package com.fenrovo.glwallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A live wallpaper drawn by a GLWallpaperEngine. Each wallpaper engine renders through a
 * GLSurfaceView on the wallpaper's surface, and passes touches, gestures and offsets on.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/** The subclass's scene, made once for each wallpaper engine. */
	public abstract GLWallpaperEngine newWallpaperEngine();

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine implements GLSurfaceView.Renderer {
		public GLWallpaperEngine engine;
		public WallpaperSurfaceView view;
		public GestureDetector gestures;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			engine = newWallpaperEngine();
			engine.start(GLWallpaperService.this);
			view = new WallpaperSurfaceView();
			view.setRenderer(this);
			gestures = new GestureDetector(GLWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					engine.doubleTap(e.getX() / engine.width, e.getY() / engine.height);
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					engine.swipe(velocityX / engine.width, velocityY / engine.height);
					return true;
				}
			});
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				// What the settings screen saved meanwhile reaches the next frame.
				engine.settings.load();
				view.onResume();
			} else
				view.onPause();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			float x = event.getX() / engine.width;
			float y = event.getY() / engine.height;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				engine.touch(x, y);
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
				engine.down(x, y);
			// Last, so that a double tap's reset also covers what its second touch recoloured.
			gestures.onTouchEvent(event);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			engine.setOffset(xOffset, yOffset);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.onDestroy();
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			engine.init(gl);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			engine.setSize(gl, width, height);
		}

		public void onDrawFrame(GL10 gl) {
			engine.checkChangedSettings(gl);
			engine.tick();
			engine.draw(gl);
		}

		/** A GLSurfaceView on the wallpaper's surface instead of a window's. */
		public class WallpaperSurfaceView extends GLSurfaceView {
			public WallpaperSurfaceView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			public void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
