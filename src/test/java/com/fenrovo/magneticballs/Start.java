package com.fenrovo.magneticballs;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.opengl.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The program's start in its host here (README): runs the wallpaper as the system does and opens
 * its settings screen, and prints what they show. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920);
		wallpaper.frames(3);
		FinalEngine scene = wallpaper.scene;
		// Rows and columns each run from -max to max, which makes 2*max+1 of each.
		System.out.println("Wallpaper on a 1080x1920 surface: grid of " + (2 * scene.maxRow + 1) + " rows and "
				+ (2 * scene.maxCol + 1) + " columns, " + scene.spriteCount() + " balls, " + wallpaper.pointsDrawn() + " points drawn");
		StringBuilder colours = new StringBuilder();
		for (int colour : scene.touchColors)
			colours.append(' ').append(Integer.toHexString(colour));
		System.out.println("Particle: " + FinalHelper.getDrawableStrings()[scene.particle] + " (texture " + scene.points.texture.textureId
				+ "), colour scheme: " + FinalHelper.getColorSchemeStrings()[scene.colorScheme] + ":" + colours);
		System.out.println("Ball colour: " + Integer.toHexString(scene.ballColor) + ", clear colour: "
				+ Arrays.toString(wallpaper.device.last.get("glClearColor")));
		wallpaper.touch(MotionEvent.ACTION_DOWN, .5f, .5f);
		wallpaper.touch(MotionEvent.ACTION_UP, .5f, .5f);
		wallpaper.frames(20);
		int lifted = 0;
		int recoloured = 0;
		for (Sprite sprite : scene.sprites) {
			FinalEngine.Ball ball = (FinalEngine.Ball)sprite;
			// A ball counts as lifted while it is above its rest depth zOrig, and as recoloured
			// while its target colour differs from the ball colour.
			lifted += ball.z > ball.zOrig ? 1 : 0;
			recoloured += ball.destColor != scene.ballColor ? 1 : 0;
		}
		System.out.println("One touch at the centre, 20 frames later: " + lifted + " balls lifted, " + recoloured
				+ " taking colour " + Integer.toHexString(scene.contaminationColor) + ", the touched one at z " + scene.middle.z
				+ " (rest " + scene.middle.zOrig + ")");
		// Destroys the wallpaper engine, which also detaches its GL view, before the settings
		// screen is built.
		wallpaper.engine.onDestroy();

		GLActivity screen = Robolectric.buildActivity(GLActivity.class).setup().get();
		System.out.println("Settings screen:");
		print(screen.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first and skips each invisible view together with its children. A
	 * SeekBar prints one = for each 5 of progress, then o, then the rest of 20 as spaces; for
	 * example, progress 30 prints six = signs, o and 14 spaces.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Spinner is checked before ViewGroup because a Spinner is itself a ViewGroup, and
		// CheckBox is checked before TextView for the same reason.
		if (view instanceof Spinner)
			System.out.println("  [" + ((Spinner)view).getSelectedItem() + " v]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i));
		else if (view instanceof SeekBar)
			System.out.println("  [" + "=".repeat(((SeekBar)view).getProgress() / 5) + "o" + " ".repeat(20 - ((SeekBar)view).getProgress() / 5) + "]");
		else if (view instanceof CheckBox)
			System.out.println("  [" + (((CheckBox)view).isChecked() ? "x" : " ") + "] " + ((CheckBox)view).getText());
		else if (view instanceof TextView)
			System.out.println("  " + (view.isClickable() ? "(" + ((TextView)view).getText() + ")" : ((TextView)view).getText()));
	}
}
