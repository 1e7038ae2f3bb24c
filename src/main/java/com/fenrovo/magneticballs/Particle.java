/*
 * Plain holder for one particle's position, direction, blink, life and motion values. Its only
 * behavior, compareTo, orders particles by realZ alone.
 */
package com.fenrovo.magneticballs;

public class Particle implements Comparable<Particle> {
	public float x;
	public float y;
	public float z;
	public float xDir;
	public float yDir;
	public float zDir;
	public int blinkInterval1;
	public int blinkInterval2;
	public int blinkColor1;
	public int blinkColor2;
	public float life;
	public float realZ;
	public float speed;
	public float gravity;

	// sorts by descending realZ
	public int compareTo(Particle p2) {
		// Equal realZ returns 0. NaN is neither less nor greater, so it also returns 0.
		if (realZ < p2.realZ)
			return 1;
		if (realZ > p2.realZ)
			return -1;
		return 0;
	}
}
