/*
 * Builds a textured square and draws it. The constructor decodes the Image's drawable, uploads it
 * as a GL texture and fills direct vertex and texture coordinate buffers. draw then binds that
 * texture, tints it with color and draws the four vertices as one triangle strip.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;

import com.fenrovo.glwallpaper.GLWallpaperEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A square of the Image's width and height, centred on the origin, that shows the Image's drawable
 * as a GL texture tinted in one colour.
 */
public class Plane {
	public Texture texture = new Texture();
	public FloatBuffer vertexBuffer;
	public int color = Color.WHITE;

	public Plane(GL10 gl, Image image, GLWallpaperEngine engine) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = image.config;
		Bitmap bitmap = BitmapFactory.decodeResource(engine.context.getResources(), image.drawable, options);
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		texture.textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The texture now holds its own copy of the pixels, so the bitmap's memory can be freed at
		// once.
		bitmap.recycle();
		float w = image.width / 2;
		float h = image.height / 2;
		// Corners in strip order: bottom left, bottom right, top left, top right. For example, a 2
		// by 1 image gives x of ±1 and y of ±0.5.
		vertexBuffer = buffer(new float[] {-w, -h, 0, w, -h, 0, -w, h, 0, w, h, 0});
		// Bitmap rows run downward, so the bottom corners take v 1 and the top corners take v 0,
		// which keeps the picture upright.
		texture.buffer = buffer(new float[] {0, 1, 1, 1, 0, 0, 1, 0});
	}

	private static FloatBuffer buffer(float[] values) {
		// GL reads from a direct buffer in native byte order, at 4 bytes per float. rewind sets
		// the position back to 0 so GL reads from the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).rewind();
		return buffer;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void draw(GL10 gl) {
		// Each 0..255 channel becomes 0..1 for glColor4f; for example, red 0x80 gives about 0.502.
		gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.buffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
