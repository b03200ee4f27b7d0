/*
 * Checks the table physics and effect sounds of a nine-ball game between two users. Each scenario
 * places balls, gives one a speed or a cue shot, and steps frames through mGl until a ball's speed
 * or the engine's state shows the outcome. It then asserts speeds, pot states and which raw sound
 * resources the recorder saw. quiet() runs before each scenario because the sound player lets at
 * most four effects through within a 200 ms window, and the recorder keeps what earlier steps
 * played.
 */
package com.zenvifen.micropool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.zenvifen.micropool.Ball.Type;

/**
 * Balls rolling on the table, and the sounds they make.
 */
public class PhysicsTest extends GameTestBase {
    /**
     * Parks the 9-ball away from the straight shot along x = 160 made in
     * speedAlongLineAfterContact.
     */
    private static final Vector FAR = at(250, 400);

    @Before
    public void setUp() throws InterruptedException {
        start(RuleBase.GameType.NINE_BALL, PlayerBase.PlayerSetupNormal.USER_VS_USER);
        quiet();
    }

    @Test
    public void aBallSentIntoEachPocketIsPotted() throws InterruptedException {
        double h = Common.getTableHeight();
        Vector[] pockets = {Common.POT_LOCATION1, Common.POT_LOCATION2, Common.POT_LOCATION3,
                Common.POT_LOCATION4, Common.POT_LOCATION5, Common.POT_LOCATION6};
        for (Vector pocket : pockets) {
            // Places the 2-ball 60 units from the pocket, on the line toward the table centre:
            // pocket + unit(centre − pocket) × 60, so rolling it along pocket − start heads
            // straight in.
            Vector start = pocket.plus(Common.CENTER_POS.minus(pocket).normalizeMe().multi(60));
            table(at(160, h / 2 + 60), Type.TYPE_2, start, Type.TYPE_9, at(160, h - 60));
            quiet();
            roll(Type.TYPE_2, pocket.minus(start).normalizeMe().multi(300));
            // A speed of 300 over 60 units must end potted, and it counts as a slow pot for the
            // sound.
            assertEquals(Ball.PotState.POTTED, mModel.getBallByType(Type.TYPE_2).getPotState());
            assertTrue(sounds().wasResourcePlayed(R.raw.potslow));
        }
        table(at(160, h / 2 + 60), Type.TYPE_2, at(100, 100), Type.TYPE_9, at(160, h - 60));
        quiet();
        // From (100,100) a speed of (−600, −600), length about 849, toward the corner must give
        // the fast pot sound instead.
        roll(Type.TYPE_2, at(-600, -600));
        assertTrue(sounds().wasResourcePlayed(R.raw.potfast));
    }

    @Test
    public void aCushionReversesTheSpeedWithItsLoss() {
        table(at(160, 128), Type.TYPE_2, at(60, 150));
        Ball ball = mModel.getBallByType(Type.TYPE_2);
        ball.setSpeed(at(-300, 0));
        mEngine.setGameState(Engine.GameState.ROLLING);
        double before = 0;
        // Steps frames while the ball still moves left, keeping its last leftward speed; the loop
        // ends on the frame where the cushion turned it, so before holds the speed just before
        // impact.
        while (ball.getSpeed().mX < 0) {
            before = ball.getSpeed().mX;
            mGl.frame();
        }
        // The cushion keeps 80 % of the speed, within 2: a last speed of −250 must come back as
        // about +200, and a straight hit leaves no y speed.
        assertEquals(-before * 0.8, ball.getSpeed().mX, 2);
        assertEquals(0, ball.getSpeed().mY, 0);
        assertTrue(sounds().wasResourcePlayed(R.raw.cush));
    }

    @Test
    public void ballsMeetingExchangeSpeedAlongTheirLine() {
        // The 2-ball sits 10 units right of the cue ball's path along x = 160, so the contact is
        // off centre and the two speeds split.
        table(at(160, 128), Type.TYPE_2, at(170, 250), Type.TYPE_9, at(160, 400));
        Ball cueBall = mModel.getCueBall();
        Ball ball = mModel.getBallByType(Type.TYPE_2);
        cueBall.setSpeed(at(0, 300));
        mEngine.setGameState(Engine.GameState.ROLLING);
        Vector before = null;
        // When the loop ends, before holds the cue ball's speed on the frame before the 2-ball
        // started to move.
        while (ball.getSpeed().isZero()) {
            before = new Vector(cueBall.getSpeed());
            mGl.frame();
        }
        assertSame(ball, mEngine.getRule().getFirstTouchedBall());
        Vector line = ball.getPos().minus(cueBall.getPos()).normalizeMe();
        // The 2-ball's direction (its speed divided by its length) must lie along the line of
        // centres: dot product 1 within 1e-3.
        assertEquals(1, ball.getSpeed().multi(1 / ball.getSpeed().getLength()).scalarMulti(line), 1e-3);
        assertEquals(0, cueBall.getSpeed().scalarMulti(line), 1e-6);
        // The vector sum of both speeds keeps 96 % of the cue ball's incoming speed, within 2: 290
        // coming in gives about 278.4.
        assertEquals(before.mY * 0.96, ball.getSpeed().plus(cueBall.getSpeed()).getLength(), 2);
        assertTrue(sounds().wasResourcePlayed(R.raw.touch));
    }

    @Test
    public void spinChangesThePathAfterContact() {
        // A full hit with no spin stops the cue ball (|y speed| ≤ 1); top spin keeps it going
        // forward faster than 30, and bottom spin draws it back faster than 30.
        assertEquals(0, speedAlongLineAfterContact(Ball.SpinType.CENTER), 1);
        assertTrue(speedAlongLineAfterContact(Ball.SpinType.TOP) > 30);
        assertTrue(speedAlongLineAfterContact(Ball.SpinType.BOTTOM) < -30);
    }

    @Test
    public void eachEffectPlaysAndAtMostFourWithin200ms() throws InterruptedException {
        SoundPlayer.play(SoundPlayer.Type.STRIKE, 1);
        SoundPlayer.play(SoundPlayer.Type.CUSH, 1);
        SoundPlayer.play(SoundPlayer.Type.POT_FAST, 1);
        SoundPlayer.play(SoundPlayer.Type.POT_SLOW, 1);
        SoundPlayer.play(SoundPlayer.Type.TOUCH, 1);
        // All five effects are asked for at once; the first four get through and the fifth, the
        // touch, is held back.
        assertTrue(sounds().wasResourcePlayed(R.raw.strike) && sounds().wasResourcePlayed(R.raw.cush)
                && sounds().wasResourcePlayed(R.raw.potfast) && sounds().wasResourcePlayed(R.raw.potslow));
        assertFalse(sounds().wasResourcePlayed(R.raw.touch));
        // Once the 200 ms window has passed, the limit frees up and the touch plays.
        Thread.sleep(210);
        SoundPlayer.play(SoundPlayer.Type.TOUCH, 1);
        assertTrue(sounds().wasResourcePlayed(R.raw.touch));
    }

    private double speedAlongLineAfterContact(Ball.SpinType spin) {
        // The cue ball sits on x = 160 with the 2-ball straight ahead at y = 250, so a cue angle
        // of 0 sends it along +y and only mY needs reading.
        table(at(160, 128), Type.TYPE_2, at(160, 250), Type.TYPE_9, FAR);
        mModel.getCueBall().setSpinType(spin);
        Cue cue = mModel.getCue();
        cue.setCueAngle(0);
        cue.setSpeed(600);
        cue.setCuePos(1.0);
        mEngine.setGameState(Engine.GameState.AIMING_SHOOTING);
        // Stops on the first frame with a recorded contact, so the y speed read next is the cue
        // ball's speed just after it.
        while (mEngine.getRule().getFirstTouchedBall() == null) {
            mGl.frame();
        }
        double speed = mModel.getCueBall().getSpeed().mY;
        // Lets the shot finish so the next call starts from the aiming state.
        untilAiming();
        return speed;
    }

    private void roll(Type type, Vector speed) {
        // Sets the speed directly and enters ROLLING without a cue shot, then waits until the
        // engine is back to aiming.
        mModel.getBallByType(type).setSpeed(speed);
        mEngine.setGameState(Engine.GameState.ROLLING);
        untilAiming();
    }

    /** Waits out the sound limit's window and forgets what was played. */
    private void quiet() throws InterruptedException {
        Thread.sleep(210);
        sounds().clearPlayed();
    }
}
