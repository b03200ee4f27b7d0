/*
 * Mutable 3D vector with public components. Plain methods return a new vector, while the ...Me
 * variants change this instance and return it, allowing chained calls.
 */
package com.zenvifen.micropool;

public class Vector {
	public double mX;
	public double mY;
	public double mZ;

	public Vector() {
		mX = 0;
		mY = 0;
		mZ = 0;
	}

	public Vector(double x, double y, double z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	public Vector(Vector v) {
		mX = v.mX;
		mY = v.mY;
		mZ = v.mZ;
	}

	public void setVector(Vector v) {
		mX = v.mX;
		mY = v.mY;
		mZ = v.mZ;
	}

	/**
	 * The angle is measured from +y toward +x: 0 gives (0,1) and π/2 gives (1,0).
	 */
	public static Vector getVector(double angle) {
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		return new Vector(sin, cos, 0);
	}

	public double getLength() {
		return Math.sqrt(mX * mX + mY * mY + mZ * mZ);
	}

	public double getLengthPow2() {
		return mX * mX + mY * mY + mZ * mZ;
	}

	/**
	 * This is the inverse of getVector, with results in [0, 2π). acos gives 0..π, and negative x
	 * is mirrored: (−1,0) gives π/2, which becomes 3π/2. A zero-length vector divides by zero.
	 */
	public double getAngle() {
		double ret = Math.acos(mY / getLength());
		if (mX < 0) {
			ret = -ret + 2 * Math.PI;
		}
		return ret;
	}

	public Vector plus(Vector v) {
		return new Vector(mX + v.mX, mY + v.mY, mZ + v.mZ);
	}

	public Vector plusMe(Vector v) {
		mX += v.mX;
		mY += v.mY;
		mZ += v.mZ;
		return this;
	}

	public Vector minus(Vector v) {
		return new Vector(mX - v.mX, mY - v.mY, mZ - v.mZ);
	}

	public Vector minusMe(Vector v) {
		mX -= v.mX;
		mY -= v.mY;
		mZ -= v.mZ;
		return this;
	}

	public Vector multi(double s) {
		return new Vector(mX * s, mY * s, mZ * s);
	}

	public Vector multiMe(double s) {
		mX *= s;
		mY *= s;
		mZ *= s;
		return this;
	}

	public Vector div(double s) {
		return new Vector(mX / s, mY / s, mZ / s);
	}

	public Vector divMe(double s) {
		mX /= s;
		mY /= s;
		mZ /= s;
		return this;
	}

	public double scalarMulti(Vector v1) {
		return mX * v1.mX + mY * v1.mY + mZ * v1.mZ;
	}

	/**
	 * A zero vector becomes the unit x axis instead of NaN.
	 */
	public Vector normalizeMe() {
		double length = getLength();
		if (length > 0) {
			multiMe(1.0 / length);
		} else {
			mX = 1.0f;
			mY = 0.0f;
			mZ = 0.0f;
		}
		return this;
	}

	/**
	 * Each matrix row mA, mB and mC is dotted with this vector.
	 */
	public Vector matrixMulti(Matrix m) {
		return new Vector(m.mA.mX * mX + m.mA.mY * mY + m.mA.mZ * mZ, m.mB.mX * mX + m.mB.mY * mY + m.mB.mZ * mZ, m.mC.mX * mX + m.mC.mY * mY + m.mC.mZ * mZ);
	}

	/**
	 * Cross product this × b.
	 */
	public Vector vectorMulti(Vector b) {
		return new Vector(mY * b.mZ - mZ * b.mY, mZ * b.mX - mX * b.mZ, mX * b.mY - mY * b.mX);
	}

	public Vector vectorMultiMe(Vector b) {
		// Temporaries are needed because each component reads the old values of the others.
		double x = mY * b.mZ - mZ * b.mY;
		double y = mZ * b.mX - mX * b.mZ;
		double z = mX * b.mY - mY * b.mX;
		mX = x;
		mY = y;
		mZ = z;
		return this;
	}

	public boolean isZero() {
		if ((mX == 0.0) && (mY == 0.0) && (mZ == 0.0))
			return true;
		else
			return false;
	}

	@Override
	public boolean equals(Object a) {
		if (a == null)
			return false;
		if (a == this)
			return true;
		if (!(a instanceof Vector))
			return false;
		Vector b = (Vector) a;
		// Components are compared exactly, with no tolerance.
		if ((mX == b.mX) && (mY == b.mY) && (mZ == b.mZ))
			return true;
		return false;
	}

	public static final Vector NULL_VECTOR = new Vector(0, 0, 0);

	public double[] getArray() {
		double[] vec = new double[3];
		vec[0] = mX;
		vec[1] = mY;
		vec[2] = mZ;
		return vec;
	}

	public boolean isInRect(Vector topLeft, Vector bottomRight) {
		// Y grows upward, so topLeft holds the larger y and bottomRight the smaller.
		return (mX >= topLeft.mX) && (mX <= bottomRight.mX) && (mY <= topLeft.mY) && (mY >= bottomRight.mY);
	}
}
