/*
 * Each frame, processFrame measures the time since the last one and then runs its steps in a fixed
 * order: the touches first, then the rule, then the physics while balls roll. Once every ball has
 * stopped it asks the rule to evaluate the shot, and it ends with the cue, both status views and
 * the renderer. The game state is shared with the rule and players through getGameState and
 * setGameState, and it decides which of these steps run.
 */
package com.zenvifen.micropool;

import android.os.SystemClock;

/**
 * The game's loop. It holds the table, the touches, the physics and the rule of the stored game
 * type, and runs them once a frame from Renderer.onDrawFrame.
 */
public class Engine {

    /**
     * Physics runs only in the three states whose names begin with ROLLING, and a shot is
     * evaluated only from ROLLING itself.
     */
    public enum GameState {
        AIMING,
        AIMING_STRENGTH_SETTING,
        AIMING_SHOOTING,
        ROLLING_AIMING_WAITING,
        ROLLING_AIMING_RETRACING,
        ROLLING,
        GAME_OVER
    }

    private Model mModel;
    private TouchHandler mTouchHandler;
    private Physics mPhysics;
    private RuleBase mRule;
    private GameStatusView mGameStatusView;
    private BottomStatusView mBottomStatusView;
    private GameState mGameState = GameState.AIMING;
    /**
     * Set in the constructor, so the first frame's time step is measured from construction.
     */
    private long mLastFrameTime;

    public Engine(GameStatusView gameStatusView, BottomStatusView bottomStatusView) {
        mGameStatusView = gameStatusView;
        mBottomStatusView = bottomStatusView;
        mModel = new Model();
        mTouchHandler = new TouchHandler();
        mPhysics = new Physics();
        // The rules set up the table and the status views, so they come last.
        switch (MyApplication.getGameType()) {
            case US_EIGHT:
                mRule = new RuleUs8Ball(this);
                break;
            case NINE_BALL:
                mRule = new Rule9Ball(this);
                break;
            case KILLER:
                mRule = new RuleKiller(this);
                break;
            case SPEED:
                mRule = new RuleSpeed(this);
                break;
        }
        mLastFrameTime = SystemClock.uptimeMillis();
    }

    public Model getModel() {
        return mModel;
    }

    public RuleBase getRule() {
        return mRule;
    }

    public TouchHandler getTouchHandler() {
        return mTouchHandler;
    }

    public GameStatusView getGameStatusView() {
        return mGameStatusView;
    }

    public BottomStatusView getBottomStatusView() {
        return mBottomStatusView;
    }

    public GameState getGameState() {
        return mGameState;
    }

    public void setGameState(GameState gameState) {
        mGameState = gameState;
    }

    public void processFrame(Renderer renderer) {
        long now = SystemClock.uptimeMillis();
        // In seconds, and never 0, since PlayerUser divides by it.
        double dt = Math.max(now - mLastFrameTime, 1) / 1000.0;
        mLastFrameTime = now;

        // Touches are processed before the rule, so the rule and its players see this frame's
        // input.
        mTouchHandler.processFrame(dt);
        mRule.processFrame(this, dt);
        if (mGameState == GameState.ROLLING_AIMING_WAITING || mGameState == GameState.ROLLING_AIMING_RETRACING
                || mGameState == GameState.ROLLING) {
            mPhysics.processFrame(this, dt);
        }
        // Checked after the physics step, so a shot is evaluated in the same frame its last ball
        // stops, potted balls included.
        if (mGameState == GameState.ROLLING && ballsStopped()) {
            mRule.evaluateShot(this);
        }
        mModel.getCue().processFrame(this, dt);
        mGameStatusView.processFrame(this, dt);
        mBottomStatusView.processFrame(this, dt);
        renderer.processFrame(mModel, dt);
    }

    private boolean ballsStopped() {
        for (Ball ball : mModel.getBalls()) {
            if (!ball.getSpeed().isZero()) {
                return false;
            }
        }
        return true;
    }
}
