package com.fenrovo.opengl;

import java.nio.FloatBuffer;

/**
 * A GL texture and the texture coordinates of the plane it covers.
 */
public class Texture {
	public int textureId;
	public FloatBuffer buffer;
}
