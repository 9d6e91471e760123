package unnamed;

/**
 * Fixed point math utility functions (14 fractional bits).
 */
public final class Fixed {

	/**
	 * Returns the absolute value of the specified int.
	 */
	public static final int abs(final int a) {
		int ret = a;
		// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
		if (ret < 0)
			ret = ret * -1;

		return ret;
	}

	/**
	 * Converts an ordinary int into a fixed 32 bit integer. Works with negative
	 * numbers.
	 */
	public static final int toFixed(final int a) {
		int ret = a;

		// Valid for |a| below 131072; larger values overflow. Example: 3 gives 49152 and -3 gives
		// -49152.
		if (ret < 0) {
			ret = ret * -1;
			ret = ret << 14;
			ret = ret * -1;
		} else {
			ret = ret << 14;
		}

		return ret;
	}

	/**
	 * Converts a fixed int into an ordinary. Works with negative fixed numbers.
	 */
	public static final int fromFixed(final int a) {
		int ret = a;

		// Shifting the magnitude truncates toward zero. -24576 (-1.5) gives -1, where -24576 >> 14
		// alone would give -2.
		if (ret < 0) {
			ret = ret * -1;
			ret = ret >> 14;
			ret = ret * -1;
		} else {
			ret = ret >> 14;
		}

		return ret;
	}

	/**
	 * Returns true if the x/y coordinate is contained within the rectangle of x,y,
	 * width, height with strict inequality — a point on a boundary edge is treated
	 * as outside.
	 */
	public static final boolean contains(final int x, final int y, final int rx, final int ry, final int rw, final int rh) {
		boolean ret = false;

		if (x > rx && x < rx + rw && y > ry && y < ry + rh) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Standard AABB overlap test on two rectangles (x, y, width, height) in the
	 * same coordinate space. Uses strict overlap — rectangles that merely touch at
	 * an edge do not intersect.
	 */
	public static final boolean intersects(final int ax, final int ay, final int aw, final int ah, final int bx,
			final int by, final int bw, final int bh) {
		boolean ret = false;

		if (bx < ax + aw && ax < bx + bw && by < ay + ah && ay < by + bh) {
			ret = true;
		}

		return ret;
	}

}
