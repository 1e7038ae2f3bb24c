package com.fenrovo.magneticballs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.util.Arrays;
import java.util.Random;

import gldevice.GLStandIn;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	RunningWallpaper wallpaper = new RunningWallpaper(480, 800);
	FinalEngine scene = wallpaper.scene;

	int recoloured() {
		int count = 0;
		for (Sprite sprite : scene.sprites)
			count += ((FinalEngine.Ball)sprite).destColor != scene.ballColor ? 1 : 0;
		return count;
	}

	void assertGridFillsView() {
		assertEquals((2 * scene.maxRow + 1) * (2 * scene.maxCol + 1), scene.spriteCount());
		assertEquals(scene.spriteCount(), wallpaper.pointsDrawn());
		// At the grid's depth, one cell measures gridCellSize*gridZ. The outermost ball must be
		// visible, and one more step out in x or in y must not be.
		float gap = scene.gridCellSize * scene.gridZ;
		assertTrue(scene.isVisible(gap * scene.maxCol, gap * scene.maxRow, -scene.gridZ, 0, 0));
		assertFalse(scene.isVisible(gap * (scene.maxCol + 1), 0, -scene.gridZ, 0, 0));
		assertFalse(scene.isVisible(0, gap * (scene.maxRow + 1), -scene.gridZ, 0, 0));
	}

	@Test
	public void showsTheBallGridInPortraitAndLandscape() {
		assertGridFillsView();
		assertTrue(scene.maxRow > scene.maxCol);
		assertEquals(scene.points.texture.textureId, wallpaper.device.last.get("glBindTexture")[1]);
		assertEquals(scene.ballColor, scene.middle.color);

		// Swapping width and height turns the surface to landscape, and the grid must then rebuild
		// with more columns than rows.
		wallpaper.engine.onSurfaceChanged(wallpaper.device.gl, 800, 480);
		wallpaper.frames(1);
		assertGridFillsView();
		assertTrue(scene.maxCol > scene.maxRow);
	}

	@Test
	public void aFrameDrawsFromTheBuffersItFilledWhileAnotherThreadChangesTheCount() throws Exception {
		final Thread fewerBalls = new Thread() {
			public void run() {
				scene.points.setParticleCount(1);
			}
		};
		GLStandIn device = new GLStandIn() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("glFrontFace"))
					try {
						fewerBalls.start();
						// join(200) waits at most 200 ms, so the frame goes on even if the other
						// thread is held up.
						fewerBalls.join(200);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				return super.invoke(proxy, method, args);
			}
		};
		wallpaper.engine.onDrawFrame(device.gl);
		fewerBalls.join();
		int count = (Integer)device.last.get("glDrawArrays")[2];
		assertEquals(scene.spriteCount(), count);
		assertTrue(((Buffer)device.last.get("glVertexPointer")[3]).capacity() >= 3 * count);
	}

	@Test
	public void touchLiftsAndRecoloursThenBallsHoverFallAndBounce() {
		scene.s.liftSpeed = 100;
		scene.s.bounce = 50;
		wallpaper.frames(1);
		wallpaper.touch(MotionEvent.ACTION_DOWN, .5f, .5f);
		FinalEngine.Ball ball = scene.middle;
		assertTrue(Arrays.toString(scene.touchColors).contains("" + ball.color));
		assertEquals(ball.color, ball.destColor);
		assertTrue(recoloured() > 1);
		assertTrue(ball.zDir > 0 && ball.n.zDir > 0 && ball.nw.zDir > 0);

		float rest = ball.zOrig;
		float top = rest;
		int hovering = 0;
		int longestHover = 0;
		int bounces = 0;
		// Over 1500 frames this tracks the highest z, the longest run of frames in which z stayed
		// unchanged above rest, and each time the ball left rest after being at it.
		for (int frame = 0; frame < 1500; frame++) {
			float z = ball.z;
			wallpaper.frames(1);
			top = Math.max(top, ball.z);
			hovering = ball.z == z && z > rest ? hovering + 1 : 0;
			longestHover = Math.max(longestHover, hovering);
			bounces += z == rest && ball.z > rest ? 1 : 0;
		}
		assertTrue(top > rest + .5f);
		// The float time of 100 is 5000 ms at each peak: about 294 frames of 17 ms.
		assertEquals(294, longestHover, 2);
		assertTrue(bounces >= 2);
		// After all of this, the ball must be back exactly at zOrig with no speed left.
		assertEquals(rest, ball.z, 0);
		assertEquals(0, ball.zDir, 0);
	}

	/**
	 * Lifts the centre ball in a fresh wallpaper and checks that it moved in or out as reverseLift
	 * says. It then returns how much zDir changed over one more frame.
	 */
	float speedChange(boolean reverseLift) {
		RunningWallpaper wallpaper = new RunningWallpaper(480, 800);
		wallpaper.scene.s.reverseLift = reverseLift;
		wallpaper.touch(MotionEvent.ACTION_DOWN, .5f, .5f);
		wallpaper.frames(1);
		FinalEngine.Ball ball = wallpaper.scene.middle;
		assertEquals(reverseLift, ball.z < ball.zOrig);
		float before = ball.zDir;
		wallpaper.frames(1);
		return ball.zDir - before;
	}

	@Test
	public void reverseLiftPushesBallsAwayAndTheyReturnAsFastAsLiftedOnesFall() {
		float fall = speedChange(false);
		assertTrue(fall < 0);
		// Reverse lift must change the speed by the same amount in the opposite direction, to
		// within 1e-7.
		assertEquals(-fall, speedChange(true), 1e-7);
	}

	@Test
	public void colourBleedBlendsNeighboursOnlyWhenOn() {
		// Seeding rand makes every use of it in the scene repeat from run to run.
		scene.rand = new Random(3);
		scene.s.colorBleed = false;
		wallpaper.touch(MotionEvent.ACTION_DOWN, .5f, .5f);
		int touched = recoloured();
		wallpaper.frames(100);
		assertEquals(touched, recoloured());

		scene.s.colorBleed = true;
		wallpaper.frames(100);
		assertTrue(recoloured() > touched);
	}

	@Test
	public void doubleTapSetsEveryBallBackToTheBallColour() {
		// Down and up, then down again at the same point six frames (102 ms) later, make a double
		// tap. Afterwards every ball must have both its colour and its target back at ballColor.
		wallpaper.touch(MotionEvent.ACTION_DOWN, .2f, .2f);
		wallpaper.touch(MotionEvent.ACTION_UP, .2f, .2f);
		wallpaper.frames(6);
		wallpaper.touch(MotionEvent.ACTION_DOWN, .2f, .2f);
		for (Sprite sprite : scene.sprites) {
			assertEquals(scene.ballColor, ((FinalEngine.Ball)sprite).color);
			assertEquals(scene.ballColor, ((FinalEngine.Ball)sprite).destColor);
		}
	}

	@Test
	public void savedSettingsReachTheWallpaperWhenItShowsAgain() {
		FinalSettings saved = new FinalSettings(RuntimeEnvironment.getApplication());
		saved.load();
		saved.gridDistance = 80;
		saved.pointSize = 50;
		saved.particle = 3;
		saved.bgColor = 0xff3366cc;
		saved.colorScheme = 2;
		saved.gravity = 70;
		saved.save();
		int texture = scene.points.texture.textureId;
		// Hiding the wallpaper and showing it again reloads the settings that were saved
		// meanwhile.
		wallpaper.engine.onVisibilityChanged(false);
		wallpaper.engine.onVisibilityChanged(true);
		wallpaper.frames(1);

		// gridDistance 80 is expected to put the grid at 4 + 0.8*15 = 16 deep. The clear colour
		// 0xff3366cc is expected as 0x33/255 = .2, 0x66/255 = .4, 0xcc/255 = .8 and alpha 1.
		assertEquals(4 + .8f * 15, scene.gridZ, 1e-5);
		assertEquals(-scene.gridZ, scene.middle.z, 1e-5);
		assertGridFillsView();
		assertEquals(135, scene.points.maxSize, 1e-4);
		assertEquals(3, scene.particle);
		assertTrue(scene.points.texture.textureId != texture);
		assertArrayEquals(new Object[] {.2f, .4f, .8f, 1f}, wallpaper.device.last.get("glClearColor"));
		assertArrayEquals(new int[] {FinalHelper.GRAYSCALE}, scene.touchColors);
		assertEquals(70, scene.gravity);
	}

	@Test
	public void gridLinksReachEveryBallAndEndAtTheEdges() {
		for (int row = -scene.maxRow; row <= scene.maxRow; row++)
			for (int col = -scene.maxCol; col <= scene.maxCol; col++) {
				// Each position must map to the ball with that row and column, and each east and
				// northeast link must point back through west and southwest.
				FinalEngine.Ball ball = scene.getByMatrix(row, col);
				assertEquals(row, ball.row);
				assertEquals(col, ball.col);
				assertSame(ball, ball.e == null ? ball : ball.e.w);
				assertSame(ball, ball.ne == null ? ball : ball.ne.sw);
			}
		// The top right ball has no neighbour to the north or east, and any position outside the
		// grid gives null.
		FinalEngine.Ball corner = scene.getByMatrix(scene.maxRow, scene.maxCol);
		assertTrue(corner.n == null && corner.ne == null && corner.e == null && corner.se == null && corner.nw == null);
		assertNull(scene.getByMatrix(0, scene.maxCol + 1));
	}

	@Test
	public void findClosestMapsTheSurfaceFromItsTopLeft() {
		assertSame(scene.middle, scene.findClosest(.5f, .5f));
		// Rows grow upward, so the surface's top left (0,0) maps to row maxRow and column -maxCol,
		// and (1,1) maps to the bottom right. An x of 1.5 lies off the surface and gives null.
		assertSame(scene.getByMatrix(scene.maxRow, -scene.maxCol), scene.findClosest(0, 0));
		assertSame(scene.getByMatrix(-scene.maxRow, scene.maxCol), scene.findClosest(1, 1));
		assertNull(scene.findClosest(1.5f, .5f));
	}

	@Test
	public void liftWeakensWithEachStepAndKeepsTheStrongest() {
		FinalEngine.Ball ball = scene.middle;
		// A lift of .6 gets .1 weaker with each step out: .6 on the ball, .5 one column east, .1
		// five columns east and nothing at six. A later, weaker lift of .3 leaves the .6 in place.
		ball.lift(scene.liftSteps, .6f);
		assertEquals(.6f, ball.zDir, 1e-6);
		assertEquals(.5f, ball.e.zDir, 1e-6);
		assertEquals(.1f, scene.getByMatrix(0, 5).zDir, 1e-6);
		assertEquals(0, scene.getByMatrix(0, 6).zDir, 0);
		ball.lift(scene.liftSteps, .3f);
		assertEquals(.6f, ball.zDir, 1e-6);

		// With reverseLift on, the same lift comes out negative.
		scene.s.reverseLift = true;
		FinalEngine.Ball other = scene.getByMatrix(-scene.maxRow, 0);
		other.lift(scene.liftSteps, .6f);
		assertEquals(-.6f, other.zDir, 1e-6);
	}

	@Test
	public void touchColoursFollowTheScheme() {
		// Touch colours are random, so each scheme is tried 50 times. Grayscale must give equal
		// red, green and blue, and LIGHT_COLORS must give channels that add up to at least 255.
		for (int i = 0; i < 50; i++) {
			scene.touchColors = FinalHelper.getColorScheme(FinalHelper.GRAYSCALE);
			scene.touch(.5f, .5f);
			int c = scene.contaminationColor;
			assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
			scene.touchColors = FinalHelper.getColorScheme(FinalHelper.LIGHT_COLORS);
			scene.touch(.5f, .5f);
			c = scene.contaminationColor;
			assertTrue(Color.red(c) + Color.green(c) + Color.blue(c) >= 255);
			scene.touchColors = FinalHelper.getColorScheme(5);
			scene.touch(.5f, .5f);
			assertTrue(Arrays.toString(scene.touchColors).contains("" + scene.contaminationColor));
		}
		assertArrayEquals(new int[] {FinalHelper.ALL_COLORS}, FinalHelper.getColorScheme(9));
		// Alpha 255 toward 0 by .5 gives 255 + round(-127.5) = 128 (0x80). Green 50 toward 250
		// gives 150 (0x96), and blue 200 toward 0 gives 100 (0x64).
		assertEquals(0x80649664, Util.colorTransition(0xff6432c8, 0x0064fa00, .5f));
	}
}
