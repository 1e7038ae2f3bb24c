package com.fenrovo.glwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fenrovo.magneticballs.R;

/**
 * Settings screen of a GL wallpaper. A subclass registers its settings and helper, sets
 * fullVersionURL, then calls onCreate, which shows the settings layout with the saved values.
 */
public class GLWallpaperActivity extends Activity {
	public GLWallpaperSettings settings;
	public GLWallpaperHelper helper;
	public String fullVersionURL;
	/** uptimeMillis when the screen was created. */
	public long activityStartTime;
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		settings.load();
		activityStartTime = SystemClock.uptimeMillis();
		initControls();
	}

	public void registerSettings(GLWallpaperSettings settings) {
		this.settings = settings;
	}

	public void registerHelper(GLWallpaperHelper helper) {
		this.helper = helper;
	}

	public void initControls() {
	}

	public void setValues() {
	}

	public void saveSettings() {
		settings.save();
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void btnPromoCodeClick(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullVersionURL)));
	}

	/**
	 * The file path that MediaStore holds for a picked image.
	 */
	public String getRealPathFromURI(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}
}
