/*
 * A 3x3 matrix stored as three row vectors mA, mB and mC, used as an orientation. reset sets a
 * fixed starting frame. rotate replaces each row with its matrixMulti by an axis-angle rotation
 * matrix. fixMatrix rebuilds the rows from one another to keep them unit-length and consistent
 * after repeated rotations.
 */
package com.zenvifen.micropool;

@SuppressWarnings("WeakerAccess")
public class Matrix {
    public Vector mA;
    public Vector mB;
    public Vector mC;

    public Matrix() {
        reset();
    }

    /**
     * Stores the given vectors directly. Later in-place changes to the rows are shared with the
     * caller.
     */
    public Matrix(Vector a, Vector b, Vector c) {
        this.mA = a;
        this.mB = b;
        this.mC = c;
    }

    /**
     * Axis-angle rotation, with the angle in radians and the axis assumed to be unit length. For
     * example, axis (0,0,1) at π/2 gives rows (0,-1,0), (1,0,0), (0,0,1).
     */
    static Matrix rotationMatrix(Vector vector, double angle) {
        // The no-argument constructor allocates fresh row vectors through reset, so they can be
        // overwritten freely.
        Matrix result = new Matrix();

        double sinA = Math.sin(angle);
        double cosA = Math.cos(angle);
        double cosValue = 1.0 - cosA;

        result.mA.mX = (vector.mX * vector.mX * cosValue) + cosA;
        result.mB.mX = (vector.mX * vector.mY * cosValue) + (vector.mZ * sinA);
        result.mC.mX = (vector.mX * vector.mZ * cosValue) - (vector.mY * sinA);

        result.mA.mY = (vector.mX * vector.mY * cosValue) - (vector.mZ * sinA);
        result.mB.mY = (vector.mY * vector.mY * cosValue) + cosA;
        result.mC.mY = (vector.mY * vector.mZ * cosValue) + (vector.mX * sinA);

        result.mA.mZ = (vector.mX * vector.mZ * cosValue) + (vector.mY * sinA);
        result.mB.mZ = (vector.mY * vector.mZ * cosValue) - (vector.mX * sinA);
        result.mC.mZ = (vector.mZ * vector.mZ * cosValue) + cosA;

        return result;
    }

    public void rotate(Vector rotationVector, double angle) {
        Matrix rotationMatrix = Matrix.rotationMatrix(rotationVector, angle);

        mA = mA.matrixMulti(rotationMatrix);
        mB = mB.matrixMulti(rotationMatrix);
        mC = mC.matrixMulti(rotationMatrix);
    }

    public void reset() {
        // Negating x and y gives a half turn about z, with determinant +1.
        mA = new Vector(-1.0, 0.0, 0.0);
        mB = new Vector(0.0, -1.0, 0.0);
        mC = new Vector(0.0, 0.0, 1.0);
    }

    /**
     * Order matters: mC comes from mA and mB, then mC and mB are normalized, and only then is mA
     * rebuilt from them.
     */
    public void fixMatrix() {
        mC = mA.vectorMulti(mB);
        mC.normalizeMe();
        mB.normalizeMe();
        mA = mB.vectorMulti(mC);
    }

    @SuppressWarnings("unused")
    public double[] getArray() {
        // Returns a new array in row order on each call.
        return new double[] {mA.mX, mA.mY, mA.mZ, mB.mX, mB.mY, mB.mZ, mC.mX, mC.mY, mC.mZ};
    }
}
