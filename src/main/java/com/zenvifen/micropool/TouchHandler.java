/*
 * Tracks a single touch in table coordinates and accumulates frame time from processFrame. A touch
 * held for LOCKING_TIME seconds without moving becomes locked, and stays locked until it is
 * released.
 */
package com.zenvifen.micropool;

public class TouchHandler {
    public static final double LOCKING_TIME = 2.0;

    private boolean mTouching;
    private Vector mPos;
    private double mElapsedTimeSinceLastTouch;
    private double mMoveLockTimer;

    public boolean getTouching() {
        return mTouching;
    }

    public Vector getPos() {
        return mPos;
    }

    public double getElapsedTimeSinceLastTouch() {
        return mElapsedTimeSinceLastTouch;
    }

    public TouchHandler() {
        reset();
    }

    public void touchDown(double x, double y) {
        // Converts screen pixels to table units: subtract the border, divide by the scale, and
        // flip y so it grows upward. For example, with scale 2, border 10 and table height 100, a
        // touch at y=30 gives 90.
        mPos = new Vector((x - Common.getBorderX()) / Common.getFullScale(), Common.getTableHeight() - (y - Common.getBorderY()) / Common.getFullScale(), 0);
        mTouching = true;
        mElapsedTimeSinceLastTouch = 0;
        mMoveLockTimer = 0;
    }

    public void touchMove(double x, double y) {
        if (mTouching) {
            mPos = new Vector((x - Common.getBorderX()) / Common.getFullScale(), Common.getTableHeight() - (y - Common.getBorderY()) / Common.getFullScale(), 0);
            // Moving before the lock resets its countdown; once locked, further moves keep the
            // lock.
            if (!isLocked())
                mMoveLockTimer = 0;
        }
        // This is reset even when no touch is active.
        mElapsedTimeSinceLastTouch = 0;
    }

    public void touchUp() {
        mTouching = false;
    }

    public void reset() {
        mTouching = false;
        mPos = null;
        // The huge value marks that no touch has happened yet.
        mElapsedTimeSinceLastTouch = 1e99;
    }

    public void processFrame(double dt) {
        mElapsedTimeSinceLastTouch += dt;
        mMoveLockTimer += dt;
    }

    public boolean isLocked() {
        return ((mMoveLockTimer >= LOCKING_TIME) && mTouching);
    }
}
