/*
 * Draws the balls held by a FinalEngine as one batch of OpenGL ES 1.1 points, optionally as
 * textured point sprites. setParticleCount allocates Java arrays plus matching direct,
 * native-order float buffers for up to that many points. draw then calls transferPointsToBuffers,
 * which copies position, color and size from each FinalEngine.Ball in host.sprites into the arrays
 * and buffers, and it issues one glDrawArrays with the number copied. All three methods lock the
 * host object, so in this class a resize cannot interleave with a copy or a draw.
 */
package com.fenrovo.magneticballs;

import android.graphics.Color;
import android.util.Log;

import com.fenrovo.opengl.Sprite;
import com.fenrovo.opengl.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Points {
	private FloatBuffer vertexBuffer;
	private float[] vertices;
	private FloatBuffer colorBuffer;
	private float[] colors;
	private FloatBuffer sizeBuffer;
	private float[] sizes;
	public float maxSize;
	public FinalEngine host;
	
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 1.0f;
	public float xDir = 0.1f;
	public float yDir = 0.13f;
	public float zDir = 0.0f;

	public float maxZ = 500.0f;
	public float maxX = 500.0f;
	public float maxY = 500.0f;

	public float offsetX = 0.0f;
	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 0.0f;
	
	public int randomColors = 100;
	public float width;
	public float height;
	public float aspect;
	public int counter;

	public Random rand = new Random();

	public int pointCount;
	public Texture texture = null;
	public boolean initialized;
	public float tmpZ;
	public int colorCycleCounter;
	public float tf;
	
	/**
	 * Width, height and aspect are copied from the host once, at construction.
	 */
	public Points(float size, FinalEngine aHost) {
		host = aHost;
		this.width = host.width;
		this.height = host.height;
		this.aspect = host.aspect;
		this.maxSize = size;
		initialized = false;
		counter = 0;
	}
	
	public void setParticleCount(int count) {
		// Counts of zero or less are ignored, and the old buffers are kept. Each float takes 4
		// bytes: for example, 100 points need 300 vertex floats (1200 bytes), 400 color floats and
		// 100 size floats.
		if (count > 0) {
			synchronized(host) {
				pointCount = count;
				Log.d("magneticballs", "setting particle count: "+count);
				initialized = false;
				vertices = new float[pointCount * 3];
				sizes = new float[pointCount];
				colors = new float[pointCount * 4];
				
				// Float buffer for vertex array
				ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
				vbb.order(ByteOrder.nativeOrder());
				vertexBuffer = vbb.asFloatBuffer();
				vertexBuffer.put(vertices);
				vertexBuffer.rewind();
				// Float buffer for size array
				ByteBuffer sbb = ByteBuffer.allocateDirect(sizes.length * 4);
				sbb.order(ByteOrder.nativeOrder());
				sizeBuffer = sbb.asFloatBuffer();
				sizeBuffer.put(sizes);
				sizeBuffer.rewind();
				// Float buffer for color array
				ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
				cbb.order(ByteOrder.nativeOrder());
				colorBuffer = cbb.asFloatBuffer();
				colorBuffer.put(colors);
				colorBuffer.rewind();
				initialized = true;
				counter = 0;
			}
		}
	}

	public void drawX(GL10 gl) { }

	public void draw(GL10 gl) {
		// Nothing is drawn until setParticleCount has been called with a positive count. The lock
		// is held until the GL calls have read the buffers, which setParticleCount replaces.
		if (initialized) synchronized(host) {
			int count = transferPointsToBuffers();
			// If no Ball was copied, nothing is drawn, but counter still advances.
			if (count > 0) {
				gl.glFrontFace(GL10.GL_CW);
				// enable client-state points texture
				if (texture != null) {
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					// 		specify texture-coordinate array
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.buffer);
					// 		select texture mode to use for point sprites
					((GL11) gl).glTexEnvi(GL11.GL_POINT_SPRITE_OES,
							GL11.GL_COORD_REPLACE_OES, GL10.GL_TRUE);
					// 		enable point sprites oes
					gl.glEnable(GL11.GL_POINT_SPRITE_OES);
					// 		bind texture that will be used for point sprites
					gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
				}

				// Enable the vertex array state
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				// The texture coordinate array is disabled again before drawing. When a texture is
				// set, GL_COORD_REPLACE_OES has GL generate sprite coordinates instead of reading
				// an array.
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

				// Enable the point size array state
				gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
				((GL11) gl).glPointSizePointerOES(GL10.GL_FLOAT, 0, sizeBuffer);

				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
				gl.glPushMatrix();      // BEGIN-DRAW
				// Only the first count points are drawn, so stale values past count in the buffers
				// are never read.
				gl.glDrawArrays(GL10.GL_POINTS, 0, count);
				gl.glPopMatrix();       // END-DRAW
				// Client states are switched off after the draw so they do not stay enabled for
				// later GL calls.
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
				gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			}
			counter++;
		}
	}

	// traverse existing particles to assemble vertices, colors, and sizes
	public int transferPointsToBuffers() {
		int count = 0;
		synchronized(host) {
    		Iterator<Sprite> iter = host.sprites.iterator();
    		while(iter.hasNext()) {
    			Sprite s = iter.next();
    			// Only FinalEngine.Ball sprites are copied. Other sprites are skipped without
    			// using a slot.
    			if (s instanceof FinalEngine.Ball) {
    				FinalEngine.Ball p = (FinalEngine.Ball)s;
    				vertices[count * 3 + 0] = s.x;
    				vertices[count * 3 + 1] = s.y;
    				vertices[count * 3 + 2] = s.z;
    				// Each channel is taken from the packed ARGB int as 0 to 255 and scaled to 0
    				// to 1. For example, 0xff6644FF gives red 0.4, green about 0.267, blue 1.0 and
    				// alpha 1.0.
    				colors[count * 4 + 0] = Color.red(p.color) / 255f;
    				colors[count * 4 + 1] = Color.green(p.color) / 255f;
    				colors[count * 4 + 2] = Color.blue(p.color) / 255f;
    				colors[count * 4 + 3] = Color.alpha(p.color) / 255f;
    				// Size shrinks as distance grows. With maxSize 100 and z of -4 the size is 25,
    				// and a z of 0 divides by zero to give positive infinity.
    				sizes[count] = maxSize / Math.abs(s.z);

    				// Copying stops at pointCount so the arrays sized by setParticleCount are
    				// never overrun. Balls beyond that limit are not drawn.
    				if (++count >= pointCount)
    					break;
    			}
    		}
			// Whole arrays are written, including slots past count left over from earlier frames.
			// Rewinding before put starts at index 0, and rewinding after leaves the position at 0
			// for the GL pointer calls.
			vertexBuffer.rewind();
			vertexBuffer.put(vertices);
			vertexBuffer.rewind();
			
			colorBuffer.rewind();
			colorBuffer.put(colors);
			colorBuffer.rewind();
			
			sizeBuffer.rewind();
			sizeBuffer.put(sizes);
			sizeBuffer.rewind();
		}
		return count;
	}
}
