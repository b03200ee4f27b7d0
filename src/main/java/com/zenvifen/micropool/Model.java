package com.zenvifen.micropool;

import java.util.ArrayList;
import java.util.List;

/**
 * The table: its balls and its one cue. The rules clear and fill the ball list itself.
 */
public class Model {

    private List<Ball> mBalls = new ArrayList<Ball>();
    private Cue mCue = new Cue();

    public List<Ball> getBalls() {
        return mBalls;
    }

    public Cue getCue() {
        return mCue;
    }

    public Ball getCueBall() {
        return getBallByType(Ball.Type.CUEBALL);
    }

    /**
     * The ball of the given type whatever its pot state, or null when there is none.
     */
    public Ball getBallByType(Ball.Type type) {
        for (Ball ball : mBalls) {
            if (ball.getType() == type) {
                return ball;
            }
        }
        return null;
    }

    public List<Ball> getPottingBalls() {
        return getBallsByPotState(Ball.PotState.POTTING);
    }

    /**
     * The cue ball counts as well.
     */
    public List<Ball> getOnTableBalls() {
        return getBallsByPotState(Ball.PotState.ON_TABLE);
    }

    private List<Ball> getBallsByPotState(Ball.PotState potState) {
        List<Ball> result = new ArrayList<Ball>();
        for (Ball ball : mBalls) {
            if (ball.getPotState() == potState) {
                result.add(ball);
            }
        }
        return result;
    }

    /**
     * Whether the cue ball may stand at pos: within the cushions and two radii clear of every other
     * ball on the table. The cue ball itself does not count.
     */
    public boolean checkLocationValid(Vector pos) {
        if (pos.mX < Common.REBOUNCE_LEFT || pos.mX > Common.REBOUNCE_RIGHT
                || pos.mY < Common.REBOUNCE_BOTTOM || pos.mY > Common.REBOUNCE_TOP) {
            return false;
        }
        for (Ball ball : mBalls) {
            if (ball.getType() != Ball.Type.CUEBALL && ball.getPotState() == Ball.PotState.ON_TABLE
                    && ball.getPos().minus(pos).getLength() < 2 * Common.BALL_RADIUS) {
                return false;
            }
        }
        return true;
    }
}
