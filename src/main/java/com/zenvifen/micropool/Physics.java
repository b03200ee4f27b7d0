/*
 * Advances the ball simulation by one frame. Each frame is split into enough sub-steps that no
 * ball moves more than about 1.5 pixels per step. In each sub-step, every ball on the table is
 * moved with rolling friction and spin, bounced off rails and corners, and checked against a
 * black-pixel pocket mask. Ball pairs are then collided, balls already falling into a pocket are
 * carried onward, and one stationary ball's rotation matrix is renormalized. All state lives in
 * the mutable Ball vectors of the engine's Model. Collisions also record the first ball hit by the
 * cue ball in the engine's rule object and play sounds.
 */
package com.zenvifen.micropool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.List;

/**
 * Physics for balls and rail.
 */
public class Physics {

    /**
     * Lowest speed a ball is steered into a pocket with. It is also the fixed speed of balls in
     * the POTTING state.
     */
    private static final double POTTING_SPEED = 50.0;
    /**
     * Rolling deceleration in pixels per second squared. moveBall multiplies it by dt to get each
     * step's speed loss.
     */
    private static final double BALL_DECELERATION = 35.0;

    /**
     * A ball-ball collision keeps 96% of the exchanged speeds; a rail or corner bounce keeps 80%.
     */
    private static final double BALL_COLLISION_SPEED_LOSS_MULTIPLIER = 0.96;
    private static final double RAIL_COLLISION_SPEED_LOSS_MULTIPLIER = 0.8;
    /**
     * These scale a ball's spin into a speed kick when it hits another ball (spin Y) or a rail
     * (spin X).
     */
    private static final double SPIN_BALL_COLLISION_MULTIPLIER = 110.0;
    private static final double SPIN_RAIL_COLLISION_MULTIPLIER = 200.0;

    /**
     * Rotations smaller than this angle in radians are skipped to avoid needless matrix work.
     */
    private static final double MIN_ROTATION_ANGLE = 0.001;
    private static final double RAIL_CORNER_OFFSET = 50.0;
    /**
     * Y coordinate, measured from the table top, where the side rail meets the middle pocket: half
     * the table height minus 22.
     */
    private static final double RAIL_MIDDLE_OFFSET = Common.getTableHeight() / 2.0 - 22.0;
    /**
     * Maximum travel per sub-step in pixels. processFrame derives the sub-step count from it.
     */
    private static final double MAX_BALL_DISLOCATION_IN_STEP = 1.5;

    private Bitmap mBackgroundBitmap;
    /**
     * Round-robin index of the ball whose rotation matrix is renormalized next. It persists across
     * frames.
     */
    int mMatrixFixCounter = 0;

    /**
     * Default constructor.
     */
    public Physics() {
        // load bitmap
        mBackgroundBitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(),
                Common.is169() ? R.drawable.table_mask_169 : R.drawable.table_mask_32);
    }


    /**
     * Process one frame, move and detect the potting balls.
     */
    public void processFrame(Engine engine, double dt) {

        // First pass: find the fastest ball to size the sub-steps. Example with dt = 0.016: the
        // threshold is 1.5 / 0.016 = 93.75 px/s. A top speed of 300 gives (int)(3.2) + 1 = 4 steps
        // of 0.004 s, so a ball moves 1.2 px per step.
        Model model = engine.getModel();

        // check speed of the balls
        double speedMax = 0;
        for (Ball ball : model.getBalls()) {
            double speed = ball.getSpeed().getLength();
            if (speed > speedMax) {
                speedMax = speed;
            }
        }
        // determine how large step is acceptable if there are very fast balls
        int stepCount = 1;
        if (speedMax > MAX_BALL_DISLOCATION_IN_STEP / dt) { // 1.5 pixel distance per step
            stepCount = (int)(speedMax / (MAX_BALL_DISLOCATION_IN_STEP / dt)) + 1;
        }
        // recalculate dt
        dt /= stepCount;

        // Order inside a step matters. All on-table balls move first, then ballCollision compares
        // their new positions, then potting balls advance.
        for (int i = 0; i < stepCount; i++) {

            // iterate over balls
            List<Ball> balls = model.getBalls();
            for (Ball ball : balls) {
                // Balls in any other pot state are skipped here. Only movePottingBalls moves
                // POTTING balls.
                if (ball.getPotState() == Ball.PotState.ON_TABLE) {
                    // move
                    moveBall(ball, dt);
                    // The rail check runs before the pot check in each step.
                    railCollisionCheck(ball);
                    potCheck(ball);
                }
            }

            // ball collisions
            ballCollision(engine);

            // move potting balls
            movePottingBalls(model, dt);

            // repair ball rotation matrix
            mMatrixFixCounter++;
            // The counter wraps at the ball count, so each ball is visited in turn, one per
            // sub-step. With an empty list it is reset to 0 and nothing is fixed.
            if (mMatrixFixCounter >= balls.size()) {
                mMatrixFixCounter = 0;
            }
            if (balls.size() > 0) {
                Ball ball = balls.get(mMatrixFixCounter);
                // Only a ball at rest is repaired here. A moving ball's matrix keeps accumulating
                // rotations until its turn comes while it is stopped.
                if (ball.getSpeed().isZero()) {
                    ball.getRotMatrix().fixMatrix();
                }
            }
        }
    }


    /**
     * Move a ball with spin.
     */
    private void moveBall(Ball ball, double dt) {
        // A ball at rest neither moves, rotates nor loses spin.
        if (ball.getSpeed().mX == 0 && ball.getSpeed().mY == 0) {
            return;
        }
        // general move
        Vector delta = ball.getSpeed().multi(dt);
        ball.getPos().plusMe(delta);
        ball.setCached(false);
        // rotation move acceleration
        double antiClockwise = delta.getLength() / Common.BALL_RADIUS;
        Vector rotationV = delta.normalizeMe();
        // Friction acts against the direction of travel. Its size is BALL_DECELERATION * dt, e.g.
        // 35 * 0.004 = 0.14 px/s per step.
        Vector slowingV = rotationV.multi(BALL_DECELERATION * dt);

        // spin y rotation
        if (ball.getSpin().mY != 0) {
            // Positive spin Y makes the ball brake four times harder and turns it the opposite
            // way. Negative spin Y removes friction and doubles the turning. Either way the spin
            // decays toward zero by SPIN_Y_DECCELERATION * dt and is clamped so it never changes
            // sign.
            if (ball.getSpin().mY > 0) {
                slowingV.multiMe(4);
                antiClockwise = -antiClockwise;
                ball.getSpin().mY -= dt * Common.SPIN_Y_DECCELERATION;
                if (ball.getSpin().mY < 0) {
                    ball.getSpin().mY = 0;
                }
            } else {
                slowingV = new Vector();
                antiClockwise *= 2;
                ball.getSpin().mY += dt * Common.SPIN_Y_DECCELERATION;
                if (ball.getSpin().mY > 0) {
                    ball.getSpin().mY = 0;
                }
            }
        }
        // spin x rotation
        if (ball.getSpin().mX != 0) {
            // Spin X does not change the motion here. It only decays toward zero, clamped at zero,
            // and is used later when the ball hits a rail.
            if (ball.getSpin().mX > 0) {
                ball.getSpin().mX -= dt * Common.SPIN_X_DECCELERATION;
                if (ball.getSpin().mX < 0) {
                    ball.getSpin().mX = 0;
                }
            } else {
                ball.getSpin().mX += dt * Common.SPIN_X_DECCELERATION;
                if (ball.getSpin().mX > 0) {
                    ball.getSpin().mX = 0;
                }
            }
        }

        // slow down the ball speed
        if (ball.getSpeed().getLengthPow2() > slowingV.getLengthPow2()) {
            ball.getSpeed().minusMe(slowingV);
        } else {
            ball.setSpeed(Vector.NULL_VECTOR);
        }
        // rotate
        if (Math.abs(antiClockwise) > MIN_ROTATION_ANGLE) {
            // Rotation axis is the direction of travel crossed with the z axis. A negative angle
            // uses the opposite z axis and a positive angle, which gives the same rotation with a
            // positive angle.
            if (antiClockwise > 0) {
                rotationV.vectorMultiMe(new Vector(0, 0, -1));
                ball.getRotMatrix().rotate(rotationV, antiClockwise);
            } else {
                rotationV.vectorMultiMe(new Vector(0, 0, 1));
                ball.getRotMatrix().rotate(rotationV, -antiClockwise);
            }
        }
    }


    /**
     * Check the collision to choose the corner or side collision.
     */
    private void railCollisionCheck(Ball ball) {
        Vector ballPos = ball.getPos();

        // A ball past the left or right rebound line is sorted into bands along y. Each band is:
        // pocket mouth (no check), corner, straight rail, corner of the middle pocket, middle
        // pocket (no check). The bands then repeat, mirrored, toward the far end of the table.
        if (ballPos.mX <= Common.REBOUNCE_LEFT || ballPos.mX >= Common.REBOUNCE_RIGHT) {
            // left or right rail
            double tableHeight = Common.getTableHeight();
            // Below y = 39 the ball is in the corner pocket mouth, so no rail acts.
            if (ballPos.mY < 39.0) {
                // nothing
            } else if (ballPos.mY <= RAIL_CORNER_OFFSET) {
                railCollisionCornerCheck(ball, RAIL_CORNER_OFFSET, true);
            } else if (ballPos.mY <= RAIL_MIDDLE_OFFSET) {
                railCollisionSide(ball, true);
            } else if (ballPos.mY <= RAIL_MIDDLE_OFFSET + 11.0) {
                railCollisionCornerCheck(ball, RAIL_MIDDLE_OFFSET, true);
            } else if (ballPos.mY <= tableHeight - RAIL_MIDDLE_OFFSET - 11.0) {
                // nothing, middle pot
            } else if (ballPos.mY <= tableHeight - RAIL_MIDDLE_OFFSET) {
                railCollisionCornerCheck(ball, tableHeight - RAIL_MIDDLE_OFFSET, true);
            } else if (ballPos.mY <= tableHeight - RAIL_CORNER_OFFSET) {
                railCollisionSide(ball, true);
            } else if (ballPos.mY <= tableHeight - RAIL_CORNER_OFFSET + 11.0) { // important + not -
                railCollisionCornerCheck(ball, tableHeight - RAIL_CORNER_OFFSET, true);
            }
        } else if ((ballPos.mY <= Common.REBOUNCE_BOTTOM || ballPos.mY >= Common.REBOUNCE_TOP) && ballPos.mX > 39.0) {
            // top or bottom rail
            if (ballPos.mX <= RAIL_CORNER_OFFSET) {
                railCollisionCornerCheck(ball, RAIL_CORNER_OFFSET, false);
            } else if (ballPos.mX <= 270.0) {
                railCollisionSide(ball, false);
            } else if (ballPos.mX <= 281.0) {
                railCollisionCornerCheck(ball, 270.0, false);
            }
        }
    }


    /**
     * Detect corner rail collision position.
     */
    private void railCollisionCornerCheck(Ball ball, double cornerPos, boolean cornerPosIsY) {
        // rectangle corners
        if (cornerPosIsY) {
            // general left or right corner
            if (ball.getPos().mX <= Common.REBOUNCE_LEFT) {
                // left corner
                railCollisionCorner(ball, new Vector(Common.RAIL_LEFT, cornerPos, 0));
            } else {
                // right corner
                railCollisionCorner(ball, new Vector(Common.RAIL_RIGHT, cornerPos, 0));
            }
        } else { // cornerPosIsX
            // cornerPos is the x coordinate here. The y coordinate comes from whichever of
            // RAIL_BOTTOM and RAIL_TOP the ball is nearer, judged by the rebound line.
            if (ball.getPos().mY <= Common.REBOUNCE_BOTTOM) {
                // top corner
                railCollisionCorner(ball, new Vector(cornerPos, Common.RAIL_BOTTOM, 0));
            } else {
                // bottom corner
                railCollisionCorner(ball, new Vector(cornerPos, Common.RAIL_TOP, 0));
            }
        }
    }


    /**
     * Collide with a rail corner.
     */
    private void railCollisionCorner(Ball ball, Vector railCornerPos) {
        // A corner point is hit when it lies within 11 pixels of the ball centre, which is 121
        // squared.
        Vector d = ball.getPos().minus(railCornerPos);
        if (d.getLengthPow2() <= 121.0) {
            d.normalizeMe();
            Vector perpendicular = new Vector(-d.mY, d.mX, 0);

            // Projects the speed onto the rotated frame: x is the component along the rail
            // tangent, y is the negated component along d. A positive y therefore means the ball
            // is moving toward the corner point.
            Vector ballSpeedTemp = new Vector(perpendicular.scalarMulti(ball.getSpeed()),
                    -d.scalarMulti(ball.getSpeed()), 0);

            // The result is mapped back through a matrix built from the same two axes. Because the
            // normal component was negated, it comes back reversed and the ball bounces away from
            // the corner.
            Matrix matrix = new Matrix(perpendicular, d, new Vector());
            if (ballSpeedTemp.mY > 0) {
                // move with matrix back
                ball.setSpeed(ballSpeedTemp.matrixMulti(matrix));
                // ball bounce effect
                ball.getSpeed().multiMe(RAIL_COLLISION_SPEED_LOSS_MULTIPLIER);
                // Spin X adds a sideways kick along the tangent (spin times 200) after the 0.8
                // damping. The spin is then cleared, so it acts only once.
                ball.getSpeed().minusMe(perpendicular.multi(ball.getSpin().mX * SPIN_RAIL_COLLISION_MULTIPLIER));
                // reset spin
                ball.setSpin(Vector.NULL_VECTOR);

                // play sound
                SoundPlayer.play(SoundPlayer.Type.CUSH, ball.getSpeed().getLength() / Common.BALL_MAX_SPEED);
            }
        }
    }


    /**
     * Collide with a rail side.
     */
    private void railCollisionSide(Ball ball, boolean sideIsY) {
        // Bounces only when the ball is beyond a rebound line and still moving into that rail. A
        // ball already moving away is left untouched, so it cannot bounce again in the next
        // sub-step.
        if (sideIsY) {
            // change x speed
            if (ball.getPos().mX <= Common.REBOUNCE_LEFT && ball.getSpeed().mX < 0
                    || ball.getPos().mX >= Common.REBOUNCE_RIGHT && ball.getSpeed().mX > 0) {
                // Reverses the x speed and adds spin X * 200 to y, with the sign chosen by which
                // rail was hit. Example: speed (-100, 0) and spin X 0.1 give (100, 20), which the
                // 0.8 damping turns into (80, 16).
                if (ball.getSpeed().mX < 0) {
                    ball.setSpeed(new Vector(-ball.getSpeed().mX, ball.getSpeed().mY
                            + ball.getSpin().mX * SPIN_RAIL_COLLISION_MULTIPLIER, 0));
                } else {
                    ball.setSpeed(new Vector(-ball.getSpeed().mX, ball.getSpeed().mY
                            - ball.getSpin().mX * SPIN_RAIL_COLLISION_MULTIPLIER, 0));
                }
            } else {
                // not moving into the rail: no bounce
                return;
            }
            // ball bounce effect
            ball.getSpeed().multiMe(RAIL_COLLISION_SPEED_LOSS_MULTIPLIER);
            // reset spin
            ball.setSpin(Vector.NULL_VECTOR);
        } else {
            // sideIsX; change y speed
            if (ball.getPos().mY <= Common.REBOUNCE_BOTTOM && ball.getSpeed().mY < 0
                    || ball.getPos().mY >= Common.REBOUNCE_TOP && ball.getSpeed().mY > 0) {
                // Same as the vertical rails with the axes swapped: y is reversed and spin X
                // shifts x.
                if (ball.getSpeed().mY < 0) {
                    ball.setSpeed(new Vector(ball.getSpeed().mX - ball.getSpin().mX * SPIN_RAIL_COLLISION_MULTIPLIER
                            , -ball.getSpeed().mY, 0));
                } else {
                    ball.setSpeed(new Vector(ball.getSpeed().mX + ball.getSpin().mX * SPIN_RAIL_COLLISION_MULTIPLIER
                            , -ball.getSpeed().mY, 0));
                }
            } else {
                // not moving into the rail: no bounce
                return;
            }
            // ball bounce effect
            ball.getSpeed().multiMe(RAIL_COLLISION_SPEED_LOSS_MULTIPLIER);
            // reset spin
            ball.setSpin(Vector.NULL_VECTOR);
        }
        // play sound, speed decreased!
        SoundPlayer.play(SoundPlayer.Type.CUSH, ball.getSpeed().getLength() / Common.BALL_MAX_SPEED);
    }


    /**
     * Detect ball-ball collision.
     */
    private void ballCollision(Engine engine) {
        List<Ball> balls = engine.getModel().getBalls();

        // Visits each unordered pair once (j < i), and only pairs where both balls are on the
        // table.
        for (int i = balls.size() - 1; i > 0; i--) {
            Ball ball1 = balls.get(i);
            if (ball1.getPotState() == Ball.PotState.ON_TABLE) {
                for (int j = i - 1; j >= 0; j--) {
                    Ball ball2 = balls.get(j);
                    if (ball2.getPotState() == Ball.PotState.ON_TABLE) {

                        // A cheap bounding-box test (22 pixels on each axis) runs before the exact
                        // test.
                        if (Math.abs(ball1.getPos().mX - ball2.getPos().mX) < 22.0 &&
                                Math.abs(ball1.getPos().mY - ball2.getPos().mY) < 22.0 ) {
                            // move the balls and calculate speeds, resulting directions
                            Vector delta = ball2.getPos().minus(ball1.getPos());
                            // A collision needs the balls to be approaching (the gap vector dotted
                            // with the relative speed is negative) and their centres closer than
                            // 22 pixels (484 squared). The approach test stops a pair that still
                            // overlaps after bouncing from colliding again.
                            if (delta.scalarMulti(ball2.getSpeed().minus(ball1.getSpeed())) < 0 &&
                                    delta.getLengthPow2() < 484.0) {

                                // collision normal and its perpendicular
                                Vector d = ball2.getPos().minus(ball1.getPos()).normalizeMe();
                                Vector dPerpendicular = new Vector(-d.mY, d.mX, 0);

                                // Each ball keeps its speed component along the contact tangent
                                // and takes the other ball's component along the line of centres.
                                // Example: ball1 at (0,0) moving (100,0) hits ball2 at rest at
                                // (20,0). Ball1 ends at (0,0) and ball2 at (100,0), then 96 after
                                // damping.
                                Vector ball1SpeedTemp = dPerpendicular.multi(dPerpendicular.scalarMulti(ball1.getSpeed()))
                                        .plus(d.multi(d.scalarMulti(ball2.getSpeed())));

                                Vector ball2SpeedTemp = dPerpendicular.multi(dPerpendicular.scalarMulti(ball2.getSpeed()))
                                        .plus(d.multi(d.scalarMulti(ball1.getSpeed())));

                                // set speed
                                ball1.setSpeed(ball1SpeedTemp.multi(BALL_COLLISION_SPEED_LOSS_MULTIPLIER)
                                        .minus(d.multi(-ball1.getSpin().mY * SPIN_BALL_COLLISION_MULTIPLIER)));
                                // Spin Y adds a push along d, the direction from ball1 to ball2:
                                // ball1 gains d * spinY * 110 and ball2 loses d * spinY * 110.
                                // Both spins are then cleared.
                                ball2.setSpeed(ball2SpeedTemp.multi(BALL_COLLISION_SPEED_LOSS_MULTIPLIER)
                                        .plus(d.multi(-ball2.getSpin().mY * SPIN_BALL_COLLISION_MULTIPLIER)));
                                // reset spin
                                ball1.setSpin(Vector.NULL_VECTOR);
                                ball2.setSpin(Vector.NULL_VECTOR);

                                // notification
                                if (ball1.getType() == Ball.Type.CUEBALL && engine.getRule().getFirstTouchedBall() == null) {
                                    engine.getRule().setFirstTouchedBall(ball2);
                                } else if (ball2.getType() == Ball.Type.CUEBALL && engine.getRule().getFirstTouchedBall() == null) {
                                    engine.getRule().setFirstTouchedBall(ball1);
                                }

                                // play sound
                                SoundPlayer.play(SoundPlayer.Type.TOUCH, (ball1SpeedTemp.minus(ball2SpeedTemp)).getLength() / Common.BALL_MAX_SPEED / 2.0);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Check, if a ball has been potted.
     */
    private void potCheck(Ball ball) {
        Vector pos = ball.getPos();

        // The truncated position must lie inside the mask bitmap, because Bitmap.getPixel throws
        // for coordinates outside it. A pixel whose RGB is all zero, ignoring alpha, marks a
        // pocket area.
        int bitmapColor = mBackgroundBitmap.getPixel((int)pos.mX, (int)pos.mY);
        if ((bitmapColor & 0x00FFFFFF) == 0) {
            // determine potting point
            Vector potLocation;
            double speed;

            // The pocket is chosen from the table half (left or right of CENTER_X) and the y band:
            // first quarter, middle half, or last quarter.
            if (pos.mX < Common.CENTER_X) {
                if (pos.mY < Common.getTableHeight() / 4.0) {
                    potLocation = Common.POT_LOCATION1;
                } else if (pos.mY < Common.getTableHeight() * 3.0 / 4.0) {
                    potLocation = Common.POT_LOCATION2;
                } else {
                    potLocation = Common.POT_LOCATION3;
                }

                // Once the ball reaches the pocket's x it is potted. Before that, it is steered
                // straight at the pocket, keeping its speed but never going slower than 50.
                if (pos.mX <= potLocation.mX) {
                    potBall(ball, potLocation);
                } else {
                    speed = ball.getSpeed().getLength();
                    if (speed < POTTING_SPEED) {
                        speed = POTTING_SPEED;
                    }
                    ball.setSpeed(potLocation.minus(pos));
                    ball.getSpeed().normalizeMe().multiMe(speed);
                }
            } else {
                if (pos.mY < Common.getTableHeight() / 4.0) {
                    potLocation = Common.POT_LOCATION4;
                } else if (pos.mY < Common.getTableHeight() * 3.0 / 4.0) {
                    potLocation = Common.POT_LOCATION5;
                } else {
                    potLocation = Common.POT_LOCATION6;
                }

                if (pos.mX >= potLocation.mX) {
                    potBall(ball, potLocation);
                } else {
                    speed = ball.getSpeed().getLength();
                    if (speed < POTTING_SPEED) {
                        speed = POTTING_SPEED;
                    }
                    ball.setSpeed(potLocation.minus(pos));
                    ball.getSpeed().normalizeMe().multiMe(speed);
                }
            }
        }
    }


    /**
     * Pot a ball.
     */
    private void potBall(Ball ball, Vector pottingPlace) {
        // play sound
        double speedFactor = ball.getSpeed().getLength() / Common.BALL_MAX_SPEED;
        // A fast pot plays the fast sound at its own speed factor. Any pot at 85% of maximum speed
        // or less plays the slow sound at a fixed 0.5.
        if (speedFactor > 0.85) {
            SoundPlayer.play(SoundPlayer.Type.POT_FAST, speedFactor);
        } else {
            SoundPlayer.play(SoundPlayer.Type.POT_SLOW, 0.5);
        }

        // Snaps the ball onto the pocket point and sends it toward CENTER_POS at POTTING_SPEED.
        // From this point on, movePottingBalls moves it instead of moveBall.
        ball.setPos(pottingPlace);
        ball.setSpeed(Common.CENTER_POS.minus(ball.getPos())
                .normalizeMe().multiMe(POTTING_SPEED));
        ball.setPotState(Ball.PotState.POTTING);
    }


    /**
     * Move the potting balls.
     */
    private void movePottingBalls(Model model, double dt) {
        for (Ball ball : model.getBalls()) {
            if (ball.getPotState() == Ball.PotState.POTTING) {
                // A potting ball keeps moving only while it is within 22 pixels inward of the
                // outermost pocket x on either side. After that it is stopped where it is.
                if (ball.getPos().mX < Common.POT_LOCATION1.mX + 22.0
                        || ball.getPos().mX > Common.POT_LOCATION6.mX - 22.0) {
                    // move
                    Vector delta = ball.getSpeed().multi(dt);
                    ball.getPos().plusMe(delta);
                    ball.setCached(false);
                    // rotation move
                    delta.vectorMultiMe(new Vector(0, 0, -1));
                    double antiClockwise = delta.getLength() / Common.BALL_RADIUS;
                    ball.getRotMatrix().rotate(delta, antiClockwise);
                    // fix
                    ball.getRotMatrix().fixMatrix();
                } else {
                    ball.setSpeed(Vector.NULL_VECTOR);
                }
            }
        }
    }
}
