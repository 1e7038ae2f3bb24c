/*
 * Tests the settings screen under Robolectric against the shared preferences. saved reads back
 * what the screen stored through a fresh FinalSettings. open builds and sets up a GLActivity,
 * which loads those values into its controls. idle moves the main looper's clock so that delayed
 * work and dialogs run. A test that needs a state other than the stored defaults saves those
 * values before it opens the screen.
 */
package com.fenrovo.magneticballs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	static FinalSettings saved() {
		FinalSettings settings = new FinalSettings(RuntimeEnvironment.getApplication());
		settings.load();
		return settings;
	}

	static GLActivity open() {
		return Robolectric.buildActivity(GLActivity.class).setup().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void opensWithTheSavedSettingsShown() {
		// A fresh screen is expected to show grid distance 41, lift neighbours 5 and scheme
		// position 4, with change colours and colour bleed on and reverse lift off.
		GLActivity screen = open();
		assertEquals("Grid distance: 41", screen.txtGridDistance.getText().toString());
		assertEquals("Lift neighbors: 5", screen.txtLiftNeighbors.getText().toString());
		assertEquals(4, screen.spnColorScheme.getSelectedItemPosition());
		assertTrue(screen.cbChangeColors.isChecked() && screen.cbColorBleed.isChecked() && !screen.cbReverseLift.isChecked());
		assertEquals(View.VISIBLE, screen.spnColorScheme.getVisibility());

		// Values saved before opening must appear in the controls. With changeColors false, both
		// the colour scheme label and its spinner are hidden.
		FinalSettings settings = saved();
		settings.particle = 10;
		settings.gridDistance = 77;
		settings.changeColors = false;
		settings.reverseLift = true;
		settings.save();
		screen = open();
		assertEquals(10, screen.spnParticle.getSelectedItemPosition());
		assertEquals(77, screen.sbGridDistance.getProgress());
		assertEquals("Grid distance: 77", screen.txtGridDistance.getText().toString());
		assertTrue(screen.cbReverseLift.isChecked());
		assertEquals(View.GONE, screen.txtColorScheme.getVisibility());
		assertEquals(View.GONE, screen.spnColorScheme.getVisibility());
	}

	@Test
	public void eachControlSavesAtOnce() {
		GLActivity screen = open();
		// A selection made within the first 100 ms of the screen is expected not to reach the
		// preferences. Selections made after a further 600 ms are expected to be saved.
		screen.spnParticle.setSelection(2);
		idle(100);
		assertEquals(0, saved().particle);

		idle(600);
		screen.spnParticle.setSelection(3);
		screen.spnColorScheme.setSelection(5);
		idle(10);
		screen.sbPointSize.setProgress(30);
		// setProgress alone does not end a drag, so the stop-tracking callback is called here the
		// way a finished drag would call it.
		shadowOf(screen.sbPointSize).getOnSeekBarChangeListener().onStopTrackingTouch(screen.sbPointSize);
		screen.cbColorBleed.performClick();
		// Change colours starts checked, so this click turns it off and must hide the scheme
		// spinner straight away.
		screen.cbChangeColors.performClick();
		assertEquals(View.GONE, screen.spnColorScheme.getVisibility());

		FinalSettings settings = saved();
		assertEquals(3, settings.particle);
		assertEquals(5, settings.colorScheme);
		assertEquals(30, settings.pointSize);
		assertFalse(settings.colorBleed);
		assertFalse(settings.changeColors);
	}

	/**
	 * Clicks the background colour button, lets 10 ms pass and returns the dialog that opened.
	 */
	static AlertDialog openPicker(GLActivity screen) {
		screen.findViewById(R.id.btnBgColor).performClick();
		idle(10);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Drags across the picker's saturation and value square to its top left corner: white. */
	static void pickWhite(AlertDialog dialog) {
		View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		long now = SystemClock.uptimeMillis();
		// A down at 50,50, a move to 0,0 and an up make the picker track a drag that ends at the
		// corner.
		square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
		square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void backgroundColourIsPickedFromTheCurrentOne() {
		// OK with no change keeps 0xff3366cc, so the picker opens on the current colour. Cancel
		// after picking white leaves the saved colour as it was. OK after picking white saves
		// 0xffffffff.
		FinalSettings settings = saved();
		settings.bgColor = 0xff3366cc;
		settings.save();
		GLActivity screen = open();

		openPicker(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(0xff3366cc, saved().bgColor);

		AlertDialog dialog = openPicker(screen);
		pickWhite(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertEquals(0xff3366cc, saved().bgColor);

		dialog = openPicker(screen);
		pickWhite(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(0xffffffff, saved().bgColor);
	}

	@Test
	public void ballColourAndPictureAreForTheFullVersionOnly() {
		GLActivity screen = open();
		screen.findViewById(R.id.btnBallColor).performClick();
		assertEquals("Sorry, ball color is only available in the full version", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The picture button is hidden. A direct click on it is still expected to show only a
		// toast and to start no activity.
		assertEquals(View.GONE, screen.btnSelectPicture.getVisibility());
		screen.btnSelectPicture.performClick();
		assertEquals("Sorry, you can only select pictures in the full version", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void fullVersionButtonOpensTheStorePage() {
		GLActivity screen = open();
		// The promo button must start an ACTION_VIEW intent whose data is exactly fullVersionURL.
		screen.btnPromoCode.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(screen.fullVersionURL, intent.getDataString());
	}

	@Test
	public void outOfRangeSavedPositionsSelectTheFirstEntry() {
		FinalSettings settings = saved();
		// A saved particle of 11 and a colour scheme of -1 are each expected to fall back to
		// position 0.
		settings.particle = 11;
		settings.colorScheme = -1;
		settings.save();
		GLActivity screen = open();
		assertEquals(0, screen.spnParticle.getSelectedItemPosition());
		assertEquals(0, screen.spnColorScheme.getSelectedItemPosition());
	}
}
