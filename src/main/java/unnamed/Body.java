package unnamed;

/**
 * Data-only rigid body. Holds position, velocity, acceleration, and a
 * directional flags word used by the tile collision resolver. Velocities and
 * accelerations are stored in fixed-point units (see {@link Fixed#toFixed});
 * the position is kept in plain pixels. Has no render code of its own; the
 * owning entity is responsible for drawing.
 */
public final class Body {

	// World position in pixels.
	public int x = 0;
	public int y = 0;
	public int vx = 0;
	public int vy = 0;
	// Per-axis velocity limit. -1 means "no cap".
	public int maxVx = -1;
	public int maxVy = -1;
	// Dimensions of the bounding box.
	public int height = 0;
	public int width = 0;

	public int gravity = 0;
	public int accelX = 0;
	public int accelY = 0;
	// Collision flags reported by the tile map's movement resolver.
	public int flags = 0;

	public Body() {
	}

	public final void setMaxSpeed(final int vx, final int vy) {
		this.maxVx = Fixed.toFixed(vx);
		this.maxVy = Fixed.toFixed(vy);
	}

	public final void setVxAndClamp(final int value) {
		this.vx = Fixed.toFixed(value);
		this.clampVx();
	}

	/**
	 * Truncates toward zero, so a speed of 0.75 px reads as 0.
	 */
	public final int getVx() {
		return Fixed.fromFixed(this.vx);
	}

	public final int getVy() {
		return Fixed.fromFixed(this.vy);
	}

	/**
	 * Sets vy from a plain (non-fixed) integer.
	 */
	public final void setVy(final int value) {
		this.vy = Fixed.toFixed(value);
		this.clampVy();
	}

	/**
	 * Adds a plain (non-fixed) integer to vy.
	 */
	public final void addVy(final int value) {
		this.vy += Fixed.toFixed(value);
		this.clampVy();
	}

	/**
	 * Sets vx from a value given in hundredths.
	 */
	public final void setVxScaled(final int value) {
		// Example: 150 becomes 2457600 / 100 = 24576, which is 1.5 px per tick in fixed point.
		this.vx = Fixed.toFixed(value) / 100;
		this.clampVx();
	}

	/**
	 * Sets vy from a value given in hundredths.
	 */
	public final void setVyScaled(final int value) {
		this.vy = Fixed.toFixed(value) / 100;
		this.clampVy();
	}

	/**
	 * Sets the acceleration from values given in hundredths.
	 */
	public final void setAccel(final int x, final int y) {
		// Acceleration is not clamped.
		this.accelX = Fixed.toFixed(x) / 100;
		this.accelY = Fixed.toFixed(y) / 100;
	}

	private final void clampVx() {
		if (this.maxVx != -1) {
			// Both signs are checked, so the cap limits the magnitude. A cap of 2 px keeps vx in
			// -2..2 px, in fixed point.
			if (this.vx < 0 && this.vx < -this.maxVx) {
				this.vx = -this.maxVx;
			}
			if (this.vx > 0 && this.vx > this.maxVx) {
				this.vx = this.maxVx;
			}
		}
	}

	private final void clampVy() {
		if (this.maxVy != -1) {
			if (this.vy < 0 && this.vy < -this.maxVy) {
				this.vy = -this.maxVy;
			}
			if (this.vy > 0 && this.vy > this.maxVy) {
				this.vy = this.maxVy;
			}
		}
	}

}
