/*
 * Turns a human player's touches into cue-ball placement, spin choice, cue rotation and shot
 * strength while the game is aiming, and passes other game states to the base class. A touch state
 * machine kept in mTouchControl picks the gesture for each frame the finger is down, and the first
 * matching branch wins. A started gesture keeps control until release. On release, a pulled cue
 * becomes a shot speed, and the touch state falls back to an idle value. While a touch is down,
 * the base class's processFrame also runs after the touch handling.
 */
package com.zenvifen.micropool;

public class PlayerUser extends PlayerBase {
    /**
     * Starting in IDLE lets the first touch choose any gesture.
     */
    public PlayerUser(String name) {
        mName = name;
        mTouchControl = TouchControl.IDLE;
    }
    @Override
    public void processFrame(Engine engine, double frameTimeSec) {
        Model model = engine.getModel();

        switch (engine.getGameState()) {
            case AIMING_STRENGTH_SETTING:
            case AIMING: {
                if (engine.getTouchHandler().getTouching()) {
                    // diff points from the touch to the cue ball. Its projection on cueDir
                    // measures how far behind the ball the finger is along the cue line, and its
                    // projection on cueNorm measures how far the finger is off that line.
                    Vector diff = model.getCueBall().getPos().minus(engine.getTouchHandler().getPos());
                    Vector cueDir = Vector.getVector(model.getCue().getCueAngle());
                    Vector cueNorm = Vector.getVector(model.getCue().getCueAngle() + Math.PI / 2);
                    double diffProjectedToCue = diff.scalarMulti(cueDir);
                    double diffProjectedToCueNormal = diff.scalarMulti(cueNorm);

                    // Spin cycles once per touch: SPIN_SETTING matches none of the later branches,
                    // so holding the finger still does not keep cycling.
                    if (mTouchControl == TouchControl.IDLE
                            && engine.getGameState() == Engine.GameState.AIMING
                            && engine.getTouchHandler().getPos().isInRect(Common.SPIN_INDICATOR_TOP_LEFT, Common.SPIN_INDICATOR_BOTTOM_RIGHT)) {
                        model.getCueBall().setSpinType(model.getCueBall().getSpinType().getNext());
                        mTouchControl = TouchControl.SPIN_SETTING;
                    } else if (mTouchControl == TouchControl.CUE_BALL_MOVING || (engine.getRule().getCueBallMoveEnabled() && engine.getGameState() == Engine.GameState.AIMING && (mTouchControl == TouchControl.IDLE || mTouchControl == TouchControl.IDLE_OVERLAP) && (diff.getLength() < 22.0))) {
                        mTouchControl = TouchControl.CUE_BALL_MOVING;
                        Vector cueBallPos = engine.getTouchHandler().getPos();
                        // keep the cue ball inside the playing area
                        if (cueBallPos.mX < Common.REBOUNCE_LEFT) {
                            cueBallPos.mX = Common.REBOUNCE_LEFT;
                        } else if (cueBallPos.mX > Common.REBOUNCE_RIGHT) {
                            cueBallPos.mX = Common.REBOUNCE_RIGHT;
                        }
                        // The top edge is compared with >, so the top bound has the larger y
                        // value.
                        if (cueBallPos.mY > Common.REBOUNCE_TOP) {
                            cueBallPos.mY = Common.REBOUNCE_TOP;
                        } else if (cueBallPos.mY < Common.REBOUNCE_BOTTOM) {
                            cueBallPos.mY = Common.REBOUNCE_BOTTOM;
                        }
                        // The new spot may overlap other balls; that is only checked after
                        // release.
                        model.getCueBall().setPos(cueBallPos);
                    } else if (mTouchControl == TouchControl.IDLE && engine.getTouchHandler().getPos().isInRect(Common.SIDE_CUE_TOP_LEFT, Common.SIDE_CUE_BOTTOM_RIGHT)) {
                        mTouchControl = TouchControl.SIDE_CUE_PULLING;
                        // The offset makes the cue start at DEFAULT_CUE_DISTANCE and then follow
                        // vertical finger travel. If SIDE_CUE_TOP_Y - y is 50 and the default is
                        // 20, the offset is 30, and a later reading of 70 gives cuePos 40.
                        mCueDragPos = Common.SIDE_CUE_TOP_Y - engine.getTouchHandler().getPos().mY - Common.DEFAULT_CUE_DISTANCE;
                        model.getCue().setCuePos(Common.DEFAULT_CUE_DISTANCE);
                        engine.setGameState(Engine.GameState.AIMING_STRENGTH_SETTING);
                    } else if (mTouchControl == TouchControl.SIDE_CUE_PULLING) {
                        // Sliding left of x 265 cancels the pull with no shot.
                        if (engine.getTouchHandler().getPos().mX < 265.0) {
                            engine.getTouchHandler().touchUp();
                            model.getCue().setCuePos(Common.DEFAULT_CUE_DISTANCE);
                            mTouchControl = TouchControl.IDLE;
                            engine.setGameState(Engine.GameState.AIMING);
                        } else {
                            double cuePos = Common.SIDE_CUE_TOP_Y - engine.getTouchHandler().getPos().mY - mCueDragPos;
                            if (cuePos > Common.MAX_CUE_DISTANCE) {
                                model.getCue().setCuePos(Common.MAX_CUE_DISTANCE);
                            } else if (cuePos < 0) {
                                model.getCue().setCuePos(0.0);
                            } else {
                                model.getCue().setCuePos(cuePos);
                            }
                        }
                    } else if (MyApplication.getCueShotEnabled() && mTouchControl == TouchControl.IDLE && diffProjectedToCue > Common.BALL_RADIUS && Math.abs(diffProjectedToCueNormal) < 30.0) {
                        mTouchControl = TouchControl.AIMING_CUE_PULLING;
                        mCueDragPos = diffProjectedToCue - Common.DEFAULT_CUE_DISTANCE;
                        model.getCue().setCuePos(Common.DEFAULT_CUE_DISTANCE);
                        mOldTouchPos = engine.getTouchHandler().getPos();
                    } else if (mTouchControl == TouchControl.AIMING_CUE_PULLING) {
                        Vector oldPosDiff = mOldTouchPos.minus(engine.getTouchHandler().getPos());
                        double oldDiffProjectedToCue = oldPosDiff.scalarMulti(cueDir);
                        double oldDiffProjectedToCueNormal = oldPosDiff.scalarMulti(cueNorm);
                        if (Math.abs(oldDiffProjectedToCueNormal) > 5.0) {
                            mTouchControl = TouchControl.AIMING;
                        } else if (Math.abs(oldDiffProjectedToCue) > 5.0){
                            engine.setGameState(Engine.GameState.AIMING_STRENGTH_SETTING);
                            mTouchControl = TouchControl.MAIN_CUE_PULLING;
                        }
                    } else if (mTouchControl == TouchControl.MAIN_CUE_PULLING) {
                        // Straying too far sideways cancels the pull and returns to AIMING.
                        if (Math.abs(diffProjectedToCueNormal) > Common.MAIN_SHOT_CANCEL_X_OFFSET) {
                            engine.getTouchHandler().touchUp();
                            model.getCue().setCuePos(Common.DEFAULT_CUE_DISTANCE);
                            mTouchControl = TouchControl.IDLE;
                            engine.setGameState(Engine.GameState.AIMING);
                        } else {
                            // Same offset scheme as the side cue, but measured along the cue
                            // direction.
                            double cuePos = diffProjectedToCue - mCueDragPos;
                            if (cuePos > Common.MAX_CUE_DISTANCE) {
                                model.getCue().setCuePos(Common.MAX_CUE_DISTANCE);
                            } else if (cuePos < 0) {
                                model.getCue().setCuePos(0.0);
                            } else {
                                model.getCue().setCuePos(cuePos);
                            }
                        }
                    } else if (mTouchControl == TouchControl.IDLE) {
                        mOldTouchPos = engine.getTouchHandler().getPos();
                        mTouchControl = TouchControl.AIMING;
                    } else if (mTouchControl == TouchControl.AIMING) {
                        // While locked, the old position is not updated, so rotation resumes from
                        // the last unlocked position.
                        if (!engine.getTouchHandler().isLocked()) {
                            Vector posDiff = engine.getTouchHandler().getPos().minus(model.getCueBall().getPos());
                            Vector oldPosDiff = mOldTouchPos.minus(model.getCueBall().getPos());
                            // A zero-length vector has no meaningful angle, so that frame is
                            // skipped.
                            if (posDiff.getLength() > 0.0 && oldPosDiff.getLength() > 0.0) {
                                // normalize the angle difference to [-PI, PI)
                                double angleDiff = posDiff.getAngle() - oldPosDiff.getAngle();
                                while (angleDiff < -Math.PI) {
                                    angleDiff += 2.0 * Math.PI;
                                }
                                while (angleDiff >= Math.PI) {
                                    angleDiff -= 2.0 * Math.PI;
                                }
                                // Only the sign of the angle change is used; the amount turned
                                // comes from finger speed.
                                boolean clockwise = (angleDiff > 0);

                                // faster finger movement rotates the cue disproportionately faster
                                double vel = (posDiff.minus(oldPosDiff)).getLength() / frameTimeSec;
                                if (vel < 200.0) {
                                    vel /= 1000.0;
                                } else {
                                    vel = 0.2 + (vel - 200) / 150.0;
                                }
                                model.getCue().setCueAngle(model.getCue().getCueAngle() + ((clockwise ? 1.0 : -1.0) * frameTimeSec * vel));
                            }
                            mOldTouchPos = engine.getTouchHandler().getPos();
                        }
                    }

                    // The side cue mirrors the pull distance, and the shot origin follows the cue
                    // ball, which may have just been dragged.
                    engine.getModel().getCue().setSideCuePos(engine.getModel().getCue().getCuePos());
                    model.getCue().setShotPos(model.getCueBall().getPos());
                    // Breaking out of the switch lets the base class run after the touch handling.
                    break;
                }

                // Only releases from a pulling state shoot. Speed is (cuePos/MAX)^1.5 times
                // BALL_MAX_SPEED, so a half pull gives about 0.354 of maximum.
                if (mTouchControl == TouchControl.MAIN_CUE_PULLING || mTouchControl == TouchControl.SIDE_CUE_PULLING) {
                    if (model.getCue().getCuePos() > 0.0) {
                        double shootingSpeed = (Math.pow(model.getCue().getCuePos() / Common.MAX_CUE_DISTANCE, 1.5))
                                * Common.BALL_MAX_SPEED;
                        model.getCue().setSpeed(shootingSpeed);
                        engine.setGameState(Engine.GameState.AIMING_SHOOTING);
                    } else {
                        model.getCue().setCuePos(Common.DEFAULT_CUE_DISTANCE);
                        engine.getModel().getCue().setSideCuePos(Common.DEFAULT_CUE_DISTANCE);
                        engine.setGameState(Engine.GameState.AIMING);
                    }
                }

                // IDLE_OVERLAP marks a cue ball left on an invalid spot. The next touch can still
                // drag it, but every gesture that needs IDLE is blocked, so touches away from the
                // ball do nothing.
                if (mTouchControl != TouchControl.IDLE && mTouchControl != TouchControl.IDLE_OVERLAP) {
                    if (!model.checkLocationValid(model.getCueBall().getPos()) && engine.getRule().getCueBallMoveEnabled()) {
                        mTouchControl = TouchControl.IDLE_OVERLAP;
                    } else {
                        mTouchControl = TouchControl.IDLE;
                    }
                }

                // Returning here skips the base class while no touch is down in an aiming state.
                return;
            }
            default:
                break;
        }
        super.processFrame(engine, frameTimeSec);
    }

    /**
     * Offset between the finger's projected distance and the cue distance, fixed when a pull
     * starts.
     */
    private double mCueDragPos;
    /**
     * Previous finger position: the rotation reference for AIMING, or the grab point for
     * AIMING_CUE_PULLING.
     */
    private Vector mOldTouchPos;
}
