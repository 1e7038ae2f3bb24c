package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default SharedPreferences, which the settings screen and the
 * wallpaper share. Subclasses read and write their own keys in loadCustom and saveCustom.
 */
public class OpenGLSettings {
	public Context context;

	public OpenGLSettings(Context context) {
		this.context = context;
	}

	public void load() {
		loadCustom(PreferenceManager.getDefaultSharedPreferences(context));
	}

	public void save() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		saveCustom(editor);
		editor.commit();
	}

	public void loadCustom(SharedPreferences prefs) {
	}

	public void saveCustom(SharedPreferences.Editor editor) {
	}
}
