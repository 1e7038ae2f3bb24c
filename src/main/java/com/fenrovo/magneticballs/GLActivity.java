/*
 * Builds the wallpaper's settings screen, where every control reads its start value from the
 * shared FinalSettings object s and writes changes back to it, followed by saveSettings. onCreate
 * registers the settings and helper before the superclass's onCreate runs, and registerSettings
 * keeps a typed reference to the settings in s. initControls finds the views and attaches
 * listeners, each only once, then setValues pushes the stored values into the controls. Seek bars
 * save only when a drag ends, and spinners drop selections fired within 600 ms of
 * activityStartTime. A picked picture switches color changing and bleed off.
 */
package com.fenrovo.magneticballs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovo.glwallpaper.GLWallpaperActivity;
import com.fenrovo.glwallpaper.GLWallpaperSettings;
import yuku.ambilwarna.AmbilWarnaDialog;

public class GLActivity extends GLWallpaperActivity {
	/**
	 * Same object as the registered settings, cast to FinalSettings. It is null until
	 * registerSettings runs.
	 */
	public FinalSettings s;
	public Button btnPromoCode;
	public Button btnSelectPicture;

	public TextView txtColorScheme;
	public Spinner spnColorScheme;
	public Spinner spnParticle;
	public TextView txtGridDistance;
	public SeekBar sbGridDistance;
	public TextView txtPointDistance;
	public SeekBar sbPointDistance;
	public TextView txtLiftSpeed;
	public SeekBar sbLiftSpeed;
	public TextView txtGravity;
	public SeekBar sbGravity;
	public TextView txtBounce;
	public SeekBar sbBounce;
	public TextView txtFloatTime;
	public SeekBar sbFloatTime;
	public TextView txtPointSize;
	public SeekBar sbPointSize;
	public CheckBox cbChangeColors;
	public CheckBox cbColorBleed;
	public CheckBox cbReverseLift;
	public TextView txtLiftNeighbors;
	public SeekBar sbLiftNeighbors;

	/**
	 * Settings and helper are registered before super.onCreate, so both are in place when the
	 * superclass's setup runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// register settings
		registerSettings(new FinalSettings(this));
		// register helper
		registerHelper(new FinalHelper(this));
		// init full store link
		fullVersionURL  = "https://play.google.com/store/apps/details?id=com.fenrovo.magneticballsfull&referrer=utm_source%3Dwallpaper%26utm_medium%3Dfull_version_button%26utm_campaign%3Dfull_version_click";
		super.onCreate(savedInstanceState);
	}

	@Override
	public void registerSettings(GLWallpaperSettings aSettings) {
		super.registerSettings(aSettings);
		// The cast holds only for FinalSettings instances, which is what onCreate passes.
		s = (FinalSettings)aSettings;
	}

	@Override
	public void initControls() {
		super.initControls();
		// load UI controls
		btnPromoCode = findViewById(R.id.btnPromoCode);
		btnSelectPicture = findViewById(R.id.btnSelectPicture);
		cbChangeColors = findViewById(R.id.cbChangeColors);
		cbColorBleed = findViewById(R.id.cbColorBleed);
		cbReverseLift = findViewById(R.id.cbReverseLift);
		txtColorScheme = findViewById(R.id.txtColorScheme);
		
		// configure UI controls
		btnSelectPicture.setVisibility(View.GONE);
		// Each null check makes the adapter and listener setup run only on the first call. On a
		// later initControls call the field already holds the view found the first time, so that
		// view is reused rather than looked up again.
		if (spnParticle == null) {
			// create spinner adapter from the particle names
			ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>( this, R.layout.spinner_closed_item, FinalHelper.getDrawableStrings() );
			sp_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	
			// set up spinner events
			spnParticle = findViewById(R.id.spnParticle);
			spnParticle.setPrompt(getString(R.string.selectParticle));
			spnParticle.setAdapter(sp_adapter);
			spnParticle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
					// ignore selections fired right after the activity starts
					if (activityStartTime>SystemClock.uptimeMillis()-600) {
						Log.d("wallpaper", "spinner auto select");
					} else {
						s.particle = index;
						saveSettings();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
		}
		if ( spnColorScheme == null) {
			// create spinner adapter from the color scheme names
			ArrayAdapter<String> sp_adapter = new ArrayAdapter<String>( this,R.layout.spinner_closed_item, FinalHelper.getColorSchemeStrings() );
			sp_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	
			// set up spinner events
			spnColorScheme = findViewById(R.id.spnColorScheme);
			spnColorScheme.setPrompt(getString(R.string.selectColorScheme));
			spnColorScheme.setAdapter(sp_adapter);
			spnColorScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
					// Same 600 ms guard as the particle spinner, so early selections do not
					// rewrite colorScheme.
					if (activityStartTime>SystemClock.uptimeMillis()-600) {
						Log.d("wallpaper", "spinner auto select");
					} else {
						s.colorScheme = index;
						saveSettings();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});
		}
		
		// Text views are looked up on every call but seek bars only once. The listeners read the
		// text field when they fire, so they label whichever view was found most recently.
		txtGridDistance = findViewById(R.id.txtGridDistance);
		if ( sbGridDistance == null) {

			sbGridDistance = findViewById(R.id.sbGridDistance);
			sbGridDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// The value is stored and saved only when a drag ends, not on every step.
				// onProgressChanged only relabels, so progress set from code updates the label
				// without saving.
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.gridDistance = seekBar.getProgress(); 
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// The label is the string resource, then ": ", then the raw progress. For
					// example, a progress of 41 shows the grid distance text followed by ": 41".
					txtGridDistance.setText(getString(R.string.gridDistance)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtPointDistance = findViewById(R.id.txtPointDistance);
		// Same pattern as the grid distance bar: relabel on each change, store and save on
		// release.
		if ( sbPointDistance == null) {
			sbPointDistance = findViewById(R.id.sbPointDistance);
			sbPointDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.pointDistance = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtPointDistance.setText(getString(R.string.pointDistance)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtPointSize = findViewById(R.id.txtPointSize);
		if ( sbPointSize == null)
		{
			sbPointSize = findViewById(R.id.sbPointSize);
			sbPointSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.pointSize = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtPointSize.setText(getString(R.string.pointSize)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtLiftSpeed = findViewById(R.id.txtLiftSpeed);
		if ( sbLiftSpeed == null)
		{
			sbLiftSpeed = findViewById(R.id.sbLiftSpeed);	
			sbLiftSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.liftSpeed = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtLiftSpeed.setText(getString(R.string.liftSpeed)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtGravity = findViewById(R.id.txtGravity);
		if ( sbGravity == null)
		{
			sbGravity = findViewById(R.id.sbGravity);
			sbGravity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.gravity = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtGravity.setText(getString(R.string.gravity)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtBounce = findViewById(R.id.txtBounce);
		if ( sbBounce == null)
		{
			sbBounce = findViewById(R.id.sbBounce);
			sbBounce.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.bounce = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtBounce.setText(getString(R.string.bounce)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtFloatTime = findViewById(R.id.txtFloatTime);
		if ( sbFloatTime == null)
		{
			sbFloatTime = findViewById(R.id.sbFloatTime);
			sbFloatTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.floatTime = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtFloatTime.setText(getString(R.string.floatTime)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
	
			});
		}
		
		txtLiftNeighbors = findViewById(R.id.txtLiftNeighbors);
		// Last bar set up the same way, so every seek bar exists before setValues below.
		if ( sbLiftNeighbors == null)
		{
			sbLiftNeighbors = findViewById(R.id.sbLiftNeighbors);
			sbLiftNeighbors.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
					s.liftNeighbors = seekBar.getProgress();
					saveSettings();
				}
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					txtLiftNeighbors.setText(getString(R.string.liftNeighbors)+": "+progress);
				}
				public void onStartTrackingTouch(SeekBar seekBar) { }
			});
		}
		// setValues uses every spinner, seek bar and check box found above. Calling it before they
		// are assigned would dereference null fields.
		setValues();
	}

	public void btnBallColorClick(View v) {

		// Ball color can be picked only when unlockSettings is set. Otherwise a toast is shown and
		// nothing changes.
		if (s.unlockSettings){
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, s.ballColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				public void onOk(AmbilWarnaDialog dialog, int color) {
					s.ballColor = color;
					// Picking a ball color also clears bgPath back to its empty default.
					s.bgPath = "";
					saveSettings();
				}
				public void onCancel(AmbilWarnaDialog dialog) { }
			});
	         dialog.show();	
		}
		else toast("Sorry, ball color is only available in the full version");
	}

	public void btnBgColorClick(View v) {
		// Unlike the ball color, the background color dialog opens whatever unlockSettings is, and
		// it leaves bgPath alone.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, s.bgColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			public void onOk(AmbilWarnaDialog dialog, final int color) {
				// The chosen color is applied and saved in a Runnable posted to handler, so this
				// happens after onOk has returned.
				handler.post(new Runnable(){
					public void run() {
						s.bgColor = color;
						saveSettings();
					}
				});
			}
			public void onCancel(AmbilWarnaDialog dialog) { }
		});
		dialog.show();
	}

	public void btnSelectPictureClick(View v) {
		if (s.unlockSettings){
		// Request code 0 is passed; onActivityResult checks only resultCode.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
		}
		else toast("Sorry, you can only select pictures in the full version");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled pick leaves the settings untouched. On OK, the picked image URI is turned
		// into a path by getRealPathFromURI, and color changing and bleed are switched off.
		// setValues then unchecks both boxes and hides the color scheme controls to match.
		if (resultCode == RESULT_OK) {
			Uri data = intent.getData();
			s.bgPath = getRealPathFromURI(data);
			s.colorBleed = false;
			s.changeColors = false;
			saveSettings();
			setValues();
		}
	}
	/**
	 * The color scheme label and spinner show only while changeColors is on. GONE also removes
	 * their space from the layout.
	 */
	public void setColorSchemeVisibility() {
		if (s.changeColors) {
			txtColorScheme.setVisibility(View.VISIBLE);
			spnColorScheme.setVisibility(View.VISIBLE);
		} else {
			txtColorScheme.setVisibility(View.GONE);
			spnColorScheme.setVisibility(View.GONE);
		}
	}
	public void cbChangeColorsClick(View v) {
		// Each check box handler copies the box's new checked state into s before saving.
		s.changeColors = cbChangeColors.isChecked();
		setColorSchemeVisibility();
		saveSettings();
	}
	public void cbColorBleedClick(View v) {
		s.colorBleed = cbColorBleed.isChecked();
		saveSettings();
	}
	public void cbReverseLiftClick(View v) {
		s.reverseLift = cbReverseLift.isChecked();
		saveSettings();
	}
	@Override
	public void setValues() {
		super.setValues();
		// Spinners are positioned through FinalHelper.setPosition, given the same string lists
		// their adapters were built from.
		FinalHelper.setPosition(spnParticle, FinalHelper.getDrawableStrings(), s.particle);
		FinalHelper.setPosition(spnColorScheme, FinalHelper.getColorSchemeStrings(), s.colorScheme);
		sbGridDistance.setProgress(s.gridDistance);
		sbPointDistance.setProgress(s.pointDistance);
		sbPointSize.setProgress(s.pointSize);
		sbLiftSpeed.setProgress(s.liftSpeed);
		sbGravity.setProgress(s.gravity);
		sbBounce.setProgress(s.bounce);
		sbFloatTime.setProgress(s.floatTime);
		sbLiftNeighbors.setProgress(s.liftNeighbors);
		cbChangeColors.setChecked(s.changeColors);
		cbReverseLift.setChecked(s.reverseLift);
		cbColorBleed.setChecked(s.colorBleed);
		setColorSchemeVisibility();
	}
}
