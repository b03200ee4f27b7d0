/*
 * Drives a user's turn in nine-ball through MotionEvent touches at screen points, then checks the
 * engine's game state and the cue's angle, pull position and spin. Pulls go through pull(): a
 * down, then two moves to the same end point. The shot fires only on ACTION_UP, after which
 * frames(15) gives it time to reach the rolling state. setUp enables cue shots before starting the
 * game, so a pull can shoot.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

/**
 * A user's shot in nine-ball, through touches on the game screen.
 */
public class PlayerUserTest extends GameTestBase {

    @Before
    public void setUp() {
        MyApplication.setCueShotEnabled(true);
        start(RuleBase.GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
    }

    @Test
    public void dragAroundTheCueBallTurnsTheCue() {
        double angle = mModel.getCue().getCueAngle();
        // A 40-unit drag from (200,128) to (200,168) beside the cue ball must turn the cue by more
        // than 0.1 while the game stays in aiming.
        touch(MotionEvent.ACTION_DOWN, 200, 128);
        touch(MotionEvent.ACTION_MOVE, 200, 168);
        touch(MotionEvent.ACTION_UP, 200, 168);
        assertNotEquals(angle, mModel.getCue().getCueAngle(), 0.1);
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());
    }

    @Test
    public void pullingTheMainCueBackAndLettingGoShoots() {
        pull(160, 100, 160, 60);
        assertEquals(Engine.GameState.AIMING_STRENGTH_SETTING, mEngine.getGameState());
        // A 40-unit pull (y 100 → 60) moves the cue from its rest position of 7, as seen after the
        // cancel below, to about 47.
        assertEquals(47, mModel.getCue().getCuePos(), 2);
        touch(MotionEvent.ACTION_UP, 160, 60);
        assertEquals(Engine.GameState.AIMING_SHOOTING, mEngine.getGameState());
        frames(15);
        assertEquals(Engine.GameState.ROLLING_AIMING_WAITING, mEngine.getGameState());
        // The cue ball leaves moving along +y faster than 250.
        assertTrue(mModel.getCueBall().getSpeed().mY > 250);
    }

    @Test
    public void pullingTheSideCueShoots() {
        // The side cue at x = 305 is pulled 50 units (150 → 100), which sets both cue positions to
        // 7 + 50 = 57.
        pull(305, 150, 305, 100);
        assertEquals(57, mModel.getCue().getCuePos(), 1);
        assertEquals(57, mModel.getCue().getSideCuePos(), 1);
        touch(MotionEvent.ACTION_UP, 305, 100);
        frames(15);
        assertEquals(Engine.GameState.ROLLING_AIMING_WAITING, mEngine.getGameState());
    }

    @Test
    public void aPullLetGoAtZeroOrDraggedOffTheCueCancels() {
        pull(160, 100, 160, 60);
        // Moving back past the start point to y 125 and letting go returns the cue to rest at 7
        // without shooting.
        touch(MotionEvent.ACTION_MOVE, 160, 125);
        touch(MotionEvent.ACTION_UP, 160, 125);
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());
        assertEquals(7, mModel.getCue().getCuePos(), 0);

        pull(160, 100, 160, 60);
        // A 60-unit sideways move off the cue ends the touch at once, before any ACTION_UP.
        touch(MotionEvent.ACTION_MOVE, 220, 60);
        assertFalse(mEngine.getTouchHandler().getTouching());
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());

        pull(305, 150, 305, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());
        // A hundred frames later the cue ball has still not moved, so the cancelled side pull
        // never shot.
        frames(100);
        assertTrue(mModel.getCueBall().getSpeed().isZero());
    }

    @Test
    public void aTouchOnTheSpinIndicatorCyclesTheSpin() {
        // Each tap on the spin indicator steps to the next spin: first RIGHT, then BOTTOM.
        touch(MotionEvent.ACTION_DOWN, 307, 196);
        touch(MotionEvent.ACTION_UP, 307, 196);
        assertEquals(Ball.SpinType.RIGHT, mModel.getCueBall().getSpinType());
        touch(MotionEvent.ACTION_DOWN, 307, 196);
        touch(MotionEvent.ACTION_UP, 307, 196);
        assertEquals(Ball.SpinType.BOTTOM, mModel.getCueBall().getSpinType());
    }

    @Test
    public void afterAFoulTheCueBallIsPlacedAndOnlyMovedAgainWhenOnABall() {
        // A slow shot toward (284,128) touches nothing, a foul that gives the other user the turn
        // with the cue ball in hand.
        shoot(at(284, 128), 100);
        assertEquals("No ball touched | " + player1() + "'s turn", status());
        assertTrue(mEngine.getRule().getCueBallMoveEnabled());

        // Left on the 1-ball, the cue ball can only be moved again: a pull does not shoot.
        Vector start = new Vector(mModel.getCueBall().getPos());
        touch(MotionEvent.ACTION_DOWN, start.mX, start.mY);
        touch(MotionEvent.ACTION_MOVE, 160, 340);
        touch(MotionEvent.ACTION_UP, 160, 340);
        assertEquals(PlayerBase.TouchControl.IDLE_OVERLAP, mEngine.getRule().getPlayer1().getTouchControl());
        // From the overlap state, a full pull and release leave the game aiming.
        pull(160, 310, 160, 270);
        touch(MotionEvent.ACTION_UP, 160, 270);
        assertEquals(Engine.GameState.AIMING, mEngine.getGameState());

        // Moved to a free place, it shoots from there.
        touch(MotionEvent.ACTION_DOWN, 160, 340);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        assertEquals(PlayerBase.TouchControl.IDLE, mEngine.getRule().getPlayer1().getTouchControl());
        assertEquals(at(100, 200), mModel.getCueBall().getPos());
        double angle = mModel.getCue().getCueAngle();
        // Both pull points lie behind the ball along the cue angle, 30 and 70 units back, so the
        // drag is a 40-unit pull straight along the cue.
        Vector back = at(100, 200).minus(Vector.getVector(angle).multi(30));
        Vector further = at(100, 200).minus(Vector.getVector(angle).multi(70));
        pull(back.mX, back.mY, further.mX, further.mY);
        touch(MotionEvent.ACTION_UP, further.mX, further.mY);
        frames(15);
        assertEquals(Engine.GameState.ROLLING_AIMING_WAITING, mEngine.getGameState());
        // The shot fired from the new place: the ball has moved off (100,200).
        assertTrue(mModel.getCueBall().getPos().minus(at(100, 200)).getLength() > 1);
    }

    private void pull(double x1, double y1, double x2, double y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
    }
}
