package com.fenrovo.opengl;

import android.graphics.Bitmap;

/**
 * A drawable resource to load as a texture, and the size of the plane that shows it.
 */
public class Image {
	public int drawable;
	public float width;
	public float height;
	public Bitmap.Config config;

	public Image(int drawable, float width, float height, Bitmap.Config config) {
		this.drawable = drawable;
		this.width = width;
		this.height = height;
		this.config = config;
	}
}
